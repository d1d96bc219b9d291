/*
 * Runs a test session in a fragment: it requests the user test from the server, shows its
 * questions in a pager with a page-number strip and a filterable number pad, and lets the user
 * save, submit or cancel. Server replies come through a registered receiver into renderUI, which
 * passes the parsed detail to renderUserTest; that method decides read-only mode, starts the
 * overall countdown and the per-question stopwatch, and seeds the timing map. Each page change
 * stores the seconds spent on the question being left and loads those of the next one, keyed by
 * the actual question id held in currentQNum. Save and submit collect the pager adapter's answer
 * map into one request whose reply UpdateUserTestCallback handles, and onStop saves any editable
 * test that was not submitted or cancelled.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.adapter.PageNoPagerAdapter;
import com.calsara.learning.adapter.QuestionNumPadAdapter;
import com.calsara.learning.adapter.UserTestPagerAdapter;
import com.calsara.learning.adapter.common.PageNoRecyclerReviewAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.AssessmentUserTestClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.db.dao.SQLLiteUserTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestGroupDAO;
import com.calsara.learning.db.dao.SQLUserTestModelDAO;
import com.calsara.learning.db.dao.UserTestDAO;
import com.calsara.learning.db.dao.UserTestGroupDAO;
import com.calsara.learning.db.dao.UserTestModelDAO;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ClassSubject;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.Test;
import com.calsara.learning.model.TestDetailModel;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.model.UserTestDetail;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestMetrics;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResult;
import com.calsara.learning.model.UserTestResultModel;
import com.calsara.learning.model.UserTestSubmit;
import com.calsara.learning.recievers.UserTestReceiver;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.AppIntro;
import com.calsara.learning.util.AssessmentUserSubjectsHolder;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserTestFragment extends BaseFragment implements HomePageActivity.OnHomeIndicatorPressed, QuestionFragmentNew.OnAnswered, QuestionNumPadAdapter.OnNumPadItemClick {

	/**
	 * Despite the name, this holds the actual question id of the page on screen (getActualQId),
	 * not a page index; QuestionTimer uses it as the key when storing and loading seconds.
	 */
	protected int currentQNum = 0;

	/**
	 * Set from the question list size in renderUserTest; the submit button and the not-answered
	 * count in the submit dialog both depend on it.
	 */
	protected int totalNumQuestions = 0;

	/**
	 * Taken from the fetched test and kept across recreation through onSaveInstanceState.
	 */
	private int testId = 0;

	protected Context context;

	protected TextView btnSubmitInfo;
	
	protected Button btnSave;

	protected Button btnSubmit;

	private Button btnCancel;

	protected Button btnViewResult;
	
	protected TextView btnLetsWarmUp;
	
	protected View prev;

	protected View next;

	protected LinearLayout timerLayout;

	protected LinearLayout queTimerLayout;

	private TextView timerText;

	protected TextView questionTimerText;

	private TextView chapterNameText;

	protected TextView subjectNameText;
	
	protected TextView testSection;
	
	/** The view pager. */
	protected ViewPager viewPager;

	/**
	 * Server path of this user test; its last path segment is parsed by getUserTestId, so it must
	 * end in a numeric id.
	 */
	private String userTestUrl;

	/**
	 * Each DAO is built in onCreateView only when still null, so a value set before that call is
	 * kept; onDetach clears this one so the next onCreateView builds it again.
	 */
	protected UserTestDAO userTestDAO;

	protected UserTestGroupDAO userTestGroupDAO = null;
	protected UserTestModelDAO userTestModelDAO = null;

	protected int userTestGroupId = -1;
	protected int testGroupId = -1;

	protected RecyclerView rvPageNo;

	/**
	 * Maps a question id to the id of the user test that owns it; splitAnswersOfGroupTest uses it
	 * to route each answer of a group test to its own user test.
	 */
	protected SparseIntArray questionUserTestMap = new SparseIntArray();
	protected SparseIntArray actualQuestionUserTestMap = new SparseIntArray();


	// Save test flags
	protected boolean isSubmitted;
	/**
	 * readOnly starts as true for an empty question list and is then replaced by
	 * LearningUtil.isTestForReadOnly; it also becomes true when no test time is left, and it
	 * blocks autosave, the number pad and the cancel dialog.
	 */
	protected boolean isShowAnswers;
	protected boolean readOnly;
	protected boolean online;
	protected boolean isGroupTest;
	protected boolean isPracticeGradedTest;
	protected UserTestGroupModel userTestGroup;
	protected List<UserTestModel> linkedUserTestModels;
	private AlertDialog dialogGetB2CUserCollegeDetail;
	/**
	 * True when the fragment is rebuilt from a saved state; the reload-icon intro is then not
	 * shown again.
	 */
	protected boolean savedInstanceStateAvailable = false;
	private boolean isTestFromMyPalLearning;

	protected List<Question> questionList;

	private PageNoPagerAdapter pageNoPagerAdapter;

	private UserTestPagerAdapter userTestPagerAdapter;

	protected CountDownTimer countDownTimer;

	protected QuestionTimer questionTimer;
	
	private boolean isFromSQLiteDB;
	
	protected int avgTimePerQuestion;
	
	protected int totalTimeTaken;
	
	/**
	 * Seconds spent per question, keyed by actual question id, for a single test; seeded with
	 * zeros when editable or filled from server metrics when read only.
	 */
	protected SparseIntArray timings;

	protected Map<Integer, Integer> assessmentTimings;
	
	/**
	 * For group tests: user test id mapped to a map of question id to seconds.
	 */
	protected Map<Integer, Map<Integer, Integer>> assessmentGroupTestTimings;
	
	protected CountDownTimer groupTestAnswerSubmitter;
	
	private TextView errorTV;

	/**
	 * Set once the user confirms cancelling, so onStop does not save the test afterwards.
	 */
	private boolean isCancelled;

	// -------------------- Test Submission --------------------

	/** User Test submit. **/
	private CountDownTimer userTestAnswerSubmitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Recorded before anything else so initializeUIComponents can skip the reload-icon intro
		// on recreation.
		savedInstanceStateAvailable = savedInstanceState == null? false: true;
		// The saved state is read before the arguments, so when arguments exist their testURL
		// overrides the restored userTestUrl.
		readSavedInstanceState(savedInstanceState);
		
		Bundle bundle = getArguments();

		if (bundle != null) {
			userTestUrl = bundle.getString("testURL");
			isFromSQLiteDB = bundle.getBoolean("FROM_DB");
			isTestFromMyPalLearning = bundle.getBoolean("FROM_KYPAL_LEARNING");
		}

		// Two of these actions, FETCH_UT and the college-detail submission, are handled as tags in
		// renderUI.
		String[] actions = new String[] { "FETCH_UT", "CANCEL_UT", CallbackAction.SUBMIT_COLLEGE_DETAIL_B2C.name() };
		registerReceiver(new UserTestReceiver(this, context), actions);
		
		View mainView = createLayoutView(R.layout.fragment_usertest_new, inflater, container);
		
		if(userTestDAO == null) {
			userTestDAO = new SQLLiteUserTestDAO(context);
		}
		
		if(userTestGroupDAO == null) {
			userTestGroupDAO = new SQLLiteUserTestGroupDAO(context);
		}
		
		if(userTestModelDAO == null) {
			userTestModelDAO = new SQLUserTestModelDAO(context);
		}
		
		// Runs only after the layout and DAOs exist, because the reply ends in renderUserTest,
		// which fills the pager and other views.
		getUserTestData();

		return mainView;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these identifiers and flags survive recreation; the question list, answers and
		// timers are rebuilt by fetching the test again.
		outState.putBoolean("isPracticeGradedTest", isPracticeGradedTest);
		outState.putBoolean("online", online);		
		outState.putInt("userTestGroupId", userTestGroupId);
		outState.putInt("testId", testId);
		outState.putInt("testGroupId", testGroupId);
		outState.putString("userTestUrl", userTestUrl);
	}
	
	@Override
	public void readSavedInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			super.readSavedInstanceState(savedInstanceState);
			isPracticeGradedTest = savedInstanceState.getBoolean("isPracticeGradedTest");
			online = savedInstanceState.getBoolean("online");
			userTestGroupId = savedInstanceState.getInt("userTestGroupId");
			testGroupId = savedInstanceState.getInt("testGroupId");
			testId = savedInstanceState.getInt("testId");
			userTestUrl = savedInstanceState.getString("userTestUrl");
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Records the test locally with the user's name unless the arguments say it was opened from
	 * the local database; renderUserTest calls it only for an editable test.
	 */
	protected void storeUserTestIfNotExists() {
		if (!isFromSQLiteDB) {
			int userTestId = getUserTestId();
			User user = LearningUtil.getUser(context);
			userTestDAO.persist(userTestId, user.getName());
		}
	}

	protected int getUserTestId() {

		// For a URL ending in "/123" this yields 123; with no slash the index is -1 and the whole
		// string is parsed, and a non-numeric tail throws NumberFormatException.
		int slashLastIndex = userTestUrl.lastIndexOf("/");
		int userTestId = Integer.parseInt(userTestUrl.substring(slashLastIndex + 1));
		return userTestId;
	}

	@Override
	public void onDetach() {
		// Cleared so a later attach rebuilds it with the new context in onCreateView.
		userTestDAO = null;
		super.onDetach();
	}
	
	@Override
	public void setTitle() {
		String title = this.getResources().getString(R.string.test_session_title);
		((Activity) context).setTitle(title);
	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View rootView) {

		// Locate the viewpager
		viewPager = rootView.findViewById(R.id.pager);

		// The pager starts empty; every listener below checks for a null adapter, so taps before
		// renderUserTest sets one do nothing.
		viewPager.setAdapter(null);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				// With 5 pages, position 0 hides prev and shows next, position 4 (4 + 1 >= 5)
				// hides next, and positions 1 to 3 show both.
				if (viewPager.getAdapter() != null) {

					int numPages = viewPager.getAdapter().getCount();

					if (position == 0) {
						hideButtons(prev);
						if (numPages > 1) {
							showButtons(next);
						}
					} else if (position + 1 >= numPages) {
						hideButtons(next);
						showButtons(prev);
					} else {
						showButtons(prev, next);
					}
					// After the buttons are set, the question timer, section text, number-pad
					// state and submit button are updated, then the page strip scrolls to and
					// highlights the same index.
					onPageChange(position);
					rvPageNo.scrollToPosition(position);

					if(rvPageNo.getAdapter() != null) {
						((PageNoRecyclerReviewAdapter) rvPageNo.getAdapter()).highlight(position);
					}
				}
			}

			// This method will be invoked when the current page is scrolled.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Records the last scrolled position in the listener's own field; no other shown
				// code reads it.
				this.position = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			private int position;
		});

		testNameText = rootView.findViewById(R.id.ut_testNameId);
		rvPageNo = rootView.findViewById(R.id.rvPageNo);
		prev = rootView.findViewById(R.id.btnPrev);
		next = rootView.findViewById(R.id.btnNext);
		btnSave = (Button) rootView.findViewById(R.id.btnSave);
		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmitInfo = (TextView) rootView.findViewById(R.id.btnSubmitInfo);
		btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		btnViewResult = (Button) rootView.findViewById(R.id.btnViewResult);
		timerLayout = rootView.findViewById(R.id.timerLayoutId);
		queTimerLayout = rootView.findViewById(R.id.queTimerLayoutId);
		timerText = rootView.findViewById(R.id.timerId);
		questionTimerText = rootView.findViewById(R.id.queTimerId);
		subjectNameText = rootView.findViewById(R.id.ut_chapterNameId);
		questionNumberPadRV = rootView.findViewById(R.id.questionNumberPad);
		imgReloadQuestion = rootView.findViewById(R.id.reloadQuestion);
		testSection = rootView.findViewById(R.id.testSectionTV);
		btnLetsWarmUp = rootView.findViewById(R.id.btnWarmupAgain);
		
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving from page 1 to page 0 hides prev; next is always shown because stepping
				// back can never land on the last page.
				if (viewPager.getAdapter() != null) {
					int currentPage = viewPager.getCurrentItem();
					viewPager.setCurrentItem((currentPage) - 1, true);
					if (currentPage == 1) {
						LearningUtil.hideViews(prev);
					}
					LearningUtil.showViews(next);
					onPageChange(currentPage - 1);
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager.getAdapter() != null) {
					int currentPage = viewPager.getCurrentItem();
					viewPager.setCurrentItem((currentPage) + 1, true);
					// currentPage + 2 is the one-based number of the target page, so with 5 pages
					// a tap on page 3 moves to the last page and hides next.
					if ((currentPage + 2) >= viewPager.getAdapter().getCount()) {
						LearningUtil.hideViews(next);
					}
					LearningUtil.showViews(prev);
					onPageChange(currentPage + 1);
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTest(v.getContext());
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A B2C user without stored college details is asked for them first unless
				// isAssessmentTest returns true; the reply arrives in renderUI, which then opens
				// the submit dialog.
				User user = LearningUtil.getUser(context);
				if (user.getUserDetails().isB2c() && !isAssessmentTest()) {
					if (user.isCollegeDetailExists() == false) {
						BaseCallback baseCallback = new DefaultCallback(context, CallbackAction.SUBMIT_COLLEGE_DETAIL_B2C);
						dialogGetB2CUserCollegeDetail = LearningUtil.showSaveCollegeDetailDialog(v.getContext(), baseCallback);
					} else {
						showSubmitTestDialog(v.getContext());
					}
				} else {
					showSubmitTestDialog(v.getContext());
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTest();
			}
		});

		btnViewResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group tests whose answers may be shown open the group score screen for
				// userTestGroupId; every other case fetches the result of this user test from the
				// server.
				if (isGroupTest && isShowAnswers) {
					UserTestGroupScoreFragment fragment = new UserTestGroupScoreFragment();
					fragment.setUserTestGroupId(userTestGroupId);
					LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, fragment, Tag.UserTestGroupScore);
				} else {
					navigateToResultsActivity(v);
				}
			}
		});
		
		imgReloadQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgReloadQuestion.clearAnimation();

				// Rotates from 30 to 360 degrees around the icon's centre over 3 seconds, once;
				// setFillAfter keeps the final frame, and clearAnimation first drops any earlier
				// run.
				RotateAnimation rotate = new RotateAnimation(30, 360, imgReloadQuestion.getWidth() / 2, imgReloadQuestion.getHeight() / 2);
				rotate.setFillAfter(true);
				rotate.setRepeatCount(0);
				rotate.setDuration(3000);
				imgReloadQuestion.startAnimation(rotate);

				reloadCurrentQuestion();
			}
		});
		
		initializeNumPadComponents(rootView);
		// App Intro ReLoad Question Icon
		if(!savedInstanceStateAvailable) {
			// The intro for the reload icon appears only on a fresh creation, not after a restore.
			initializeAppIntroReloadIcon();
		}
	}
	
	// Num Pad Vars
	private ViewGroup questionNumPadLayout;
	private RecyclerView questionNumberPadRV;
	private ImageView numPadView;
	private ImageView numPadViewBack;
	private TextView testNameText;
	private List<Integer> uqList;
	private SparseArray userSparseArray;
	private View leftSideView;
	private View centerView;
	private View rightSideView;
	
	private View notVisitedTV;
	private View visitedTV;
	private View answeredTV;
	private View allTV;
	
	/**
	 * One entry per question in page order, built by setNumPadStates; the number pad shows this
	 * list or a filtered copy of it.
	 */
	private List<QuestionNumPadAdapter.State> states;
	
	private ImageView imgReloadQuestion;
	
	/**
	 * Neither constant is read in the shown code.
	 */
	enum ButtonType {
		RADIO,
		CHECKBOX
	}
	
	private void initializeNumPadComponents(View rootView) {
		questionNumPadLayout = rootView.findViewById(R.id.questionNumPadLayout);
		numPadView = rootView.findViewById(R.id.btnNumPad);
		numPadViewBack = rootView.findViewById(R.id.btnNumPadBack);
		leftSideView = rootView.findViewById(R.id.leftSide);
		centerView = rootView.findViewById(R.id.centerSide);
		rightSideView = rootView.findViewById(R.id.rightSide);
		
		// State filters: 1 = not visited, 2 = visited, 3 = answered, 4 = all
		notVisitedTV = rootView.findViewById(R.id.notVisited);
		// Each filter button shows only the number-pad entries whose state matches the constant it
		// passes.
		notVisitedTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayNumPadOnlyHavingState(QuestionNumPadAdapter.NOT_VISITED);
			}
		});

		visitedTV = rootView.findViewById(R.id.visited);
		visitedTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayNumPadOnlyHavingState(QuestionNumPadAdapter.VISITED);
			}
		});
		
		answeredTV = rootView.findViewById(R.id.answered);
		answeredTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayNumPadOnlyHavingState(QuestionNumPadAdapter.ANSWERED);
			}
		});
		
		allTV = rootView.findViewById(R.id.allNum);
		allTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayNumPadOnlyHavingState(QuestionNumPadAdapter.ALL);
			}
		});
	}
	
	private void displayNumPadOnlyHavingState(int state) {
		List<QuestionNumPadAdapter.State> numPadStates;
		// ALL reuses the shared list itself, so later state changes show up without rebuilding;
		// other filters build a new list of the matching entries.
		if(state == QuestionNumPadAdapter.ALL) {
			numPadStates = states;
		} else {
			numPadStates = new ArrayList<>();
			
			for (QuestionNumPadAdapter.State _state : states) {
				if(_state.getState() == state) {
					numPadStates.add(_state);
				}
			}
		}
		
		// Requires numPadClickListners to have installed the adapter, which happens only for an
		// editable test.
		QuestionNumPadAdapter adapter = (QuestionNumPadAdapter) questionNumberPadRV.getAdapter();
		adapter.setStates(numPadStates);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Stores the elapsed seconds for the current question through onFinish, then restarts ticking
	 * without calling onStart, so the count goes on from the same value; submitTest calls it so
	 * the last question's time is included.
	 */
	protected void resetQuestionTimer() {
		if (questionTimer != null) {
			questionTimer.cancel();
			questionTimer.onFinish();
			questionTimer.start();
		}
	}
	
	private void onPageChange(int currentPage) {

		// The timer for the page being left is stopped and its seconds are stored under the old
		// currentQNum before currentQNum moves to the new question.
		if (questionTimer != null) {
			questionTimer.cancel();
			questionTimer.onFinish();
		}
		UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
		QuestionFragmentNew currentFragment = (QuestionFragmentNew) pagerAdapter.getFragment(currentPage);
		Question question = currentFragment.getQuestion();
		setSectionText(question.getId());
		// onStart must run after this line so it loads the stored seconds of the new question, not
		// the old one.
		currentQNum = question.getActualQId();

		if (questionTimer != null) {
			questionTimer.onStart();
			questionTimer.start();
			
		} else if(timingLogsAvailable) {
			// A read-only test with server metrics has no running timer, so the recorded seconds
			// for the new question are shown instead.
			questionTimerText.setText(timings.get(currentQNum) + " s");
		}

		if(!readOnly) {
			// Update QuestionNumPad States
			if(states != null && states.size() > 0) {
				// Check if user answered
				UserTestAnswer userTestAnswer = pagerAdapter.getUserTestAnswerMap().get(question.getId());
				// A numerical question counts as answered only when its text is non-empty; others
				// count as soon as any answer object exists for the question id.
				boolean isQuestionAnswered = userTestAnswer != null;
				if(question.isNumerical()) {
					isQuestionAnswered = isQuestionAnswered && !TextUtils.isEmpty(userTestAnswer.getAnswer());
				}

				// Update QuestionNumPad State
				QuestionNumPadAdapter.State currentState = states.get(currentPage);
				// The page just opened becomes answered or visited; an answered entry can drop
				// back to visited here if its answer was removed.
				if(isQuestionAnswered) {
					currentState.markAnswered();
				} else {
					currentState.markVisited();
				}
				if(questionNumberPadRV.getAdapter() != null) {
					questionNumberPadRV.getAdapter().notifyDataSetChanged();
				}
			}
			// The submit button is shown only on the last page; on earlier pages the submit-info
			// text takes its place.
			if ((totalNumQuestions - 1) <= currentPage) {
				LearningUtil.showViews(btnSubmit);
				LearningUtil.hideViews(btnSubmitInfo);
			} else {
				LearningUtil.showViews(btnSubmitInfo);
				LearningUtil.hideViews(btnSubmit);
			}
		}
	}

	protected void navigateToResultsActivity(View v) {
		// Masks the screen before the network call; the USERTEST_RESULT callback receives the URL
		// and the show-answers flag through its extra bundle.
		LearningUtil.broadCastMaskAction(context);

		UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();

		Bundle bundle = new Bundle();
		bundle.putString("url", userTestUrl);
		bundle.putBoolean("sa", pagerAdapter.showAnswers());

		BaseCallback baseCallback = CallbackFactory.getCallback(context, CallbackAction.USERTEST_RESULT);
		baseCallback.setExtraParams(bundle);

		UserTestClient userTestClient = new UserTestClient(context);
		userTestClient.fetchUserTestResult(userTestUrl, baseCallback);
	}

	/**
	 * Starts loading the test; the reply reaches renderUI with the FETCH_UT tag through the
	 * receiver registered in onCreateView.
	 */
	protected void getUserTestData() {
		LearningUtil.broadCastMaskAction(context);
		BaseCallback baseCallback = CallbackFactory.getCallback(context, CallbackAction.GET_USERTEST);
		UserTestClient userTestClient = new UserTestClient(context);
		// REST API Call for user test
		userTestClient.fetchUserTest(userTestUrl, baseCallback);
	}

	protected void submitTest(Context context) {
		// Must run before the metrics so the seconds of the question on screen are stored.
		resetQuestionTimer();
		if (isGroupTest) {
			calculateGroupTestTimingMetrics();
			updateOrSubmitTestGroup(context, Action.SUBMIT);
		} else {
			calculateTimingMetrics();
			// The local record of an unfinished test is removed before the submit request is sent.
			userTestDAO.delete(String.valueOf(getUserTestId()));
			updateOrSubmitTest(context, Action.SUBMIT);
			if(!isPracticeGradedTest) {
				UserTestClient userTestClient = new UserTestClient(getContext());
				// Timing logs go up separately, except for practice graded tests, and their reply
				// is ignored.
				userTestClient.updateTimingLogs(userTestUrl, (ctx, b)->{}, timings);
			}
		}
	}

	/**
	 * Sends the current answers with the SAVE action without ending the test.
	 */
	private void saveTest(Context context) {
		if (isGroupTest) {
			updateOrSubmitTestGroup(context, Action.SAVE);
		} else {
			updateOrSubmitTest(context, Action.SAVE);
		}
	}

	protected void splitAnswersOfGroupTest(UserTestPagerAdapter pagerAdapter,
			Map<Integer, UserTestModel> userTestMap) {
		// Each user test of the group gets an empty answer list first, so every id has a model
		// even when none of its questions were answered.
		for (UserTestModel userTestModel: userTestGroup.getUserTests()) {
			UserTestModel model = new UserTestModel();
			model.setId(userTestModel.getId());
			model.setAnswers(new ArrayList<>());
			userTestMap.put(model.getId(), model);
		}
		SparseArray<UserTestAnswer> userSparseArray = pagerAdapter.getUserTestAnswerMap();
		for (int i = 0; i < userSparseArray.size(); i++) {
			int questionId = userSparseArray.keyAt(i);
			// The owning user test comes from questionUserTestMap, keyed by question id.
			UserTestModel userTestModel = userTestMap.get(questionUserTestMap.get(questionId));
			UserTestAnswer anAnswer = userSparseArray.get(questionId);
			if (anAnswer.getId() > 0) {
				// answered before
				userTestModel.getAnswers().add(new UserTestResultModel(anAnswer));
			} else if (anAnswer.getId() <= 0) {
				// A new answer is sent only if it has text or at least one selected option, so
				// cleared answers are left out.
				if (!TextUtils.isEmpty(anAnswer.getAnswer())
						|| (anAnswer.getOptions() != null && anAnswer.getOptions().size() > 0)) {
					// marked answers
					userTestModel.getAnswers().add(new UserTestResultModel(anAnswer));
				}
			}
		}
	}

	/**
	 * Used by manual save, submit and onStop; it does nothing while the pager has no adapter.
	 */
	protected void updateOrSubmitTest(Context context, Action action) {
		userTestPagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
		if (userTestPagerAdapter != null) {
			userSparseArray = userTestPagerAdapter.getUserTestAnswerMap();

			List<UserTestAnswer> userTestAnswerList = new ArrayList<UserTestAnswer>();
			// SparseArray keys are ascending, so answers are sent in question-id order.
			for (int i = 0; i < userSparseArray.size(); i++) {
				int key = userSparseArray.keyAt(i);
				UserTestAnswer answer = (UserTestAnswer) userSparseArray.get(key);
				userTestAnswerList.add(answer);
			}
			uqList = userTestPagerAdapter.getUnknownQsnList();
			UserTestSubmit userTestSubmit = new UserTestSubmit();
			userTestSubmit.setUnknownQuestions(uqList);
			userTestSubmit.setQsnAnswers(userTestAnswerList);

			// The mask stays on until UpdateUserTestCallback removes it when the reply arrives.
			LearningUtil.broadCastMaskAction(context);
			UpdateUserTestCallback updateUserTestCallback = new UpdateUserTestCallback(action);
			new UserTestClient(context).saveOrSubmit(userTestUrl, userTestSubmit, updateUserTestCallback, action);
		}
	}

	/**
	 * Questions neither answered nor marked unknown; for 10 questions with 6 answers and 1 unknown
	 * this returns 3.
	 */
	protected int noOfNotAnsweredQuestions() {
		userTestPagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
		userSparseArray = userTestPagerAdapter.getUserTestAnswerMap();
		uqList = userTestPagerAdapter.getUnknownQsnList();
		return totalNumQuestions - (userSparseArray.size() + uqList.size());
	}

	/** User Test submit. **/
	class UserTestAnswerSubmitter extends CountDownTimer {
		/**
		 * Runs for the remaining test minutes and ticks at an interval that
		 * LearningUtil.getRandomNumberInRange picks between 3 and 6 minutes in milliseconds; each
		 * tick calls postTestAnswers.
		 */
		UserTestAnswerSubmitter(int minutes) {
			super(minutes * 60 * 1000, LearningUtil.getRandomNumberInRange(3 * 60 * 1000, 6 * 60 * 1000));
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// postTestAnswers has an empty body in this class, so these ticks send nothing unless
			// it is overridden.
			postTestAnswers();
		}
		
		public void onStart() {
			
		}
	};

	/**
	 * Same schedule as UserTestAnswerSubmitter, but each tick posts the answers of every user test
	 * in the group.
	 */
	class GroupTestAnswerSubmitter extends CountDownTimer {
		GroupTestAnswerSubmitter(int minutes) {
			super(minutes * 60 * 1000, LearningUtil.getRandomNumberInRange(3 * 60 * 1000, 6 * 60 * 1000));
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			postGroupTestAnswers();
		}
		
		public void onStart() {
			
		}
	};

	private boolean isRegistrationTest;

	public boolean isRegistrationTest() {
		return isRegistrationTest;
	}

	public void setRegistrationTest(boolean isRegistrationTest) {
		this.isRegistrationTest = isRegistrationTest;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hides the activity's floating button, logo and notification icon and shows the test
		// header while the test is visible; onStop reverses each change.
		View view = getActivity().findViewById(R.id.fab);
		ImageView logo = (ImageView) getActivity().findViewById(R.id.brandId);
		TextView testHeaderId = (TextView) getActivity().findViewById(R.id.testHeaderId);
		View notificationIconLayout = getActivity().findViewById(R.id.notificationIconLayout);
		
		LearningUtil.showViews(testHeaderId);
		LearningUtil.hideViews(view, logo, notificationIconLayout);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		getActivity().findViewById(R.id.content_frame).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
	}

	@Override
	public void onStop() {
		super.onStop();
		View view = getActivity().findViewById(R.id.fab);
		ImageView logo = (ImageView) getActivity().findViewById(R.id.brandId);
		TextView testHeaderId = (TextView) getActivity().findViewById(R.id.testHeaderId);
		View notificationIconLayout = getActivity().findViewById(R.id.notificationIconLayout);
		LearningUtil.hideViews(testHeaderId);
		LearningUtil.showViews(view, logo, notificationIconLayout);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.n_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		getActivity().findViewById(R.id.content_frame).setBackgroundColor(getActivity().getResources().getColor(R.color.new_background));
		
		// Save Q on stop if test is not for read only and not submitted
		if(isGroupTest) {
			// Leaving the screen saves an editable group test that was not submitted and also
			// posts its answers per user test.
			if(!readOnly && !isSubmitted) {
				updateOrSubmitTestGroup(context, Action.SAVE);
				postGroupTestAnswers();
			}
		} else {
			// A single test is also skipped when cancelled or opened with the FROM_KYPAL_LEARNING
			// argument.
			if(!readOnly && !isSubmitted && !isCancelled && !isTestFromMyPalLearning) {
				updateOrSubmitTest(context, Action.SAVE);
				postTestAnswers();
			}
		}
	}

	@Override
	public void clearComponents() {
		btnSave = null;
		btnSubmit = null;
		btnCancel = null;
		btnViewResult = null;
		viewPager = null;
		prev = null;
		next = null;
		timerLayout = null;
		queTimerLayout = null;
		chapterNameText = null;
		
		// Timers are cancelled before being dropped so none of their callbacks touch views that
		// have just been cleared.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (questionTimer != null) {
			questionTimer.cancel();
			questionTimer = null;
		}
		if(groupTestAnswerSubmitter != null) {
			groupTestAnswerSubmitter.cancel();
			groupTestAnswerSubmitter = null;
		}
		if (userTestAnswerSubmitter != null) {
			userTestAnswerSubmitter.cancel();
			userTestAnswerSubmitter = null;
		}
		
		timings = null;
		rvPageNo = null;
		dialogGetB2CUserCollegeDetail = null;
		super.clearComponents();
	}

	@Override
	public void renderUI(String responseValue, String tag) {
		if ("FETCH_UT".equals(tag)) {
			// successful response from the server
			UserTestDetail userTestDetail = JsonUtils.fromJson(responseValue, UserTestDetail.class);
			// The message appears when the test is read only, solutions may not be shown and its
			// status is not UNFINISHED; the test still renders after it.
			if (LearningUtil.isTestForReadOnly(userTestDetail) && !LearningUtil.isShowSolutions(userTestDetail) && userTestDetail.getStatus() != Status.UNFINISHED.getStatus()) {
				LearningUtil.showMessageDialog(context, context.getString(R.string.test_solution_available_msg));
			}
			renderUserTest(userTestDetail);
		} else if (CallbackAction.SUBMIT_COLLEGE_DETAIL_B2C.name().equals(tag)) {
			// The stored user is flagged as having college details, so the next submit tap goes
			// straight to the submit dialog, which opens here right away.
			dialogGetB2CUserCollegeDetail.cancel();
			User user = LearningUtil.getUser(context);
			user.setCollegeDetailExists(true);
			String jsonUser = JsonUtils.toJson(user, User.class);
			LearningUtil.storePreference(getActivity(), "com.learning.calsara.UserPrefrences", "user_details", jsonUser);
			showSubmitTestDialog(context);
		}
	}

	/**
	 * Needs the views from initializeUIComponents; all setup beyond the empty-test dialog runs
	 * only when the test has questions.
	 */
	protected void renderUserTest(UserTestDetail userTestDetail) {
		FragmentActivity fragmentActivity = (FragmentActivity) context;
		UserTestPagerAdapter userTestAdapter = new UserTestPagerAdapter(userTestDetail, fragmentActivity.getSupportFragmentManager());
		userTestAdapter.setOnAnsweredListener(this);

		Test test = userTestDetail.getTest();

		questionList = test.getQuestions();
		// An empty test is read only and only shows a dialog that navigates back.
		readOnly = questionList.isEmpty();

		if (readOnly) {
			showEmptyTestErrorDialog(context);
		} else {
			totalNumQuestions = questionList.size();
			currentQNum = test.getQuestions().get(0).getActualQId();
			testId = test.getId();
			// The pager is given its adapter before the page strip and number pad are built, since
			// their listeners read it.
			viewPager.setAdapter(userTestAdapter);
			OnPageClickListenerImpl onPageClickListenerImpl = new OnPageClickListenerImpl();
			PageNoRecyclerReviewAdapter adapter = new PageNoRecyclerReviewAdapter(context, questionList.size());
			adapter.setOnPageClickListener(onPageClickListenerImpl);
			rvPageNo.setAdapter(adapter);

			List<UserTestAnswer> answers = userTestDetail.getAnswers();

			// Ids of questions that already have saved answers; their page markers and number-pad
			// entries start as answered.
			Set<Integer> answeredQs = new HashSet<>();
			if(answers != null) {
				for (UserTestAnswer answer: answers) {
					answeredQs.add(answer.getQuestionId());
				}
				for (int i = 0; i < questionList.size(); i++) {
					Question aQuestion = questionList.get(i);
					if (answeredQs.contains(aQuestion.getId())) {
						adapter.markPageAsSelected(i, true);
					}
				}
			}

			setNumPadStates(questionList, adapter, answeredQs);

			testNameText.setText(test.getName());
			// Replaces the empty-list value with the server's read-only decision.
			readOnly = LearningUtil.isTestForReadOnly(userTestDetail);

			hideButtons(prev);

			// With a single question the last page is already on screen, so submit is shown at
			// once and next is hidden.
			if (questionList.size() == 1) {
				if (readOnly) {
					showButtons(btnViewResult, btnLetsWarmUp);
				} else {
					showButtons(btnSave, btnSubmit);
				}
				hideButtons(next);
			} else {
				if (readOnly) {
					// A finished multi-page test shows the result and warm-up buttons only after
					// evaluation; UNFINISHED only reports that time ran out.
					if (userTestDetail.getStatus() == Status.EVALUATED.getStatus() || userTestDetail.getStatus() == Status.ASSESSMENT_EVALUATED.getStatus()) {
						showButtons(btnViewResult, btnLetsWarmUp);
					} else if (userTestDetail.getStatus() == Status.UNFINISHED.getStatus()) {
						LearningUtil.showMessageDialog(context, getString(R.string.test_time_over));
					}
				} else {
					hideButtons(btnSubmit);
					showButtons(btnSave, btnSubmitInfo);
				}
			}

			if (!readOnly && test.getDuration() > 0) {
				Date testEndTime = getTestEndTime(userTestDetail);
				// Minutes between the server time in the detail and the test's end time; 0 or less
				// makes the test read only and hides save and submit.
				int minutes = LearningUtil.diffBetweenInMins(userTestDetail.getTime(), testEndTime);
				if (minutes > 0) {
					timerLayout.setVisibility(View.VISIBLE);
					// The overall countdown and the periodic answer submitter both run for the
					// same number of minutes.
					countDownTimer = new TestTimer(minutes);
					countDownTimer.start();
					userTestAnswerSubmitter = new UserTestAnswerSubmitter(minutes);
					userTestAnswerSubmitter.start();
				} else {
					readOnly = true;
					hideButtons(btnSave, btnSubmit, btnSubmitInfo);
				}
			}

			if (!readOnly) {
				storeUserTestIfNotExists();
			}

			// readOnly is read again here because the timer check above can set it.
			if (!readOnly) {
				timings = new SparseIntArray();
				setTestTimings(userTestDetail, questionList);
				queTimerLayout.setVisibility(View.VISIBLE);
				// The stopwatch for the first question starts at 0 here; onStart is not called for
				// it.
				UserTestFragment.this.questionTimer = new QuestionTimer();
				UserTestFragment.this.questionTimer.start();
			} else {
				if(userTestDetail.getMetrics() != null) {
					timingLogsAvailable = true;
					queTimerLayout.setVisibility(View.VISIBLE);
					timings = new SparseIntArray();
					// Read-only tests show recorded seconds from the server metrics, keyed by
					// question id.
					for (UserTestMetrics metrics: userTestDetail.getMetrics()) {
						timings.put(metrics.getQuestionId(), metrics.getTimeSpent());
					}
					questionTimerText.setText(timings.get(currentQNum) + " s");
				}
			}

			if (isPracticeGradedTest) {
				// Practice graded tests take the subject name from the shared assessment holder
				// and leave the text unchanged when it is unknown; other tests fall back to the
				// first chapter name when the subject is not found.
				ClassSubject classSubject = AssessmentUserSubjectsHolder.getInstance().getClassSubject(test.getSubjectId());
				if (classSubject != null) {
					subjectNameText.setText(classSubject.getSubject().getName());
				}
			} else {
				Subject sub = LearningUtil.getSubject(context, test.getSubjectId());
				if(sub == null) {
					subjectNameText.setText(test.getChapterNames().get(0));
				}else {
					subjectNameText.setText(sub.getName());
				}
			}

			numPadClickListners();

			// The warm-up test is built for the first chapter id of the test.
			btnLetsWarmUp.setOnClickListener(v -> {
				Chapter chapter = new Chapter();
				chapter.setId(test.getChapterIds()[0]);
				LearningUtil.createWarmUpTest(context, chapter);
			});
		}
	}

	/**
	 * True only for a read-only test with server metrics; onPageChange then shows recorded seconds
	 * instead of a running count.
	 */
	protected boolean timingLogsAvailable;

	/**
	 * Answers may be shown only after evaluation, either status, and only when the test group
	 * allows displaying them.
	 */
	protected boolean isShowAnswers(UserTestGroupModel userTestGroup) {
		return (userTestGroup.getStatus() == Status.EVALUATED.getStatus() || userTestGroup.getStatus() == Status.ASSESSMENT_EVALUATED.getStatus())
				&& userTestGroup.getTestGroup().getDisplayAnswers();
	}

	/**
	 * Same status rule as isShowAnswers, but gated by the group's show-result flag.
	 */
	protected boolean isShowResult(UserTestGroupModel userTestGroup) {
		return (userTestGroup.getStatus() == Status.EVALUATED.getStatus() || userTestGroup.getStatus() == Status.ASSESSMENT_EVALUATED.getStatus()) && userTestGroup.getTestGroup().getShowResult();
	}

	/**
	 * Fixed to false here, so B2C users are always checked for college details before submitting.
	 */
	protected boolean isAssessmentTest() {
		return false;
	}

	/**
	 * Every question starts at 0 seconds, keyed by actual question id, the same key QuestionTimer
	 * reads through currentQNum.
	 */
	protected void setTestTimings(UserTestDetail test, List<Question> questionsList) {
		for (Question question : questionsList) {
			timings.put(question.getActualQId(), 0);
		}
	}

	/**
	 * Builds one zeroed map per user test, keyed by user test id; assessmentTimings is left
	 * pointing at the map of the last model.
	 */
	protected void setGroupTestTimings(List<UserTestModel> userTestModelList) {
		assessmentGroupTestTimings = new HashMap<>();
		for (UserTestModel model : userTestModelList) {
			assessmentTimings = new HashMap<>();
			for(TestDetailModel detailModel: model.getTest().getDetails()) {
				assessmentTimings.put(detailModel.getQuestion().getId(), 0);
			}
			assessmentGroupTestTimings.put(model.getId(), assessmentTimings);
		}
	}
	
	/**
	 * Entries carry one-based question numbers; the list must not be empty, because the first
	 * entry is read after the loop.
	 */
	protected void setNumPadStates(List<Question> list, PageNoRecyclerReviewAdapter adapter, Set<Integer> answeredQs) {
		states = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Question question = list.get(i);
			// every question starts as not visited (1)
			QuestionNumPadAdapter.State state = new QuestionNumPadAdapter.State(i + 1, QuestionNumPadAdapter.NOT_VISITED);
			// Questions with saved answers start as answered and their page markers are selected.
			if(answeredQs.contains(question.getId())) {
				adapter.markPageAsSelected(i, true);
				state.markAnswered();
			}
			states.add(state);
		}
		QuestionNumPadAdapter.State state = states.get(0);
		// the first question is shown right away, so it counts as visited unless answered (3)
		if(state.getState() != QuestionNumPadAdapter.ANSWERED) {
			// An answered first question keeps its answered state.
			state.markVisited();
		}
	}
	
	/**
	 * The number pad is set up only for an editable test; in read-only mode its button stays
	 * hidden and displayNumPadOnlyHavingState has no adapter to use.
	 */
	protected void numPadClickListners() {
		if (!readOnly) {
		   
			// The grid has 8 columns on a tablet and 5 otherwise.
			int numColumns = LearningUtil.isTablet((Activity) context) ? 8 : 5;
	        GridLayoutManager lm = new GridLayoutManager(context, numColumns);

			QuestionNumPadAdapter adapter = new QuestionNumPadAdapter(context, states);
			questionNumberPadRV.setLayoutManager(lm);
			questionNumberPadRV.setAdapter(adapter);
			adapter.setOnItemClick(this);

			LearningUtil.showViews(numPadView);
			
			// The button toggles the pad; opening always resets the filter to all questions.
			numPadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(questionNumPadLayout.getVisibility() == View.VISIBLE) {
						onNumPadClose();
					} else {
						displayNumPadOnlyHavingState(QuestionNumPadAdapter.ALL);
						onNumPadOpen();
					}
				}
			});

			numPadViewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNumPadClose();
				}
			});
		}
	}
	
	/**
	 * The pad covers the left, centre and right areas and the pad button, and the back button
	 * takes its place; onNumPadClose swaps them back.
	 */
	private void onNumPadOpen() {
		LearningUtil.showViews(questionNumPadLayout, numPadViewBack);
		LearningUtil.hideViews(leftSideView, centerView, rightSideView, numPadView);
	}
	
	private void onNumPadClose() {
		LearningUtil.hideViews(questionNumPadLayout, numPadViewBack);
		LearningUtil.showViews(leftSideView, centerView, rightSideView, numPadView);
	}

	/**
	 * Splits the current answers by user test and sends each non-empty set with no callback; any
	 * exception is logged, not thrown, so autosave and the timer tick go on.
	 */
	private void postGroupTestAnswers() {
		try {
			UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
			Map<Integer, UserTestModel> userTestMap = new LinkedHashMap<>();
			splitAnswersOfGroupTest(pagerAdapter, userTestMap);
			for (Integer userTestId: userTestMap.keySet()) {
				UserTestModel model = userTestMap.get(userTestId);
				if (model != null && model.getAnswers() != null && model.getAnswers().size() != 0) {
					AssessmentUserTestClient userTestClient = new AssessmentUserTestClient(context);
					userTestClient.saveAnswersOfGroupTest(userTestId, model, null);
				}
			}
		} catch (Exception e) {
			Log.e("GRAS", "Error while submitting group answers", e);
		}
	}

	/**
	 * Empty hook called by the answer submitter timer and by onStop for single tests.
	 */
	protected void postTestAnswers() {
	}

	/**
	 * Empty hook for rendering a group test; nothing in the shown code calls it.
	 */
	protected void renderUserTest(UserTestGroupModel userTestGroup, boolean isNew) {
	}

	/**
	 * Empty hook; save, submit and onStop route group tests here.
	 */
	protected void updateOrSubmitTestGroup(Context context, Action action) {
	}

	/**
	 * Sets GONE, so hidden buttons take no layout space.
	 */
	protected void hideButtons(View... views) {
		for(View view: views) {
			view.setVisibility(View.GONE);
		}
	}

	protected void showButtons(View... views) {
		for(View view: views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 *  Asks for confirmation and cancels the user test.
	 *  A read only test just navigates back.
	 */
	public void cancelTest(ResponseCallback responseCallback) {
		// The given callback handles the cancel reply instead of the default CANCEL_USERTEST one.
		if (!readOnly) {
			showCancelTestDialog(context, responseCallback);
		} else{
			((Activity) context).onBackPressed();
		}
	}

	/**
	 *  Asks for confirmation and cancels the user test.
	 *  A read only test just navigates back.
	 */
	public void cancelTest() {
		if (!readOnly) {
			ResponseCallback responseCallback = CallbackFactory.getCallback(context, CallbackAction.CANCEL_USERTEST);
			showCancelTestDialog(context, responseCallback);
		} else{
			((Activity) context).onBackPressed();
		}
	}

	/**
	 * A read-only test also counts as cancelled.
	 */
	public boolean isCancelled(){
		return isCancelled || readOnly;
	}

	private void showCancelTestDialog(Context context, ResponseCallback responseCallback) {
		DialogInterface.OnClickListener postiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming masks the screen, flags the test as cancelled so onStop skips saving,
				// deletes the local record and asks the server to cancel.
				LearningUtil.broadCastMaskAction(context);
				isCancelled = true;
				userTestDAO.delete(String.valueOf(getUserTestId()));
				UserTestClient userTestClient = new UserTestClient(context);
				userTestClient.cancelTest(userTestUrl, responseCallback);
			}
		};
		LearningUtil.showTestDialog(context, getString(R.string.cancel_usertest_dialog_text), R.drawable.n_cancel_round, R.string.btnYes, R.string.btnNo, postiveListener, null);
	}

	protected void showSubmitTestDialog(final Context context) {
		// The plain submission text is used only when every question is answered or marked
		// unknown; otherwise the message includes the count left.
		int noOfNotAnsweredQuestions = noOfNotAnsweredQuestions();
		String strMsg = getString(R.string.test_submission_text);
		if (noOfNotAnsweredQuestions > 0) {
			strMsg = getString(R.string.test_submission_questions_left, noOfNotAnsweredQuestions);
		}
		DialogInterface.OnClickListener postiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitTest(context);
			}
		};

		LearningUtil.showTestDialog(context, strMsg, R.drawable.n_save, R.string.btnYes, R.string.btnNo, postiveListener, null);
	}

	/**
	 * Shown by TestTimer when time runs out; its OK button submits the test with the current
	 * answers.
	 */
	protected void showTestFinishedDialog(final Context context) {
		DialogInterface.OnClickListener postiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitTest(context);
			}
		};
		LearningUtil.showDialog(context, getString(R.string.test_time_over_text), R.string.btnOk, -1, postiveListener, null);
	}

	/**
	 * The OK button goes back to the previous screen because an empty test cannot be taken.
	 */
	private void showEmptyTestErrorDialog(final Context context) {
		DialogInterface.OnClickListener postiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).onBackPressed();
			}
		};
		LearningUtil.showMessageDialog(context, getString(R.string.empty_test_error), R.string.btnOk, -1, postiveListener, null);
	}
	
	/**
	 * Serves both page-number widgets: PageNoFragment pages are one-based, while the recycler
	 * adapter passes zero-based positions.
	 */
	class OnPageClickListenerImpl implements PageNoFragment.OnPageClickListener, PageNoRecyclerReviewAdapter.OnPageClickListener {

		@Override
		public void onPageClick(PageNoFragment page) {
			changePageNumColor(page);
			// Setting the item lets the pager's listener update buttons, timer and highlight.
			viewPager.setCurrentItem(page.getPageNo() - 1);
		}

		@Override
		public void onPageClick(int position) {
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Highlights the tapped page and reverts every other page in pageNoPagerAdapter.
	 */
	private void changePageNumColor(PageNoFragment page) {
		page.highLight();
		int pageNo = page.getPageNo();
		for (int i = 0; i < pageNoPagerAdapter.getCount(); i++) {
			if (pageNo != (i + 1)) {
				PageNoFragment pageFrag = (PageNoFragment) pageNoPagerAdapter.getItem(i);
				pageFrag.revertHighlight();
			}
		}
	}

	protected void calculateTimingMetrics() {
		totalTimeTaken = 0;
		for (int j = 0; j < totalNumQuestions; j++) {
			// Sums the first totalNumQuestions stored timings. This relies on setTestTimings
			// having seeded exactly one entry per question. totalTimeTaken is reset before summing.
			totalTimeTaken += timings.valueAt(j);
		}
		// Integer division: 10, 20 and 31 seconds give a total of 61 and an average of 20;
		// totalNumQuestions is non-zero only for a test that has questions.
		avgTimePerQuestion = totalTimeTaken / totalNumQuestions;
	}
	
	/**
	 * Adds the seconds of every question across all linked user tests, then averages over
	 * totalNumQuestions.
	 */
	private void calculateGroupTestTimingMetrics() {
		totalTimeTaken = 0;
		for (UserTestModel model: linkedUserTestModels) {
			Map<Integer, Integer> timings = assessmentGroupTestTimings.get(model.getId());
			for (TestDetailModel detailModel: model.getTest().getDetails()) {
				totalTimeTaken += timings.get(detailModel.getQuestion().getId());
			}
		}
		avgTimePerQuestion = totalTimeTaken / totalNumQuestions;
	}

	/**
	 * Returns the total and average seconds for one user test; for 3 questions with 40, 50 and 60
	 * seconds it gives {150, 50}.
	 */
	protected int[] getGroupTestTimingMetrics(UserTestModel model) {
		Map<Integer, Integer> timings = assessmentGroupTestTimings.get(model.getId());
		List<TestDetailModel> details = model.getTest().getDetails();
		int totalTimingsTaken = 0;
		for (TestDetailModel detailModel: details) {
			totalTimingsTaken += timings.get(detailModel.getQuestion().getId());
		}
		return new int[] { totalTimingsTaken, totalTimingsTaken / details.size() };
	}

	/**
	 * Handles the reply to both save and submit, with the action given at creation.
	 */
	class UpdateUserTestCallback implements ResponseCallback {

		private Action action;
		
		UpdateUserTestCallback(Action action) {
			this.action = action;
		}

		@Override
		public void processResponse(Context context, Bundle responseData) {
			// The mask set before the request is removed whether the reply is an error or not.
			LearningUtil.broadCastUnMaskAction(context);
			if (responseData.getBoolean("hasError")) {
				LearningUtil.broadCastServerError(context, responseData);
			} else {
				String response = responseData.getString("data");
				UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
				switch (action) {
				case SAVE:
					UserTestSubmit userTestSubmit = JsonUtils.fromJson(response, new TypeToken<UserTestSubmit>(){}.getType());
					List<UserTestAnswer> userTestAnswers = userTestSubmit.getQsnAnswers();
					// The pager's answers are replaced by those the server returned for the save.
					pagerAdapter.reloadAnswerMap(userTestAnswers);
					LearningUtil.sendBroadcastToastMessage(UserTestFragment.this.context, responseData.getInt("respCode"), getString(R.string.question_answers_save));
					break;
				case SUBMIT:
					// Set first so onStop stops saving this test once it is submitted.
					isSubmitted = true;
					// A registration test ends in a LOGIN broadcast carrying the token from the
					// reply, without showing results.
					if (isRegistrationTest) {
						Map<String, String> userMap = JsonUtils.fromJson(response, new TypeToken<Map<String, String>>(){}.getType());
						Intent intent = new Intent();
						intent.setAction("LOGIN");
						Bundle bundle = new Bundle();
						bundle.putString("token", userMap.get("token"));
						bundle.putBoolean("hasError", false);
						intent.putExtras(bundle);
						LearningUtil.sendBroadcast(UserTestFragment.this.context, intent);
					} else {
						UserTestResultFragment fragment = new UserTestResultFragment();

						// An empty reply still opens the result screen, just without result data.
						if (!LearningUtil.isEmpty(response)) {
							UserTestResult userTestResult = JsonUtils.fromJson(response, new TypeToken<UserTestResult>(){}.getType());
							// The timing metrics computed in submitTest are attached to the server
							// result.
							userTestResult.setAvgTimePerQ(avgTimePerQuestion);
							userTestResult.setTotalTime(totalTimeTaken);
							fragment.setUserTestResult(userTestResult);
						}

						fragment.setNewTest(true);
						fragment.setUserTestUrl(userTestUrl);
						fragment.setShowAnswers(pagerAdapter.showAnswers());

						LearningUtil.replaceFragment((FragmentActivity) UserTestFragment.this.context, R.id.main_content, fragment, Tag.UserTestResult);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onHomeIndicatorPressed(Activity activity) {
		activity.onBackPressed();
	}

	@Override
	public void onNumPadItemClick(QuestionNumPadAdapter.State state) {
		onNumPadClose();		
		// Number-pad entries are one-based, so entry 1 opens page 0.
		viewPager.setCurrentItem(state.getQIdx() - 1);
		UserTestPagerAdapter adapter = (UserTestPagerAdapter) viewPager.getAdapter();
		QuestionFragmentNew fragmentNew = (QuestionFragmentNew) adapter.getFragment(state.getQIdx() - 1);
		setSectionText(fragmentNew.getQuestion().getId());
	}
	
	/**
	 * Empty here; called with the question id on every page change and number-pad jump.
	 */
	protected void setSectionText(int questionId) {
		
	}

	@Override
	public void onAnswered(int qIdx, Question question, UserTestAnswer answer) {
		PageNoRecyclerReviewAdapter p = (PageNoRecyclerReviewAdapter) rvPageNo.getAdapter();
		boolean isAnswered = false;
		// A numerical question counts as answered with non-empty text, any other with at least one
		// selected option; qIdx is one-based.
		if(question.isNumerical()) {
			isAnswered = !TextUtils.isEmpty(answer.getAnswer());
		} else {
			if(answer.getOptions() != null && answer.getOptions().size() > 0) {
				isAnswered = true;
			}
		}
		
		p.markPageAsSelected(qIdx - 1, isAnswered);
		// Unlike the page marker, states only exists after renderUserTest, so it is checked first.
		if(states != null && states.size() > 0) {
			if(isAnswered) {
				states.get(qIdx -  1).markAnswered();
			} else  {
				states.get(qIdx -  1).unMarkAnswered();
			}
		}
	}
	
	/**
	 * Counts down the remaining test minutes and refreshes the clock once per second.
	 */
	class TestTimer extends CountDownTimer {
		TestTimer(int minutes) {
			super(minutes * 60 * 1000, 1000);
		}

		@Override
		public void onFinish() {
			timerText.setText("Finished");
			// Time running out opens the dialog whose OK submits the test.
			showTestFinishedDialog(context);
		}

		@Override
		public void onTick(long diff) {
			long seconds = diff / 1000;
			long minutes = seconds / 60;
			seconds = seconds % 60;
			// The fields are not zero-padded: 3725000 ms gives 3725 s, then 62 minutes and 5
			// seconds, shown as "1:2:5".
			String text = (minutes / 60) + ":" + (minutes % 60) + ":" + seconds;
			timerText.setText(text);
		}
	}
	
	/**
	 * A stopwatch for the question on screen: onTick counts seconds, onFinish stores the count
	 * under currentQNum, and onStart loads the stored count for the new currentQNum.
	 */
	class QuestionTimer extends CountDownTimer {

		QuestionTimer() {
			// The 24-hour span only keeps the timer ticking once per second while a question is
			// open. Elapsed time is saved by calling onFinish directly on page change and at submit,
			// not by the span running out.
			super(24 * 60 * 60 * 1000, 1000);
		}

		/**
		 * Seconds counted for the current question; it carries over between questions unless
		 * onStart reloads it.
		 */
		private int time = 0;
		
		@Override
		public void onFinish() {			
			// The target map depends on the test kind: practice graded uses assessmentTimings, a
			// group test uses whichever user test map already holds the question, and any other
			// test uses timings.
			if(isPracticeGradedTest) {
				assessmentTimings.put(currentQNum, time);
			} else if(isGroupTest) {
				for (UserTestModel model: linkedUserTestModels) {
					Map<Integer, Integer> timings = assessmentGroupTestTimings.get(model.getId());
					if(timings != null && timings.containsKey(currentQNum)) {
						timings.put(currentQNum, time);	
					}
				}
			} else {
				timings.put(currentQNum, time);
			}
		}

		@Override
		public void onTick(long arg0) {
			// Adds one second per tick and shows it.
			time = time + 1;
			questionTimerText.setText(time + " s");
		}
		
		public void onStart() {
			if(isPracticeGradedTest) {
				time = assessmentTimings.get(currentQNum);
			} else if(isGroupTest) {
				for (UserTestModel model: linkedUserTestModels) {
					Map<Integer, Integer> timings = assessmentGroupTestTimings.get(model.getId());
					if(timings != null && timings.containsKey(currentQNum)) {
						time = timings.get(currentQNum);	
					}
				}
			} else {
				// A key missing from the SparseIntArray gives 0.
				time = timings.get(currentQNum);
			}
		}
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public boolean isGroupTest() {
		return isGroupTest;
	}

	public void setGroupTest(boolean isGroupTest) {
		this.isGroupTest = isGroupTest;
	}

	/**
	 * Computes the end time used by renderUserTest to find the minutes left.
	 */
	protected Date getTestEndTime(UserTestDetail userTestDetail) {
		return LearningUtil.getTestEndTime(userTestDetail);
	}

	public int getUserTestGroupId() {
		return userTestGroupId;
	}

	public void setUserTestGroupId(int userTestGroupId) {
		this.userTestGroupId = userTestGroupId;
	}

	public int getTestGroupId() {
		return testGroupId;
	}

	public void setTestGroupId(int testGroupId) {
		this.testGroupId = testGroupId;
	}
	
	public boolean isPracticeGradedTest() {
		return isPracticeGradedTest;
	}

	public void setPracticeGradedTest(boolean isPracticeGradedTest) {
		this.isPracticeGradedTest = isPracticeGradedTest;
	}
	
	private void initializeAppIntroReloadIcon() {
		new AppIntro()
		.activity(getActivity())
		.forView(imgReloadQuestion, getString(R.string.reload_question), getString(R.string.reload_question_desc))
		.start();
	}
	
	/**
	 * Asks the page now on screen to load its question again; it does nothing before the pager has
	 * an adapter.
	 */
	private void reloadCurrentQuestion() {
		if (viewPager.getAdapter() != null) {
			UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
			pagerAdapter.getCurrentFragment().reloadQuestion();
		}
	}
}
