/*
 * Picks the fragment to open from an Intent. The "target" extra names a TargetFragment constant,
 * and the "data" extra carries a JSON string whose shape depends on that target. The assessment
 * dashboard target may receive a ScreenModel. The chapter target receives a map with concept ids
 * and names. The notification target delegates to a finder chosen by notification type. Null is
 * returned when the target is empty or the chosen case produces no fragment.
 */
package com.calsara.learning.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.enums.TargetFragment;
import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.model.ScreenModel;
import com.calsara.learning.notification.NotificationTargetFinder;
import com.calsara.learning.notification.NotificationTargetFinderFactory;

import java.lang.reflect.Type;
import java.util.Map;

public class TargetFragmentFactory {

    public static BaseFragment getTargetFragment(Context context,
                                                 Intent intent){
        String target = intent.getStringExtra("target");
        if(!TextUtils.isEmpty(target)){
            // valueOf needs an exact constant name; any other string throws
            // IllegalArgumentException instead of returning null.
            TargetFragment targetFragment = TargetFragment.valueOf(target);
            switch (targetFragment){
                case ASSESSMENT_DASHBOARD:
                    BaseFragment assessmentFragment = new AssessmentDashboardFragment();
                    // "data" is decoded as a ScreenModel only when "nav_scr" is true. Otherwise
                    // the dashboard opens with no target screen.
                    boolean navigateToScreen = intent.getBooleanExtra("nav_scr", false);
                    if(navigateToScreen){
                        // The anonymous TypeToken subclass keeps the generic type at runtime so
                        // the JSON decoder knows what to build.
                        Type screenType = new TypeToken<ScreenModel>() {
                        }.getType();
                        ScreenModel targetScreen = JsonUtils.fromJson(
                                intent.getStringExtra("data"),
                                screenType);
                        assessmentFragment.setTargetScreen(targetScreen);
                    }
                    return assessmentFragment;

                case CHAPTER_RC:
                    TypeToken<Map<String, String>> tokenType = new TypeToken<Map<String, String>>() {};
                    Map<String, String> requestMap = JsonUtils.fromJson(intent.getStringExtra("data"), tokenType.getType());
                    // "cids" is a comma-separated id list. A missing or empty value breaks out of
                    // the switch, so the method returns null.
                    String cids  = requestMap.get("cids");
                    if(!TextUtils.isEmpty(cids)) {
                        ChapterRCFragment chapterRCFragment = new ChapterRCFragment();

                        String[] idsArray = cids.split(",");
                        int[] concepts = new int[idsArray.length];
                        for(int i =0;i<idsArray.length;i++){
                            // For example, "12,7" gives concepts {12, 7}. A part with spaces, such
                            // as "12, 7", makes parseInt throw NumberFormatException.
                            concepts[i] = Integer.parseInt(idsArray[i]);
                        }
                        chapterRCFragment.setConceptIds(concepts);
                        chapterRCFragment.setChapterId(-1);
                        chapterRCFragment.setConceptNames(requestMap.get("cnames"));
                        return chapterRCFragment;
                    }
                    break;

                case USER_NOTIFICATION:
                    Type notificationType = new TypeToken<NotificationModel>() {}.getType();
                    NotificationModel notificationModel = JsonUtils.fromJson(intent.getStringExtra("data"), notificationType);
                    // An unrecognised notification type yields no finder, so the case breaks and
                    // null is returned.
                    NotificationTargetFinder finder = NotificationTargetFinderFactory.getTargetFinder(notificationModel.getNotificationType());
                    if(finder != null) {
                        return finder.getTargetFragment(context, notificationModel);
                    }
                    break;
            }
        }
        return null;
    }
}
