/*
 * Builds one row per chapter, showing the chapter name, a progress bar animated to the share of
 * tests taken, and a taken/total label with a percentage. Clicking the play icon or the row swaps
 * the main content area to a ChapterFragment for that chapter. Private helpers also back a context
 * menu with analysis, warm-up test and titbits actions. The analysis and titbits actions broadcast
 * a mask action and then start a network fetch whose callback receives the chapter name. The
 * warm-up action asks LearningUtil to create a test. The menu is built on its first request and
 * reused after that.
 */
package com.calsara.learning.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.ChapterFragment;
import com.calsara.learning.listeners.ContextMenuItemClickListener;
import com.calsara.learning.menu.MyPalContextMenu;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ContextMenuModel;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomListAdapter for List of Chapters
 */

public class ChapterListAdapter extends ArrayAdapter<Chapter> {

    /**
     * Same list handed to ArrayAdapter's constructor, so getView reads positions from the list the
     * adapter counts.
     */
    private List<Chapter> chaLst = null;
    private Activity context;
    private BaseFragment baseFragment;
    private int subjectId;
    private String subName;
    private int subProPrc;

    /**
     * Built lazily by createChapterLevelMenu and kept for the adapter's lifetime.
     */
    private MyPalContextMenu myPalContextMenu;

    private int getSubjectId() {
        return subjectId;
    }

    private void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    private String getSubjectName() {
        return subName;
    }

    private void setSubjectName(String subName) {
        this.subName = subName;
    }

