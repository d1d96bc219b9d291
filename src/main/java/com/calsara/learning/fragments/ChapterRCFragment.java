/*
 * Shows recommended content for one chapter, or for a set of concepts, as a header above a
 * swipeable tab strip. The setters or a restored state bundle fill the fields, and
 * initializeUIComponents reads them to build the header and decide whether the fourth tab stays.
 * Each tab gets a custom icon-and-title view, a ViewPager adapter receives this fragment and the
 * final tab count, and tab selection swaps icons between selected and unselected drawables. A
 * receiver is built and registered while the view is created, and the activity's floating button
 * is hidden while the fragment is started.
 */
package com.calsara.learning.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calsara.learning.R;
import com.calsara.learning.adapter.ChapterRCPagerAdapter;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.recievers.ChapterRCReceiver;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterRCFragment extends BaseFragment {

    /**
     * Saved under "chapterId" and restored with it; with no saved value it stays as set by
     * setChapterId.
     */
    private int chapterId;

    private int[] conceptIds;

    private String subjectName;

    private String chapterName;

    /**
     * A null or empty list removes the fourth tab, so set this before the view is built.
     */
    private List<Integer> ukQuestions;

    private String userTestUrl;

    private String conceptNames;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private Context context;

    private TextView subjectNameText,chapterNameText;

    /**
     * True when ukQuestions is null or empty, meaning the tab at index 3 has been removed and must
     * not be touched.
     */
    private boolean uqTabFlag;

    private BroadcastReceiver receiver = null;


    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Restoring first means a recreated fragment has its names and ids back before the layout
        // reads them.
        readSavedInstanceState(savedInstanceState);
        // The context comes from onAttach, which Android calls before onCreateView, so it is set
        // here.
        receiver = new ChapterRCReceiver(this, context);
        registerReceiver(receiver,"CHAPTER_RC_ACTION");
        return super.createLayoutView(R.layout.fragment_chapter_recommended_content, inflater, container);
    }

    /**
     * Keeps the attached context for building the receiver and reading dimensions.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void renderUI(final String action, final String requestId) {

    }

    @Override
    public void initializeUIComponents(final LayoutInflater inflater, final ViewGroup container, final View view) {
        chapterNameText = view.findViewById(R.id.cha_rc_chapterNameId);
        subjectNameText = view.findViewById(R.id.cha_rc_subName);

        // Both names are needed for the chapter header; if either is null, the header shows only
        // the concept names in the chapter text view, at a different text size.
        if(subjectName!=null && chapterName!=null) {
            chapterNameText.setText(chapterName);
            subjectNameText.setText(subjectName);
        }else{
            LearningUtil.hideViews(subjectNameText);
            chapterNameText.setTextSize(LearningUtil.getDimension(context, R.dimen.normal_text_size_1));
            chapterNameText.setText(conceptNames);
        }
        // For example, a null list and a list of size 0 both set the flag; a list with one id
        // keeps the tab.
        uqTabFlag = ukQuestions==null || ukQuestions.size()==0;
        tabLayout = view.findViewById(R.id.chap_rc_tabLayout);
        if(uqTabFlag){
            // This has to run before the custom-view loop and the adapter, because both use
            // getTabCount; with four tabs, removal leaves three pages.
            tabLayout.removeTabAt(3);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF0000"));
        // Converts 1 dp to pixels: density 3.0 gives 3 px, and the int cast drops any fraction.
        tabLayout.setSelectedTabIndicatorHeight((int) (1 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#ffffff"));

        // Copies each tab's icon and text into an inflated custom view. Inflating with
        // attachToRoot false leaves attaching to setCustomView. Every later lookup of
        // R.id.tab_icon depends on these views.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.tab_chapter_actions,
                    tabLayout, false);
            TextView tabTextView = relativeLayout.findViewById(R.id.tab_title);
            ImageView tabIconImageView = relativeLayout.findViewById(R.id.tab_icon);
            tabIconImageView.setImageDrawable(tab.getIcon());
            tabTextView.setText(tab.getText());
            tab.setCustomView(relativeLayout);
        }

        viewPager = view.findViewById(R.id.cha_rc_pager);
        // The child fragment manager ties the page fragments to this fragment; the count passed is
        // the count after the optional removal.
        final ChapterRCPagerAdapter adapter = new ChapterRCPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(),this);
        viewPager.setAdapter(adapter);
        // A limit of 5 is more than the pages present, so swiping never destroys a page.
        viewPager.setOffscreenPageLimit(5);
        // The two listeners keep the pager and the tab strip in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Runs alongside the pager-sync listener. It sets the selected tab's icon and resets every
        // other tab to its unselected drawable; tab 3 is reset only through showUQTab, which
        // checks that the tab exists.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        ImageView tabIconImageView = tab.getCustomView().findViewById(R.id.tab_icon);
                        tabIconImageView.setImageResource(R.drawable.n_video);

                        // update other tabs with different icons, which are not selected
                        ImageView tabUnselectedIcon1 = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon);
                        tabUnselectedIcon1.setImageResource(R.drawable.n_chapter_pq_uns);
                        ImageView tabUnselectedIcon2 = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon);
                        tabUnselectedIcon2.setImageResource(R.drawable.n_chapter_rm_uns);
                        showUQTab();
                        break;
                    case 1:
                        ImageView iconImageView = tab.getCustomView().findViewById(R.id.tab_icon);
                        iconImageView.setImageResource(R.drawable.n_chapter_pq);

                        // update other tabs with different icons, which are not selected
                        ImageView tab1UnselectedIcon0 = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon);
                        tab1UnselectedIcon0.setImageResource(R.drawable.n_video_uns);
                        ImageView tab1UnselectedIcon2 = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon);
                        tab1UnselectedIcon2.setImageResource(R.drawable.n_chapter_rm_uns);
                        showUQTab();
                        break;
                    case 2:
                        ImageView iconImageView2 = tab.getCustomView().findViewById(R.id.tab_icon);
                        iconImageView2.setImageResource(R.drawable.n_chapter_rm);

                        // update other tabs with different icons, which are not selected
                        ImageView tab2UnselectedIcon0 = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon);
                        tab2UnselectedIcon0.setImageResource(R.drawable.n_video_uns);
                        ImageView tab2UnselectedIcon1 = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon);
                        tab2UnselectedIcon1.setImageResource(R.drawable.n_chapter_pq_uns);
                        showUQTab();
                        break;
                    // Only reachable when the fourth tab was kept, so no flag check is needed
                    // here.
                    case 3:
                        ImageView iconImageView3 = tab.getCustomView().findViewById(R.id.tab_icon);
                        iconImageView3.setImageResource(R.drawable.n_chapter_uq);

                        // update other tabs with different icons, which are not selected
                        ImageView tab3UnselectedIcon0 = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon);
                        tab3UnselectedIcon0.setImageResource(R.drawable.n_video_uns);
                        ImageView tab3UnselectedIcon1 = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon);
                        tab3UnselectedIcon1.setImageResource(R.drawable.n_chapter_pq_uns);
                        ImageView tab3UnselectedIcon2 = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon);
                        tab3UnselectedIcon2.setImageResource(R.drawable.n_chapter_rm_uns);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        final ViewGroup rlAllRC = view.findViewById(R.id.rl_main_rc);
        final ImageView rcConceptZoomContent = view.findViewById(R.id.rc_concept_zoomContent);
        // Toggles the recommended-content block: any state other than GONE hides it, and GONE
        // shows it again.
        rcConceptZoomContent.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view) {
                if (rlAllRC.getVisibility()!=View.GONE) {
                    // The minimum height is cleared before hiding; showing the block again does
                    // not restore it.
                    rlAllRC.setMinimumHeight(0);
                    LearningUtil.hideViews(rlAllRC);
                } else{
                    LearningUtil.showViews(rlAllRC);
                }

            }
        });

    }

    /**
     * Resets the fourth tab's icon to unselected; the flag guard keeps getTabAt(3) from being
     * called when that tab was removed.
     */
    private void showUQTab() {
        if(!uqTabFlag) {
            ImageView uqImageView = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon);
            uqImageView.setImageResource(R.drawable.n_chapter_uq_uns);
        }
    }

    /**
     * Returns the "chap_name" extra, or null when there are no extra params or the key is absent.
     */
    @Nullable
    private String getChapterNameFromParams() {
        final Bundle args = getExtraParams();
        if (args != null) {
            return args.getString("chap_name");
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the activity's floating button for as long as this fragment is started; onStop
        // shows it again, so the two calls stay paired.
        View fab = getActivity().findViewById(R.id.fab);
        LearningUtil.hideViews(fab);
    }

    @Override
    public void onStop() {
        super.onStop();
        View fab = getActivity().findViewById(R.id.fab);
        LearningUtil.showViews(fab);
    }

    @Override
    public void setTitle() {
        // no need for this
    }

    @Override
    public Tag getFragmentTag() {
        return Tag.ChapterContentRC;
    }

    public int[] getConceptIds() {
        return conceptIds;
    }

    public void setConceptIds(int[] conceptIds) {
        this.conceptIds = conceptIds;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public List<Integer> getUkQuestions() {
        return ukQuestions;
    }

    public void setUkQuestions(List<Integer> ukQuestions) {
        this.ukQuestions = ukQuestions;
    }

    public String getUserTestUrl() {
        return userTestUrl;
    }

    public void setUserTestUrl(String userTestUrl) {
        this.userTestUrl = userTestUrl;
    }

    public String getConceptNames() {
        return conceptNames;
    }

    public void setConceptNames(String conceptNames) {
        this.conceptNames = conceptNames;
    }

    /**
     * Every field that initializeUIComponents reads is saved, so a recreated fragment rebuilds the
     * same header and tab set.
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("subjectName",subjectName);
        outState.putString("chapterName",chapterName);
        outState.putIntArray("conceptIds",conceptIds);
        outState.putInt("chapterId",chapterId);
        // The cast needs ukQuestions to be an ArrayList or null; any other List implementation
        // throws a ClassCastException here.
        outState.putIntegerArrayList("ukQuestions",(ArrayList)ukQuestions);
        outState.putString("userTestUrl",userTestUrl);
        outState.putString("conceptNames",conceptNames);
    }

    /**
     * Called from onCreateView before the layout is created.
     */
    @Override
    public void readSavedInstanceState(final Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        // Without a bundle, values already set through the setters are kept; with one, missing
        // keys give null, or 0 for chapterId, and replace them.
        if(savedInstanceState!=null){
            subjectName=savedInstanceState.getString("subjectName");
            chapterName=savedInstanceState.getString("chapterName");
            conceptIds=savedInstanceState.getIntArray("conceptIds");
            chapterId=savedInstanceState.getInt("chapterId");
            ukQuestions=savedInstanceState.getIntegerArrayList("ukQuestions");
            userTestUrl=savedInstanceState.getString("userTestUrl");
            conceptNames=savedInstanceState.getString("conceptNames");
        }
    }
}
