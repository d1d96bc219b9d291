package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;

/**
 * Help screen of the drawer (menu 15): a short guide to the app's main screens, all in the layout.
 */
public class HelpFragment extends BaseFragment {

    public HelpFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.createLayoutView(R.layout.fragment_help, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        // Static content: nothing to look up.
    }

    @Override
    public void renderUI(String data, String action) {
        // No requests, so no responses.
    }

    @Override
    public void setTitle() {
        getActivity().setTitle(getString(R.string.help_menu));
    }
}
