/*
 * Creates the widget implementation for a WidgetName through one static switch, passing each the
 * context, auth token, action and fragment. Names with no case, such as INTERACTIVE_BOARD_POST,
 * produce null, so callers must handle that result. The constructor only creates an empty map;
 * getWidget is static and needs no instance.
 */
package com.calsara.learning.widgets;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class WidgetFactory {
	
	private Map<WidgetName, Widget> widgetMap;
	public WidgetFactory() {
		widgetMap = new HashMap<>();
	}
	
	/**
	 * Each call builds a new widget; nothing is cached between calls.
	 */
	public static Widget getWidget(Context context, WidgetName wn, String authToken, WidgetAction act, BaseFragment fragment) {
		Widget widget = null;
		switch(wn) {
		case SUBJECT_ANALYSIS:
                // The subject-analysis widget also registers the fragment as its chapter-change
                // listener, so the fragment passed for this name must implement
                // NewSubjectAnalysisWidget.OnChapterChange or the cast throws ClassCastException.
                widget = new NewSubjectAnalysisWidget(context, authToken, act, fragment);
                ((NewSubjectAnalysisWidget)widget).setOnChapterChange((NewSubjectAnalysisWidget.OnChapterChange)fragment);
                return widget;
		case MYPAL_LIVE:
			widget = new MyPalLiveWidget(context, authToken, act, fragment);
			return widget;
		case TITBITS:
			widget = new TitbitsWidget(context, authToken, act, fragment);
			return widget;
		case INTERACTIVE_BOARD:
			widget = new InteractiveBoardWidget(context, authToken, act, fragment);
			return widget;
		case WARMUP_SESSION:
			widget = new WarmUpSessionWidget(context, authToken, act, fragment);
			return widget;
		case QUICK_QUESTION:
			widget = new QuickQuestionWidget(context, authToken, act, fragment);
			return widget;
		case USER_CHAPTER_MARKERS:
			widget = new UserChapterMarkersWidget(context, authToken, act, fragment);
			return widget;
		case DEVICE_REGISTRATION:
			widget = new RegisterDeviceWidget(context, authToken, act, fragment);
			return widget;
		case TESTS_LIST:
			widget = new TestsListWidget(context, authToken, act, fragment);
			return widget;
		case GROUP_TESTS_LIST:
			widget = new GroupTestsWidget(context, authToken, act, fragment);
			return widget;
		case ASSESSMENT_SCORES:
			widget = new AssessmentScoresWidget(context, authToken, act, fragment);
			return widget;
		case VIDEOS:
			widget = new VideosWidget(context, authToken, act, fragment);
			return widget;
		case MASTERCLASSES:
			widget = new MasterClassesWidget(context, authToken, act, fragment);
			return widget;
		case ASK_PAL:
			widget = new AskPalWidget(context, authToken, act, fragment);
			return widget;
		case MICRO_LEARNING:
			widget = new MicroLearningWidget(context, authToken, act, fragment);
			return widget;
		case CHAPTERCONCEPTS:
			widget = new ChapterConceptsWidget(context, authToken, act, fragment);
			return widget;
		case GAME:
			widget = new GameWidget(context, authToken, act, fragment);
			return widget;
		case CLASSROOM_QUESTIONS:
			// The two classroom widgets also receive the WidgetName itself, unlike the other
			// cases.
			widget = new ClassroomQuestionWidget(context, wn, authToken, act, fragment);
			return widget;
		case CLASSROOM_CASE_STUDIES:
			widget = new ClassroomCaseStudiesWidget(context, wn, authToken, act, fragment);
			return widget;
		
		default:
			return null;
		
		}
	}
}
