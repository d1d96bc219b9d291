package com.calsara.learning.util;

import android.content.Context;
import android.util.SparseArray;

import com.calsara.learning.R;
import com.calsara.learning.model.MenuModel;

/**
 * All the menus available in the application
 *
 */
public class Menus {
    private static SparseArray<MenuModel> menuMap;

    /**
     * Each call builds a fresh map, so labels are read again from the given context.
     */
    public static synchronized void loadMenus(Context context) {
        menuMap = new SparseArray<>();
        initializeMenus(context);
    }

    /**
     * Putting an id again replaces its earlier entry. Ids 30 and 74 share a label, as do 36 and
     * 82, but they stay separate entries.
     */
    private static void initializeMenus(Context context) {
        // Test menu
        addMenu(context, 30, R.string.menu_test_take, -1);
        addMenu(context, 35, R.string.menu_test_testdetails, -1);
        addMenu(context, 37, R.string.menu_mypal_classes, -1);
        addMenu(context, 36, R.string.menu_mypal_live_class_details, -1);
        addMenu(context, 31, R.string.menu_test_retake, -1);
        addMenu(context, 33, R.string.menu_view_test_results, -1);
        addMenu(context, 34, R.string.menu_test_overallresults, -1);
        // Only these two entries pass a drawable; the rest pass -1.
        addMenu(context, 71, R.string.tb_difficult, R.drawable.n_mark_difficult);
        addMenu(context, 72, R.string.tb_imp, R.drawable.n_mark_important);
        addMenu(context, 73, R.string.menu_view_group_test_result, -1);
        addMenu(context, 82, R.string.menu_mypal_live_class_details, -1);
        addMenu(context, 74, R.string.menu_test_take, -1);
        addMenu(context, 38, R.string.delete_assignment, -1);
    }

    /**
     * Add the menu model to a map.
     * @param context {@link Context} of the application
     * @param menuId Menu identifier
     * @param stringId String resource id.
     * @param icon Menu icon resource id.
     */
    private static void addMenu(final Context context, final int menuId, final int stringId, final int icon) {
        MenuModel model = new MenuModel(menuId, -1, icon, context.getString(stringId), true);
        menuMap.put(menuId, model);
    }

    /**
     * Get the menu model using menuId
     * @param menuId Menu identifier.
     * @return Menu model object.
     */
    public static synchronized MenuModel getMenu(final int menuId) {
        // This returns null for an id not added above. It throws NullPointerException if loadMenus
        // was never called, since menuMap is still null.
        return menuMap.get(menuId);
    }
}
