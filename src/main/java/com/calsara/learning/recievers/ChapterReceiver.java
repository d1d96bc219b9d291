/*
 * Drives a subject's chapter screen from broadcasts. The chapter-list action builds the ListView
 * adapter from the subject list cached as JSON in shared preferences, while the analysis, insight
 * and titbits actions forward the "data" string and any "extraParams" bundle to the fragment's
 * renderUI. The subject id given at construction picks which subject's chapters are shown. The
 * stored context must be an Activity, since it is cast to look up the list view.
 */
package com.calsara.learning.recievers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.ChapterListAdapter;
import com.calsara.learning.fragments.AnalysisDialogFragmentWindow;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.SubjectAnalysis;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class ChapterReceiver extends BaseBroadCastReceiver {

    private int subjectId;
    private String subjectName;
    private int subProPrc;

    public ChapterReceiver(BaseFragment fromFragment, Context context, int subjectId, String subjectName, int subProPrc) {
        super(fromFragment, context);
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.subProPrc = subProPrc;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();
        // Actions are matched by exact string; any other action is ignored.
        if ("CHAPTER_LIST_ACTION".equals(action)) {
            renderChapterList(intent);
        } else if ("SUBJECT_ANALYSIS_ACTION".equals(action)) {
            renderUI(intent, "SUBJECT_ANALYSIS_ACTION");
        } else if ("CHAPTER_SUB_TEST_ANALYSIS_ACTION".equals(action)) {
            renderUI(intent, "CHAPTER_SUB_TEST_ANALYSIS_ACTION");
        } else if ("CHAPTER_INSIGHT_ACTION".equals(action)) {
            renderUI(intent, "CHAPTER_INSIGHT_ACTION");
        } else if ("CHAPTER_TITBITS_ACTION".equals(action)) {
            renderUI(intent, "CHAPTER_TITBITS_ACTION");
        }

    }

    public void renderChapterList(Intent intent) {
        Activity activity = ((Activity) context);

        // The "usr_subs" entry is parsed as a JSON list of Subject.
        String usrSubs = LearningUtil.getString(context, "com.learning.calsara.UserPrefrences", "usr_subs");
        List<Subject> subjects = JsonUtils.fromJson(usrSubs, new TypeToken<List<Subject>>() {
        }.getType());
        List<Chapter> chapters = null;
        // There is no break, so if several subjects share the id the last match wins; with no
        // match chapters stays null and is passed to the adapter as null.
        for (Subject subject : subjects) {
            if (subject.getId() == subjectId) {
                chapters = subject.getChapters();
            }
        }
        // The list view is looked up in the activity's layout, not the fragment's view.
        ListView lv = activity.findViewById(R.id.cl_listView);

        ChapterListAdapter adapter = new ChapterListAdapter(getFromFragment(), activity, chapters,
                subjectId, subjectName);
        lv.setAdapter(adapter);
    }

    public void renderUI(Intent intent, String action) {
        String result = intent.getStringExtra("data");
        BaseFragment fromFragment = getFromFragment();
        if (intent.getBundleExtra("extraParams") != null) {
            fromFragment.setExtraParams(intent.getBundleExtra("extraParams"));
        }
        getFromFragment().renderUI(result, action);
    }

    /**
     * Reads the cached "CHAPTER_TEST_ANALYSIS" JSON, takes the first SubjectAnalysis and converts
     * its aggregate stats into a SparseArray of SparseIntArray for a new
     * AnalysisDialogFragmentWindow; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public void renderChapterTestAnalysis(Intent intent) {
        FragmentActivity ft = ((FragmentActivity) context);
        String usrSubsAnalysisResponse = LearningUtil.getString(context, "com.learning.calsara.UserPrefrences", "CHAPTER_TEST_ANALYSIS");
        List<SubjectAnalysis> subjectAnalysisResponse = JsonUtils.fromJson(usrSubsAnalysisResponse, new TypeToken<List<SubjectAnalysis>>() {
        }.getType());
        SubjectAnalysis subjectAnalysis = subjectAnalysisResponse.get(0);

        SparseArray<SparseIntArray> statsMap = LearningUtil.convertAggrStatsToMap(subjectAnalysis.getAggrStats());

        AnalysisDialogFragmentWindow dialog = new AnalysisDialogFragmentWindow();

        dialog.setStatsMap(statsMap);

    }
}
