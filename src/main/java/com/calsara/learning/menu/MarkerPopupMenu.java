/*
 * Shows a popup menu for marking an item important or difficult and reflects the choice on the
 * anchor view. The popup is built and configured on the first showMenu call and reused afterwards.
 * The inner listener toggles the mark through OnMark and swaps the anchor's background via
 * modifyMarking. Marks are 1 for important, 2 for difficult and -1 for none.
 */
package com.calsara.learning.menu;

import android.content.Context;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.calsara.learning.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MarkerPopupMenu {

    private Context context;
    private View view;
    private OnMark onMark;
    private PopupMenu popupMenu = null;



    public MarkerPopupMenu(Context context, View view, OnMark onMark) {
        this.context = context;
        this.view = view;
        this.onMark = onMark;
    }

    public void showMenu()
    {
        // Because creation is lazy, inflation and listener wiring happen only on the first call.
        if(popupMenu == null)
        {
            popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.inflate(R.menu.menu_marker);

            try
            {
                // Reaches the framework's private mPopup helper by reflection and calls
                // setForceShowIcon(true) so menu icons are drawn. Any failure is swallowed, and
                // the menu then shows without forced icons.
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popupMenu);
                Class<?> classPopupHelper = menuPopupHelper.getClass();
                Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            }
            catch (Exception exp)
            {

            }

            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener());
        }

        popupMenu.show();
    }

    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener
    {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            int itemId = menuItem.getItemId();

            int currentMark = onMark.getMarkId();
            // newMark stays 0 if the item id matches neither case, and then no mark is applied.
            int newMark = 0;
            switch(itemId)
            {
                case R.id.menu_marker_difficult:

                    newMark = currentMark == 2 ? -1 : 2;

                    if(currentMark == 2) //it was marked as difficult, so demarking
                    {
                        modifyMarking(R.drawable.n_unmark, R.color.lightGreyColor);
                    }
                    else //it wasn't marked as difficult, so marking
                    {
                        modifyMarking(R.drawable.n_mark_difficult, R.color.new_blue_1);
                    }

                    //apply the toggled difficult mark
                    onMark.onMark(newMark);
                    break;

                case R.id.menu_marker_important:

                    // Toggle rule: 1 becomes -1 and any other mark becomes 1; for example, a
                    // difficult item (2) turns important and gets the important drawable.
                    newMark = currentMark == 1 ? -1 : 1;

                    if(currentMark == 1) //it was marked as important, so demarking
                    {
                        modifyMarking(R.drawable.n_unmark, R.color.lightGreyColor);
                    }
                    else //it wasn't marked as important, so marking
                    {
                        modifyMarking(R.drawable.n_mark_important, R.color.new_peach);
                    }

                    //apply the toggled important mark
                    onMark.onMark(newMark);
                    break;


            }



            return false;
        }
    }

    /**
     * On API levels above 16 the background becomes the given drawable; on 16 and below only the
     * plain color is applied.
     */
    private void modifyMarking(int imageDrawable, int colorId)
    {
        if (Build.VERSION.SDK_INT > 16) {
            view.setBackground(context.getResources().getDrawable(imageDrawable));
        } else {
            view.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }

}
