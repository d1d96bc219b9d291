/*
 * Builds a two-level filter menu once, in the constructor: a list of parent entries plus a map
 * from each parent to its child entries. Parents are added in a fixed order: status, then
 * difficulty, then one per subject. The getters return the live list and map, so callers share and
 * can change the stored objects. Subject entries come from JSON saved in a preference, so the menu
 * reflects whatever subjects were stored when it was built.
 */
package com.calsara.learning.menu;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.enums.Menu;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiltersMenu {

    private Context context;
    private List<MenuModel> parentMenu = null;
    /**
     * A HashMap keeps no order, so display order comes only from parentMenu; its keys are the same
     * MenuModel instances added to that list.
     */
    private Map<MenuModel, List<MenuModel>> childMenuMap = null;

    public FiltersMenu(Context context)
    {
        this.context = context;
        createMenuObjects();
    }

    public List<MenuModel> getParentMenu() {
        return parentMenu;
    }

    public Map<MenuModel, List<MenuModel>> getChildMenuMap() {
        return childMenuMap;
    }

    /*
    create menu model,
        one for Status - with submenu
        one for Difficulty - with submenu
        one for each subject - with submenu of each chapter
     */
    private void createMenuObjects() {

        // Both collections start empty and the three builders below only append, so their call
        // order sets the parent order.
        parentMenu = new ArrayList<>();
        childMenuMap = new HashMap<>();

        createStatusMenu();
        createDifficultyMenu();
        createSubjectsMenu();

    }

    /*
    Status Menu
     */
    private void createStatusMenu()
    {
        Resources resources = context.getResources();
        String statusTitle = resources.getString(R.string.status_menu);
        String statusFinishedTitle = resources.getString(R.string.status_finished_menu);
        String statusUnsolvedTitle = resources.getString(R.string.status_unsolved_menu);
        String statusCancelledTitle = resources.getString(R.string.status_cancelled_menu);

        MenuModel statusMenu = new MenuModel(Menu.STATUS_MENU, -1, 0, statusTitle, true);
        MenuModel statusFinishedMenu = new MenuModel(Menu.STATUS_SOLVED_MENU, -1, 0, statusFinishedTitle, true);
        MenuModel statusUnfinishedMenu = new MenuModel(Menu.STATUS_UNSOLVED_MENU, -1, 0, statusUnsolvedTitle, true);
        MenuModel statusCancelledMenu = new MenuModel(Menu.STATUS_CANCELLED_MENU, -1, 0, statusCancelledTitle, true);

        // Children keep a fixed order: finished, unsolved, cancelled.
        List<MenuModel> submenu = new ArrayList<>(3);
        submenu.add(statusFinishedMenu);
        submenu.add(statusUnfinishedMenu);
        submenu.add(statusCancelledMenu);

        parentMenu.add(statusMenu);
        childMenuMap.put(statusMenu, submenu);
    }

    /*
    Difficulty Menu
     */
    private void createDifficultyMenu()
    {

        Resources resources = context.getResources();
        String difficultyTitle = resources.getString(R.string.difficulty_menu);
        String statusEasyTitle = resources.getString(R.string.difficulty_easy);
        String statusMediumTitle = resources.getString(R.string.difficulty_medium);
        String statusDifficultTitle = resources.getString(R.string.difficulty_difficult);

        MenuModel difficultyMenu = new MenuModel(Menu.DIFFICULTY_MENU, -1, 0, difficultyTitle, true);
        MenuModel easyMenu = new MenuModel(Menu.DIFFICULTY_EASY_MENU, -1, 0, statusEasyTitle, true);
        MenuModel mediumMenu = new MenuModel(Menu.DIFFICULTY_MEDIUM_MENU, -1, 0, statusMediumTitle, true);
        MenuModel difficultMenu = new MenuModel(Menu.DIFFICULTY_DIFFICULT_MENU, -1, 0, statusDifficultTitle, true);


        List<MenuModel> submenu = new ArrayList<>(2);
        submenu.add(easyMenu);
        submenu.add(mediumMenu);
        submenu.add(difficultMenu);

        parentMenu.add(difficultyMenu);
        childMenuMap.put(difficultyMenu, submenu);

    }

    /*
    Subjects Menu
     */
    private void createSubjectsMenu()
    {
        // Reads the saved subjects as a JSON string; the loop below requires it to parse to a
        // non-null list.
        String jsonString = LearningUtil.getPreference(context,
                "com.learning.calsara.UserPrefrences", "usr_subs");

        // TypeToken keeps the element type, so the parse can target List<Subject>; a plain
        // List.class would lose it to erasure.
        Type listType = new TypeToken<List<Subject>>() {}.getType();

        List<Subject> subjectList = JsonUtils.fromJson(jsonString, listType);

        for(Subject subject : subjectList)
        {
            List<Chapter> chapterList = subject.getChapters();
            // Subjects with a null or empty chapter list get no parent entry at all, so they never
            // appear as filters.
            if(chapterList == null || chapterList.size() <= 0)
                continue;

            // Unlike the fixed menus, a subject entry takes its first id from the subject's client
            // menu id and also carries the subject's own id, using the six-argument constructor.
            MenuModel subjectMenu = new MenuModel(subject.getClientMenuId(), subject.getId(),
                    0, subject.getName(), true, true);
            parentMenu.add(subjectMenu);

            List<MenuModel> chapterMenuList = new ArrayList<>();

            for(Chapter chapter : chapterList)
            {
                // Each chapter entry uses the chapter id as its id, with -1 in the second slot
                // like the fixed entries.
                MenuModel chapterMenu = new MenuModel(chapter.getId(),
                        -1, 0, chapter.getName(), true);
                chapterMenuList.add(chapterMenu);
            }

            // Example: subject A with two chapters and subject B with none yield one new parent,
            // A, mapped to two children.
            childMenuMap.put(subjectMenu, chapterMenuList);

        }
    }

}
