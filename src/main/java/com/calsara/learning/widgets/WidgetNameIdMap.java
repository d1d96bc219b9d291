/*
 * Looks up, for each widget name, the view ids of its layout, its progress bar and its error view,
 * from a fixed table filled once when the class loads. Each static getter reads one field of the
 * matching entry.
 */
package com.calsara.learning.widgets;

import com.calsara.learning.R;

import java.util.HashMap;
import java.util.Map;

public class WidgetNameIdMap {
	/**
	 * Holds the three resource ids for one widget; they are set only by the constructor.
	 */
	static class Id {
		private int widgetId;
		private int pbWidgetId;
		private int errViewId;
		
		Id(int wId, int pwId, int evId) {
			this.widgetId = wId;
			this.pbWidgetId = pwId;
			this.errViewId = evId;
		}
	}
	
	/**
	 * Entries are added only in the static block below, so the table is fixed after class loading.
	 */
	private static Map<WidgetName, Id> map = new HashMap<WidgetName, Id>();
	
	static {
	  map.put(WidgetName.SUBJECT_ANALYSIS, new Id(R.id.subAnalsysId, R.id.pb_subAnalsysId, R.id.err_subAnalsysId));
	  map.put(WidgetName.MYPAL_LIVE, new Id(R.id.mypalLiveId, R.id.pb_mypalLiveId, R.id.err_mypalLiveId));
	  map.put(WidgetName.TITBITS, new Id(R.id.titbitsId, R.id.pb_titbitsId, R.id.err_titbitsId));
	  map.put(WidgetName.INTERACTIVE_BOARD, new Id(R.id.interactiveboardId, R.id.pb_interactiveboardId, R.id.err_interactiveboardId));
	  map.put(WidgetName.INTERACTIVE_BOARD_POST, new Id(R.id.interactiveboardPostId, R.id.pb_interactiveboardPostId, R.id.err_interactiveboardPostId));
	  map.put(WidgetName.WARMUP_SESSION, new Id(R.id.warmUpSessionId, R.id.pb_warmUpSessionId, R.id.err_warmUpSessionId));
	  map.put(WidgetName.QUICK_QUESTION, new Id(R.id.q_questionId, R.id.pb_questionId, R.id.err_questionId));
	  map.put(WidgetName.USER_CHAPTER_MARKERS, new Id(R.id.userTextMarkers, R.id.pb_userTextMarkers, R.id.err_userTextMarkers));
	  map.put(WidgetName.TESTS_LIST, new Id(R.id.practiceTestsId, R.id.pb_ptId, R.id.err_ptId));
	  map.put(WidgetName.DEVICE_REGISTRATION, new Id(R.id.registerTestsId, R.id.pb_regDeviceId, R.id.err_regDeviceId));
	  map.put(WidgetName.GROUP_TESTS_LIST, new Id(R.id.groupTestsId, R.id.pb_gtId, R.id.err_gtId));
	  map.put(WidgetName.ASSESSMENT_SCORES, new Id(R.id.assessmentScoresId, R.id.pb_asId, R.id.err_asId));
	  map.put(WidgetName.VIDEOS, new Id(R.id.videosLayout, R.id.pb_videos, R.id.err_videos));
	  map.put(WidgetName.MASTERCLASSES, new Id(R.id.mcId, R.id.pb_mcId, R.id.err_mcId));
	  map.put(WidgetName.ASK_PAL, new Id(R.id.askpalId, R.id.pb_askpalId, R.id.err_askpalId));
	  map.put(WidgetName.MICRO_LEARNING, new Id(R.id.mlId, R.id.pb_mlId, R.id.err_mlId));
	  map.put(WidgetName.CHAPTERCONCEPTS, new Id(R.id.chapterConceptsId, R.id.pb_chapterConceptsId, R.id.err_chapterConceptsId));
	  // Classroom questions and classroom case studies share the same three ids, so both resolve
	  // to the same views.
	  map.put(WidgetName.CLASSROOM_QUESTIONS, new Id(R.id.eqId, R.id.pb_eqId, R.id.err_eqId));
	  map.put(WidgetName.CLASSROOM_CASE_STUDIES, new Id(R.id.eqId, R.id.pb_eqId, R.id.err_eqId));
	}
	
	/**
	 * The name must be one put in the static block; GAME, for one, has no entry, and map.get
	 * returns null for it.
	 */
	public static int getWidgetId(WidgetName wn) {
		return map.get(wn).widgetId;
	}
	
	/**
	 * Same lookup as getWidgetId, returning the progress bar id.
	 */
	public static int getProgressBarId(WidgetName wn) {
		return map.get(wn).pbWidgetId;
	}
	
	public static int getErrViewId(WidgetName wn) {
		return map.get(wn).errViewId;
	}
}
