/*
 * Shows a list of ContextMenuModel entries in a focusable popup window placed at the anchor view's
 * position in its window. The list view and adapter are built once, in the constructor, and each
 * showMenu call wraps that same inflated content in a new PopupWindow. Tapping an entry closes the
 * popup first, then runs the entry's click listener if it has one.
 */
package com.calsara.learning.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calsara.learning.R;
import com.calsara.learning.adapter.ContextMenuAdapter;
import com.calsara.learning.model.ContextMenuModel;

import java.util.List;

public class MyPalContextMenu{

    private View view;
    private List<ContextMenuModel> contextMenuModels;
    private Context context;
    private ListView listView;
    private ContextMenuAdapter adapter;
    private PopupWindow pw;
    private View child;

    public MyPalContextMenu(View view, List<ContextMenuModel> contextMenuModels) {

        this.view = view;
        this.contextMenuModels = contextMenuModels;
        this.context = view.getContext();
        initContextMenu();


    }

    public void initContextMenu()
    {

        //we need to set up our adapter for Context Menu
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is later handed to a PopupWindow as its
        // content.
        child = inflater.inflate(R.layout.activity_list_view_context_menu, null);
        listView = (ListView) child.findViewById(R.id.listView_context_menu);
        adapter = new ContextMenuAdapter(context, contextMenuModels);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view1, int i, long l) {

                // pw is assigned in showMenu, which must have run for the list to be visible and
                // tappable.
                pw.dismiss();
                ContextMenuModel menuModel = (ContextMenuModel) adapter.getItem(i);

                if(menuModel.getMenuClickListener() != null)
                    menuModel.getMenuClickListener().onMenuClick(view1);
            }
        });
    }

    public void showMenu()
    {

        // The last argument makes the popup focusable, so it receives key and touch input.
        pw = new PopupWindow(child, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        int[] coord = new int[2];
        view.getLocationInWindow(coord);
        // NO_GRAVITY with the anchor's window coordinates puts the popup's top-left corner at the
        // anchor's top-left corner.
        pw.showAtLocation(view, Gravity.NO_GRAVITY, coord[0], coord[1]);
    }
}
