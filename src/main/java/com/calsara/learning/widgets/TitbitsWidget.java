/*
 * Shows titbits for a chapter as pages in a ViewPager. loadData makes no request: it reads a
 * stored JSON string for the current action and passes it straight to the handler's onSuccess with
 * status 200, so the data follows the same route as a network response. Only the
 * TITBITS_GET_TITBITS action is rendered; an empty list becomes a single placeholder card that
 * carries a "not found" text, and the titbits container is hidden.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.TitbitsPagerAdapter;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TitbitsWidget extends AbstractWidget {

    public TitbitsWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment chapterContentFragment) {
        super(context, WidgetName.TITBITS, authToken, widgetAction, chapterContentFragment);
        this.context = context;
        this.authToken = authToken;
    }

    /**
     * Endpoint per action; any other action has no URL and returns null.
     */
    @Override
    public String getDataURL() {
        switch (widgetAction) {
            case TITBITS_GET_SUBJECT:
                return "/learning/api/usercontent/studentsubjects";
            case TITBITS_GET_TITBITS:
                return "/learning/api/content/usertitbits";
        }
        return null;
    }

    @Override
    public void loadData(AsyncHttpResponseHandler httpResponseHandler) {
        switch (widgetAction) {
            case TITBITS_GET_SUBJECT:
                String usr_subs = LearningUtil.getString(context, "com.learning.calsara.UserPrefrences", "usr_subs");
                // No request is made, so headers are null and the stored string is handed over as
                // bytes with status 200.
                httpResponseHandler.onSuccess(HttpURLConnection.HTTP_OK, null, usr_subs.getBytes());
                break;
            case TITBITS_GET_TITBITS:
                String tb_chapter = LearningUtil.getString(context, "com.learning.calsara.UserPrefrences", "tb_chapter");
                httpResponseHandler.onSuccess(HttpURLConnection.HTTP_OK, null, tb_chapter.getBytes());
                break;
        }
    }

    @Override
    public void _renderWidget(final String data) {
        // Data for TITBITS_GET_SUBJECT is accepted but not rendered here.
        switch (widgetAction) {
            case TITBITS_GET_TITBITS:
                if (data != null) {
                    boolean isTBitsEmpty = false;
                    RelativeLayout tbRelativeLayout = (RelativeLayout) fragment.getLayoutView().findViewById(R.id.titbitsId);
                    List<UserTitbits> userTitbitsAl = JsonUtils.fromJson(data, new TypeToken<List<UserTitbits>>() {
                    }.getType());
                    // The placeholder uses -1 for all three ids to set it apart from real titbits,
                    // so the pager still has one page to show the "not found" text.
                    if (userTitbitsAl.size() <= 0) {
                        userTitbitsAl = new ArrayList<>();
                        UserTitbits dummyUserTitbit = new UserTitbits();
                        dummyUserTitbit.setUserTitbitId(-1);
                        dummyUserTitbit.setId(-1);
                        dummyUserTitbit.setMarkId(-1);
                        String tb_no_Found = context.getResources().getString(R.string.tb_notitbitfound);
                        dummyUserTitbit.setDescription(tb_no_Found);
                        userTitbitsAl.add(dummyUserTitbit);
                        LearningUtil.hideViews(tbRelativeLayout);
                        isTBitsEmpty = true;
                    } else {
                        LearningUtil.showViews(tbRelativeLayout);
                    }
                    ViewPager vPager = (ViewPager) fragment.getLayoutView().findViewById(R.id.tb_viewPager);
                    // A lone placeholder fills the full width; with real titbits a right padding
                    // is added and, with clip-to-padding off below, the next card shows at the
                    // edge.
                    if (isTBitsEmpty) {
                        vPager.setPadding(0, 0, 0, 0);
                    } else {
                        float padRightCardWidth = LearningUtil.getDimension(context, R.dimen.widget_titbit_viewpager_right_padding);
                        float pr = LearningUtil.convertDpToPixel(padRightCardWidth, context);
                        vPager.setPadding(0, 0, (int) pr, 0);
                    }
                    // The pager adapter takes the list in the form produced by
                    // LearningUtil.convertTitbitsToMap, together with the fragment's child
                    // fragment manager.
                    List<Map<Integer, UserTitbits>> vListData = LearningUtil.convertTitbitsToMap(userTitbitsAl);
                    vPager.setAdapter(new TitbitsPagerAdapter(vListData,
                            fragment.getChildFragmentManager()));
                    vPager.setClipToPadding(false);
                }
                break;
        }
    }

    private void getChapterTitbits(int chapter) {
        // Delegates to LearningUtil with the fragment's activity and the chapter number.
        LearningUtil.getChapterTitbits(fragment.getActivity(), chapter);
    }

    @Override
    public void modifyComponentsVisibility(Activity activity, int visibility) {
        // The labels, spinners, titbit view and pager are always shown or hidden together.
        activity.findViewById(R.id.tb_subTextView).setVisibility(visibility);
        activity.findViewById(R.id.tb_chapTextView).setVisibility(visibility);
        activity.findViewById(R.id.tb_subSpinner).setVisibility(visibility);
        activity.findViewById(R.id.tb_chapSpinner).setVisibility(visibility);
        activity.findViewById(R.id.tb_titbit).setVisibility(visibility);
        activity.findViewById(R.id.tb_viewPager).setVisibility(visibility);
    }
}