    /**
     * Registers the row layout and chapter list with ArrayAdapter and stores the subject id and
     * name through the private setters; that name is later passed to every ChapterFragment opened
     * from a row.
     */
    public ChapterListAdapter(BaseFragment baseFragment, Activity context, List<Chapter> chaLst, int subjectId, String subName) {
        super(context, R.layout.fragment_chapterlist_item, chaLst);
        this.context = context;
        this.baseFragment = baseFragment;
        this.chaLst = chaLst;
        setSubjectId(subjectId);
        setSubjectName(subName);
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Percent scale used for the bar's progress, matching the bar maximum fixed at 100 below.
        int max = 100;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and returned, so nothing from an earlier position
        // carries over into this row.
        convertView = inflater.inflate(R.layout.fragment_chapterlist_item, null);
        View chapterWidget = convertView.findViewById(R.id.widget_chapter_list);

        final Chapter chaVal = chaLst.get(position);
        TextView txtChaName = (TextView) convertView.findViewById(R.id.cl_chapterNameId);
        txtChaName.setText(chaVal.getName());
        ProgressBar pBar = (ProgressBar) convertView.findViewById(R.id.cl_chaprogressbar);
        pBar.setMax(100);

        // Guards the division, so a chapter with zero tests keeps the bar at its default progress.
        if (chaVal.getTestCount() > 0) {
            // Integer arithmetic truncates: 3 taken of 7 gives 3 * 100 / 7 = 42.
            int progress_val = chaVal.getTestTakenCount() * max / chaVal.getTestCount();
            pBar.setProgress(progress_val);
        }

        TextView tvProgress = convertView.findViewById(R.id.cl_tvProgress);
        TextView tvProgressPct = convertView.findViewById(R.id.cl_tvProgressPct);
        int prgress = 0;
        int totalTests = chaVal.getTestCount();

        // With tests, the labels read taken/total and percent, for example 3/7 and 42%; without
        // tests, prgress stays 0, the percentage label shows a fixed message and the count label
        // is hidden.
        if(totalTests != 0) {
            prgress = Math.abs(chaVal.getTestTakenCount()* 100 / chaVal.getTestCount());
            tvProgress.setText(new StringBuilder().append(String.valueOf(chaVal.getTestTakenCount())).append("/").append(String.valueOf(totalTests)).toString());
            tvProgressPct.setText(prgress+"%");
            // Tooltip text comes from a format resource filled with the taken and total counts.
            TooltipCompat.setTooltipText(pBar, context.getString(R.string.cha_tests_count, chaVal.getTestTakenCount(), totalTests));
        } else {
            //Hide tvProgress
            tvProgressPct.setText("No Tests Available");
            LearningUtil.hideViews(tvProgress);
        }


        // Animates the bar's progress property from 0 to prgress over one second, so this
        // animation replaces the value set earlier; with no tests it runs from 0 to 0.
        ObjectAnimator animation = ObjectAnimator.ofInt(pBar, "progress", 0, prgress); // animate towards the progress value
        animation.setDuration (1000);
        animation.start();

        ImageView chaplay = (ImageView) convertView.findViewById(R.id.cha_play);

        // Copied to a final local so the anonymous click listeners below can capture it.
        final String subName = getSubjectName();

        // Both the play icon and the whole row widget open the same chapter.
        chaplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChapter(view, chaVal, subName);
            }
        });

        chapterWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChapter(view, chaVal, subName);
            }
        });

        return convertView;
    }

    /**
     * Copies the chapter's ids, name and test counts into a new ChapterFragment and swaps it into
     * the main content area under the ChapterContent tag. The subject id comes from the chapter
     * itself, not from the adapter's subjectId field. The clicked view's context must be a
     * FragmentActivity or the cast throws.
     */
    private void openChapter(View view, Chapter chaVal, String subName) {

        ChapterFragment chaFrag = new ChapterFragment();
        chaFrag.setSubjectId(chaVal.getClassSubjectId());
        chaFrag.setChapterId(chaVal.getId());
        chaFrag.setChapterName(chaVal.getName());
        chaFrag.setSubjectName(subName);
        chaFrag.setTestCount(chaVal.getTestCount());
        chaFrag.setTestTakenCount(chaVal.getTestTakenCount());

        LearningUtil.replaceFragment((FragmentActivity) view.getContext(), R.id.main_content, chaFrag, Tag.ChapterContent);
    }

    private void inflateAnalysis(int chaId, String chaName) {
        fetchData(chaId, chaName);
    }

    private void inflateTitbits(int chaId, String chaName) {
        fetchTitbitsData(chaId, chaName);
    }

    /**
     * Builds a warm-up test request covering just this one chapter, with the display-answers and
     * publish flags both set to 1, and hands it to LearningUtil to create; the adapter's context
     * must be a FragmentActivity.
     */
    private void createWarmUpTest(int chaId, String chaName) {
        FragmentActivity context = (FragmentActivity) this.context;
        List<Integer> chapters = new ArrayList<>(1);
        chapters.add(chaId);
        TestRequest warmupRequest = new TestRequest();
        warmupRequest.setChapterIds(chapters);
        warmupRequest.setTypeId(TestType.WARMUP.getType());
        warmupRequest.setDisplayAnswers(1);
        warmupRequest.setIsPublish(1);

        LearningUtil.createUserTest(context, warmupRequest);
    }

    /**
     * Broadcasts the mask action before starting the request, then fetches the chapter's test
     * analysis; the chapter name travels in the callback's extra bundle under chap_name so the
     * CHAPTER_SUB_ANALYSIS callback can use it.
     */
    private void fetchData(int chaId, String chaName) {
        LearningUtil.broadCastMaskAction(this.context);
        TestClient testClient = new TestClient(this.context);
        BaseCallback callback = CallbackFactory.getCallback(this.context, CallbackAction.CHAPTER_SUB_ANALYSIS);
        Bundle bundle = new Bundle();
        bundle.putString("chap_name", chaName);
        callback.setExtraParams(bundle);
        testClient.fetchChapterTestAnalysis(chaId, callback);
    }

    /**
     * Follows the same pattern as fetchData, but for titbits: a mask broadcast, a CHAPTER_TITBITS
     * callback carrying chap_name, and a request for this chapter's titbits.
     */
    private void fetchTitbitsData(int chaId, String chaName) {
        LearningUtil.broadCastMaskAction(this.context);
        UserContentClient userContentClient = new UserContentClient(this.context);
        BaseCallback callback = CallbackFactory.getCallback(this.context, CallbackAction.CHAPTER_TITBITS);
        Bundle bundle = new Bundle();
        bundle.putString("chap_name", chaName);
        callback.setExtraParams(bundle);
        userContentClient.getChapterTitbits(callback , chaId);
    }

    /**
     * Builds the three-item menu anchored to viewAnchor on the first call and shows it on every
     * call. Later calls reuse that menu, so its items keep the chapter id, name and anchor from
     * the first call.
     */
    private void createChapterLevelMenu(View viewAnchor, int chaId, String chaNm) {

        if(myPalContextMenu == null) {
            List<ContextMenuModel> models = new ArrayList<>();

            //Model 1
            ContextMenuModel analysis = new ContextMenuModel(context.getResources().getDrawable(R.drawable.ic_analysis_button), context.getResources().getString(R.string.cl_analysis));
            analysis.setMenuClickListener(new ContextMenuItemClickListener() {
                @Override
                public void onMenuClick(View view) {
                    inflateAnalysis(chaId, chaNm);
                }
            });

            //Model 2
            ContextMenuModel warmuppred = new ContextMenuModel(context.getResources().getDrawable(R.drawable.ic_test_button), context.getResources().getString(R.string.cln_warmup_test));
            warmuppred.setMenuClickListener(new ContextMenuItemClickListener() {
                @Override
                public void onMenuClick(View view) {
                    createWarmUpTest(chaId, chaNm);
                }
            });

            //Model 3
            ContextMenuModel titbits = new ContextMenuModel(context.getResources().getDrawable(R.drawable.ic_titbits_button), context.getResources().getString(R.string.cln_titbits));
            titbits.setMenuClickListener(new ContextMenuItemClickListener() {
                @Override
                public void onMenuClick(View view) {
                    inflateTitbits(chaId, chaNm);
                }
            });

            // Insertion order sets the order of the menu items: analysis, warm-up test, then
            // titbits.
            models.add(analysis);
            models.add(warmuppred);
            models.add(titbits);


            myPalContextMenu =  new MyPalContextMenu(viewAnchor, models);
        }

        myPalContextMenu.showMenu();

    }
}
