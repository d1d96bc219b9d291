/*
 * Describes user test states. Each state carries an int code, a display string resource, a packed
 * color from LearningColor and a list of menu entries offered in that state. A static index maps
 * codes back to constants, and the static block attaches menus by id through Menus.getMenu. Some
 * states share labels or colors: NEW and START use the same string and color but have codes 1 and
 * 14.
 */
package com.calsara.learning.enums;

import android.util.SparseArray;

import com.calsara.learning.R;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.util.Menus;

import java.util.ArrayList;
import java.util.List;

public enum Status {
    NEW(1, R.string.user_test_status_new, LearningColor.NEW_PEACH_2.getColor()),
    FINISHED(2, R.string.user_test_status_finished, LearningColor.NEW_BLUE_1.getColor()),
    MISSED(3, R.string.user_test_status_missed, LearningColor.NEW_PEACH.getColor()),
    CANCELLED(8, R.string.user_test_status_cancelled, LearningColor.NEW_PEACH.getColor()),
    EVALUATED(10, R.string.user_test_status_evaluated, LearningColor.NEW_BLUE.getColor()),
    UNFINISHED(11, R.string.user_test_status_unfinished, LearningColor.NEW_BLUE_1.getColor()),
    ASSESSMENT_EVALUATED(12, R.string.user_test_status_evaluated, LearningColor.NEW_BLUE.getColor()),
    START(14, R.string.user_test_status_new, LearningColor.NEW_PEACH_2.getColor()),
    Published(15, R.string.user_test_status_published, LearningColor.NEW_BLUE.getColor()),
    ANSWERS_ACCEPTED(18, R.string.user_test_status_answers_accepted, LearningColor.NEW_PEACH_1.getColor()),
    TEST_LINKED(31, R.string.user_test_status_linked, LearningColor.NEW_BLUE.getColor()),
    TEST_UNLINKED(32, R.string.user_test_status_unlinked, LearningColor.NEW_BLUE_1.getColor());

    /**
     * Its initializer runs after all constants exist and before the static block that fills it, so
     * the block never sees it null.
     */
    private static SparseArray<Status> statusMap = new SparseArray<>();

    private int status;
    private int statusStrId;
    private int color;
    /**
     * Stays null until addMenu first runs, which getMenus handles.
     */
    private List<MenuModel> menuModels;

    static {
        // Indexes every constant in a loop, unlike EventsStatus, so new constants need no change
        // here.
        for (Status value : Status.values()) {
            statusMap.put(value.getStatus(), value);
        }
        // Menus are attached in this order, and getMenus keeps it. MISSED, TEST_LINKED and
        // TEST_UNLINKED receive none.
        NEW.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        NEW.addMenu(Menus.getMenu(Menu.TAKE_TEST_MENU_ID));

        FINISHED.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        FINISHED.addMenu(Menus.getMenu(Menu.VIEW_TEST_RESULTS_MENU_ID));

        EVALUATED.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        EVALUATED.addMenu(Menus.getMenu(Menu.VIEW_TEST_RESULTS_MENU_ID));

        ASSESSMENT_EVALUATED.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        ASSESSMENT_EVALUATED.addMenu(Menus.getMenu(Menu.VIEW_TEST_RESULTS_MENU_ID));

        UNFINISHED.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        UNFINISHED.addMenu(Menus.getMenu(Menu.RETAKE_TEST_MENU_ID));

        CANCELLED.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        CANCELLED.addMenu(Menus.getMenu(Menu.VIEW_TEST_RESULTS_MENU_ID));

        ANSWERS_ACCEPTED.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        ANSWERS_ACCEPTED.addMenu(Menus.getMenu(Menu.VIEW_TEST_RESULTS_MENU_ID));

        START.addMenu(Menus.getMenu(Menu.START_TEST_MENU_ID));

        Published.addMenu(Menus.getMenu(Menu.TEST_DETAILS_MENU_ID));
        Published.addMenu(Menus.getMenu(Menu.OVERALLRESULTS_MENU_ID));
    }

    Status(int status, int statusStrId, int color) {
        this.status = status;
        this.statusStrId = statusStrId;
        this.color = color;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusStrId() {
        return statusStrId;
    }

    public int getColor() {
        return color;
    }

    /**
     * Package-private, so only code in this package can add entries; adding the same menu twice
     * stores it twice.
     */
    void addMenu(MenuModel menuModel) {
        if (menuModels == null) {
            menuModels = new ArrayList<>();
        }
        menuModels.add(menuModel);
    }

    public List<MenuModel> getMenus() {
        // Statuses without any menus have no list yet
        if (menuModels == null) {
            return new ArrayList<>();
        }
        // Returns a fresh copy, so a caller changing the list cannot alter the menus shared by
        // every user of this constant.
        return new ArrayList<>(menuModels);
    }


    /**
     * Returns null for unknown codes such as 4, since SparseArray.get yields null on a missing
     * key.
     */
    public static Status getStatusEnum(int status) {
        return statusMap.get(status);
    }

}
