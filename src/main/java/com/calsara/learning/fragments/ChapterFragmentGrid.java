/*
 * Shows the student's subjects, sorted with the comparator from LearningUtil, in a grid backed by
 * ChapterGridListAdapter. onCreateView inflates the layout through BaseFragment's
 * createLayoutView, and initializeUIComponents finds the grid and fills it. The chapter, subject
 * and test-count fields are held through plain getters and setters and do not feed the grid.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.R;
import com.calsara.learning.adapter.ChapterGridListAdapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.util.LearningUtil;

import java.util.Collections;
import java.util.List;

public class ChapterFragmentGrid extends BaseFragment {

	private String chapterName;
	private String subjectName;
	private int subjectId;
	private int testCount;
	private int testTakenCount;
	private int chapterId;
	private GridView gvChapterList;
	private ViewPager viewPager;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.createLayoutView(R.layout.fragment_chapter_grid, inflater, container);
		return view;
	}
	
	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
		// Any exception while loading, sorting or binding is printed and swallowed, so the
		// fragment still shows its layout, just with a grid that may have no adapter.
		try {
			gvChapterList = (GridView) view.findViewById(R.id.gvChapterList);
			
			List<Subject> subjects = LearningUtil.getStudentSubjects(getActivity() );
			// Collections.sort reorders the returned list in place; if that list were unmodifiable
			// the sort would throw UnsupportedOperationException, which the catch below absorbs.
			Collections.sort(subjects, LearningUtil.getSubjectsComparator());
			
			ChapterGridListAdapter chapterGridListAdapter = new ChapterGridListAdapter(getActivity(), subjects);
			gvChapterList.setAdapter(chapterGridListAdapter);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapName) {
		this.chapterName = chapName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subName) {
		this.subjectName = subName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subId) {
		this.subjectId = subId;
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int tstCnt) {
		this.testCount = tstCnt;
	}

	public int getTestTakenCount() {
		return testTakenCount;
	}

	public void setTestTakenCount(int tstTakenCnt) {
		this.testTakenCount = tstTakenCnt;
	}
	
	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapId) {
		this.chapterId = chapId;
	}

	/**
	 * No JSON actions are handled here and no title is set, so both overrides do nothing.
	 */
	@Override
	public void renderUI(String json, String action) {}

	@Override
	public void setTitle() {}
}
