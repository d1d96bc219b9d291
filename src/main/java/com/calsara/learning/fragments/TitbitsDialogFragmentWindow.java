/*
 * Shows a dialog anchored at the lower left of the screen whose ViewPager walks through a list of
 * titbit maps, under a header built from a string resource and the chapter name. The window's
 * offsets come from two dimension resources, and onStart stretches its width to the screen once
 * the dialog exists.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.R;
import com.calsara.learning.adapter.TitbitsPagerAdapter;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Dialog that pages through a chapter's titbits. setTbMap and setChapterName must be called before
 * it is shown; a null chapter name makes the header end in "null". Both are kept in the saved state.
 */
public class TitbitsDialogFragmentWindow extends DialogFragment {
	private List<Map<Integer, UserTitbits>> tbMap;
	private String chapterName;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The list is read back from JSON with a TypeToken so the Integer keys and UserTitbits
			// values keep their types.
			tbMap = JsonUtils.fromJson(savedInstanceState.getString("tbMap"), new TypeToken<List<Map<Integer, UserTitbits>>>(){}.getType());
			chapterName = savedInstanceState.getString("chapterName");
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as JSON text under the key that onCreate reads back.
		outState.putString("tbMap", JsonUtils.toJson(tbMap, List.class));
		outState.putString("chapterName", chapterName);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chapter_popup_titbits, container, false);
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tb_popup_viewPager);
		TextView titbitHeaderId = (TextView) rootView.findViewById(R.id.titbitHeaderId);
		// The header reads the titbits string, a dash, then the chapter name.
		titbitHeaderId.setText(getString(R.string.cln_titbits) + " - " + chapterName);
		viewPager.setAdapter(new TitbitsPagerAdapter(tbMap, getChildFragmentManager()));
		viewPager.setClipToPadding(false);
		// The window is placed from the lower left corner, shifted by two dimension resources,
		// with no title bar and a drawable background.
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(R.drawable.n_titbit_rectangle);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.x = (int) getResources().getDimension(R.dimen.d_cha_task_titbits_position_x);
		wlp.y = (int) getResources().getDimension(R.dimen.d_cha_task_titbits_position_y);
		window.setAttributes(wlp);
		return rootView;
	}

	

	@Override
	public void onStart() {
		super.onStart();
		// safety check
		if (getDialog() == null || getDialog().getWindow() == null) {
			return;
		}
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
		                                  ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public List<Map<Integer, UserTitbits>> getTbMap() {
		return tbMap;
	}

	public void setTbMap(List<Map<Integer, UserTitbits>> tbMap) {
		this.tbMap = tbMap;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
}
