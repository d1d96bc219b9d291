/*
 * Drives a subject-analysis card: parses a list of SubjectAnalysis, fills a subject spinner and a
 * chapter spinner, and shows the chosen subject's aggregate stats in a ViewPager. Picking a
 * subject rebuilds the pager and the chapter spinner's items; picking a chapter stores it in the
 * chapter field, fetches its titbits and notifies the optional OnChapterChange listener. Both
 * spinner positions are saved in preferences under keys that include the user id and are restored
 * on the next render. Buttons start a warm-up test, open chapter analysis (a second request whose
 * response returns through _renderWidget and opens a dialog), ask-pal and previous-question
 * screens, with mask and unmask broadcasts around the analysis request.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.AggrResultPagerAdapter;
import com.calsara.learning.client.RecommendationsClient;
import com.calsara.learning.enums.Screen;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.fragments.AnalysisDialogFragmentWindow;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterAnalysis;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.SubjectAnalysis;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSubjectAnalysisWidget extends AbstractWidget {

    /**
     * Last chapter picked in the chapter spinner; the chapter-analysis click listener reads it
     * rather than the spinner's current item.
     */
    private Chapter chapter;
    private OnChapterChange onChapterChange;

    public NewSubjectAnalysisWidget(Context context, String authToken,
                                    WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.SUBJECT_ANALYSIS, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
    }

    @Override
    public void _renderWidget(String serverResponse) {
        // Any action other than CHAPTER_SUB_TEST_ANALYSIS is treated as a subject-analysis
        // response.
        switch (widgetAction) {
            case CHAPTER_SUB_TEST_ANALYSIS:
                renderChapterSubTestAnalysis(serverResponse);
                break;
            default:
                renderSubjectAnalysisData(serverResponse);
                break;
        }
    }

    /**
     * Order: record the chapter, fetch its titbits, notify the listener with whatever subject
     * dropDown currently shows, then broadcast unmask.
     */
    private void getSelectedChapter(AdapterView<?> parent, int position, Spinner dropDown) {
        chapter = (Chapter) parent.getItemAtPosition(position);
        getChapterTitbits(chapter.getId());
        if (onChapterChange != null) {
            onChapterChange.onChapterChange((Subject) dropDown.getSelectedItem(), chapter);
        }
        LearningUtil.broadCastUnMaskAction(context);
    }

    /**
     * The spinner argument is the chapter spinner; its items are replaced with the picked
     * subject's chapters.
     */
    private void getSelectedSuject(AdapterView<?> parent, int position, Map<String, SubjectAnalysis> subAnalMap,
                                   ViewPager viewPager, Spinner spinner) {
        Subject subject = (Subject) parent.getItemAtPosition(position);
        // The lookup uses actualSubId while the map is keyed by SubjectAnalysis.getSubId, both
        // joined with the class id, e.g. 12 and 3 give "12#3".
        SubjectAnalysis subAnal = subAnalMap.get(getKey(subject.getActualSubId(), subject.getClassId()));
        // A subject with no analysis entry gets an empty stats map, so the pager still receives an
        // adapter and shows no stale data.
        SparseArray<SparseIntArray> aggrMap = subAnal == null ? new SparseArray<SparseIntArray>()
                : LearningUtil.convertAggrStatsToMap(subAnal.getAggrStats());
        AggrResultPagerAdapter pagerAdapter = new AggrResultPagerAdapter(aggrMap, fragment.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setClipToPadding(false);

        List<Chapter> chapters = subject.getChapters();
        // ArrayAdapter labels each row with Chapter.toString().
        ArrayAdapter dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item_small, chapters);
        dataAdapter.setDropDownViewResource(R.layout.special_dropdown_layout);
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public void modifyComponentsVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.sa_subTextView).setVisibility(visibility);
        activity.findViewById(R.id.sa_subSpinner).setVisibility(visibility);
        activity.findViewById(R.id.sa_viewPager).setVisibility(visibility);
        activity.findViewById(R.id.sa_subDropDown).setVisibility(visibility);
    }

    /**
     * Same four views as the Activity overload, looked up in a given view, which
     * renderSubjectAnalysisData uses with the fragment's layout.
     */
    public void modifyComponentsVisibility(View view, int visibility) {
        view.findViewById(R.id.sa_subTextView).setVisibility(visibility);
        view.findViewById(R.id.sa_subSpinner).setVisibility(visibility);
        view.findViewById(R.id.sa_viewPager).setVisibility(visibility);
        view.findViewById(R.id.sa_subDropDown).setVisibility(visibility);
    }

    /**
     * Builds a test request for just the selected chapter, typed as WARMUP with displayAnswers and
     * isPublish set to 1, hands it to LearningUtil.createUserTest and logs NEW_WARMUP with the
     * chapter's class-subject id.
     */
    private void createWarmUpTest(Spinner dropDown) {
        FragmentActivity activity = fragment.getActivity();
        Chapter chapter = (Chapter) dropDown.getSelectedItem();
        int chapterId = chapter.getId();
        List<Integer> chapterIds = new ArrayList<>(1);
        chapterIds.add(chapterId);
        TestRequest testRequest = new TestRequest();
        testRequest.setChapterIds(chapterIds);
        testRequest.setTypeId(TestType.WARMUP.getType());
        testRequest.setDisplayAnswers(1);
        testRequest.setIsPublish(1);
        LearningUtil.createUserTest(activity, testRequest);
        UserActivityLogger.log(dropDown.getContext(), Action.NEW_WARMUP, chapter.getClassSubjectId(), chapterIds);
    }

    /**
     * Unmasks first, undoing the mask broadcast sent when the analysis request started.
     */
    private void renderChapterSubTestAnalysis(String serverResponse) {
        LearningUtil.broadCastUnMaskAction(context);
        List<ChapterAnalysis> chapterAnalysisList = JsonUtils.fromJson(serverResponse, new TypeToken<List<ChapterAnalysis>>() {
        }.getType());
        // Only the first entry is shown, so the response must hold at least one ChapterAnalysis.
        ChapterAnalysis chapterAnalysis = chapterAnalysisList.get(0);
        SparseArray<SparseIntArray> aggrMap = LearningUtil.convertAggrStatsToMap(chapterAnalysis.getAggrStats());
        AnalysisDialogFragmentWindow dialog = new AnalysisDialogFragmentWindow();
        dialog.setHeaderSuffix(chapterAnalysis.getChapterName());
        dialog.setStatsMap(aggrMap);
        // context must be a FragmentActivity; showNow commits the dialog synchronously.
        dialog.showNow(((FragmentActivity) context).getSupportFragmentManager(), "Chapter_Analysis");
    }

    private void renderSubjectAnalysisData(String serverResponse) {
        if (serverResponse != null) {

            // Any exception while wiring is printed and the remaining setup is skipped, leaving
            // the views as they were.
            try {
                View layoutView = fragment.getLayoutView();
                FragmentActivity activity = fragment.getActivity();
                Spinner subSpinner = (Spinner) layoutView.findViewById(R.id.sa_subSpinner);
                ViewPager viewPager = (ViewPager) layoutView.findViewById(R.id.sa_viewPager);
                LinearLayout chapDropdownWrapper = (LinearLayout) layoutView.findViewById(R.id.sa_chapDropdownWrapper);
                LinearLayout chapAnalysis = (LinearLayout) layoutView.findViewById(R.id.cha_analysis);

                final Spinner chapSpinner = LearningUtil.getSpinner(chapDropdownWrapper);
                final int userId = LearningUtil.getUser(context).getId();
                // Saved positions default to 0; including the user id in the keys keeps each
                // signed-in user's selection separate.
                final int subSelectedPosition = LearningUtil.getInt(context, "com.learning.calsara.UserPrefrences",
                        "dashboard_subject_selected_position_" + userId, 0);
                final int chapSelectedPosition = LearningUtil.getInt(context, "com.learning.calsara.UserPrefrences",
                        "dashboard_chap_selected_positon_" + userId, 0);
                // A one-element array lets the anonymous listener change the flag, since captured
                // locals must be effectively final.
                final boolean firstTimeSubSelect[] = {true};
                List<Subject> userSubjects = LearningUtil.getStudentSubjects(activity);
                List<SubjectAnalysis> subAnalList = JsonUtils.fromJson(serverResponse, new TypeToken<List<SubjectAnalysis>>() {
                }.getType());
                // Keyed "subId#classId"; if two entries share a key, the later one wins.
                final Map<String, SubjectAnalysis> subAnalMap = new HashMap<>();
                for (SubjectAnalysis subAnal : subAnalList) {
                    subAnalMap.put(getKey(subAnal.getSubId(), subAnal.getClassId()), subAnal);
                }

                ArrayAdapter dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, userSubjects);
                dataAdapter.setDropDownViewResource(R.layout.special_dropdown_layout);
                subSpinner.setAdapter(dataAdapter);
                subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences",
                                "dashboard_subject_selected_position_" + userId, position);
                        getSelectedSuject(parent, position, subAnalMap, viewPager, chapSpinner);
                        // Only on the first subject selection, after the chapter adapter has been
                        // rebuilt, is the saved chapter position restored; if the subject now has
                        // fewer chapters, e.g. saved 5 with 3 items, it falls back to 0.
                        if (firstTimeSubSelect[0]) {
                            if (chapSelectedPosition >= chapSpinner.getAdapter().getCount()) {
                                chapSpinner.setSelection(0);
                            } else {
                                chapSpinner.setSelection(chapSelectedPosition);
                            }
                            firstTimeSubSelect[0] = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //do nothing
                    }
                });

                // Runs before the chapter listener is attached and before the chapters for the
                // restored subject are loaded.
                chapSpinner.setSelection(chapSelectedPosition);
                chapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences",
                                "dashboard_chap_selected_positon_" + userId, position);
                        getSelectedChapter(parent, position, subSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //do nothing
                    }
                });
                // Passing false skips animation; the subject listener then handles this selection,
                // filling the pager and chapter spinner.
                subSpinner.setSelection(subSelectedPosition, false);

                ImageView leftArrow = (ImageView) layoutView.findViewById(R.id.leftArrow);
                leftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ViewPager clamps the target, so pressing left on the first page or right
                        // on the last page stays put.
                        int current = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(current - 1, true);
                    }
                });

                ImageView rightArrow = (ImageView) layoutView.findViewById(R.id.rightArrow);
                rightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int current = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(current + 1, true);
                    }
                });

                //New WarmUp
                Button warmUp = (Button) layoutView.findViewById(R.id.sa_warmpUp);
                warmUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the first warm-up a dialog appears; only its positive button stores
                        // "is_wu_ft" and creates the test, so dismissing it creates nothing.
                        if (LearningUtil.isFirstWarmUp(view.getContext())) {
                            LearningUtil.showMessageDialog(view.getContext(),
                                    view.getContext().getString(R.string.first_time_warmup_text), R.string.btnOkLetsWarmUp,
                                    -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LearningUtil.storePreference(view.getContext(), "com.learning.calsara.UserPrefrences",
                                                    "is_wu_ft", "true");
                                            LearningUtil.createWarmUpTest(fragment.getActivity(),
                                                    (Chapter) chapSpinner.getSelectedItem());
                                        }
                                    }, null);
                        } else {
                            LearningUtil.createWarmUpTest(fragment.getActivity(),
                                    (Chapter) chapSpinner.getSelectedItem());
                        }
                    }
                });

                //getChapterSubjectTestAnalysis
                chapAnalysis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Masks the screen until renderChapterSubTestAnalysis unmasks it.
                        LearningUtil.broadCastMaskAction(context);
                        RecommendationsClient recommendationsClient = new RecommendationsClient(context);
                        // The handler carries CHAPTER_SUB_TEST_ANALYSIS, the action
                        // _renderWidget's switch uses for the dialog branch.
                        WidgetAsyncResponseHandler handler = new WidgetAsyncResponseHandler(context, WidgetName.SUBJECT_ANALYSIS, WidgetAction.CHAPTER_SUB_TEST_ANALYSIS);
                        recommendationsClient.getChapterSubjectTestAnalysis(chapter.getId(), handler);
                    }
                });

                // Reached only when all wiring above succeeded, so the card becomes visible fully
                // set up.
                modifyComponentsVisibility(layoutView, View.VISIBLE);
                TextView askPal = (TextView) layoutView.findViewById(R.id.sa_askPal);
                askPal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads both spinners at click time, so it always uses the current
                        // selection.
                        Chapter chapter = (Chapter) chapSpinner.getSelectedItem();
                        Subject subject = (Subject) subSpinner.getSelectedItem();
                        LearningUtil.navigateToRecommendationFragment(context, chapter, subject);
                    }
                });

                //Previous Question
                TextView prevQ = (TextView) layoutView.findViewById(R.id.sa_prevQBtn);
                prevQ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Chapter chapter = (Chapter) chapSpinner.getSelectedItem();
                        Subject subject = (Subject) subSpinner.getSelectedItem();
                        // Opens the previous-questions screen for the selected subject and
                        // chapter, then logs PREV_Q_CLK with that single chapter id; the view's
                        // context must be a FragmentActivity.
                        LearningUtil.replaceChapterContent((FragmentActivity) view.getContext(), subject, chapter, Screen.PREV_Q, Tag.PrevQPFromDashboard);
                        UserActivityLogger.log(chapSpinner.getContext(), Action.PREV_Q_CLK, chapter.getClassSubjectId(), Arrays.asList(chapter.getId()));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getChapterTitbits(int id) {
        LearningUtil.getChapterTitbits(fragment.getActivity(), id);
    }

    public OnChapterChange getOnChapterChange() {
        return onChapterChange;
    }

    public void setOnChapterChange(OnChapterChange onChapterChange) {
        this.onChapterChange = onChapterChange;
    }

    /**
     * Joins the ids with "#", e.g. subId 7 and classId 10 give "7#10"; the separator keeps pairs
     * such as 1 and 23 apart from 12 and 3.
     */
    private String getKey(int subId, int classId) {
        return subId + "#" + classId;
    }

    @Override
    public String getDataURL() {
        return "/learning/api/subAnalysis";
    }

    /**
     * Called on every chapter selection with the subject shown at that moment.
     */
    public interface OnChapterChange {
        void onChapterChange(Subject subject, Chapter chapter);
    }
}
