/*
 * Shows a recommendation screen for one chapter. On creation it requests the chapter's recommended
 * concepts. That response comes back through renderUI with its action name and fills a progress
 * bar, a strong-concepts header, a titbits pager, five warm-up test cards, a pie chart weighted
 * toward weaker concepts and a concept reminder list. The same response then starts requests for
 * videos and micro-learning programs, filtered by the comma-joined concept ids, and their
 * responses also return through renderUI. The concept field holds the latest response and every
 * later step reads it, while chapter and subject must be set, or restored from saved state, before
 * onCreateView runs.
 */
package com.calsara.learning.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.TestItemPagerAdapter;
import com.calsara.learning.adapter.TitbitsPagerAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.charts.PieChartBuilder;
import com.calsara.learning.charts.formatters.IntValueFormatter;
import com.calsara.learning.client.MasterClient;
import com.calsara.learning.client.RecommendationsClient;
import com.calsara.learning.client.VideoClient;
import com.calsara.learning.enums.LearningColor;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.feedback.FeedbackManager;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Concept;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.RecommendationConcept;
import com.calsara.learning.model.SpeakerModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.recievers.RecommendationReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RecommendationConceptFragment extends BaseFragment {

	/**
	 * Latest parsed recommendation; it stays null until the first GET_RECOMMENDATION_CONCEPT
	 * response and is then read by the fetch helpers, chart, reminder list, revision click and
	 * warm-up test builder.
	 */
	private RecommendationConcept concept;
	/**
	 * Supplied through setChapter before display, or restored from the saved-state bundle after
	 * recreation; its id keys every request this screen makes.
	 */
	private Chapter chapter;
	private Subject subject;
	private TextView subNameTV;
	private TextView chapterNameTV;
	private TextView pctTV;
	private ProgressBar pgBar;
	private ViewPager titbitsViewPager;
	private TextView strongConceptsHeader;
	private TextView strongConceptsDivider;
	private TextView titbitsHeader;
	private ViewPager warmupsViewPager;
	private ViewGroup conceptReportLayout;
	private ViewGroup conceptsLayout;
	private TextView conceptRevision;
	private ViewGroup videoLayout;
	private RecyclerView videoRV;
	private TextView noVideos;
	private TextView videoHeader;
	private RecyclerView  mlpRV;
	private TextView microLearningTitle;
	private RecyclerView recConceptsRV;
	/**
	 * False when the view is first built and set true once a micro-learning fetch has been issued,
	 * so onResume refetches that list on later resumes.
	 */
	private boolean isRefreshML;
	/**
	 * The pie chart currently attached to conceptReportLayout, kept so the next render can remove
	 * it before adding a new one.
	 */
	private View chartView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Runs first because the logging call below and initializeUIComponents both dereference
		// chapter and subject, which after recreation exist only in the bundle.
		readSavedInstanceState(savedInstanceState);
		View view = getLayoutView();

		// One-time setup runs only when no layout view is held yet: log the visit, register a
		// receiver for the seven actions renderUI handles, and inflate the layout.
		if(view == null) {
			UserActivityLogger.log(getContext(), Action.ASKPAL_VIEW, subject.getId(), Arrays.asList(chapter.getId()));
			if (getReceiver() == null) {
				registerReceiver(new RecommendationReceiver(this, getContext()), CallbackAction.GET_RECOMMENDATION_CONCEPT.name(),
						CallbackAction.GET_VIDEOS.name(), CallbackAction.GET_MICROLEARNING_PROGRAMMS.name(),
						CallbackAction.GET_SPEAKER_DETAIL.name(), CallbackAction.SUBSCRIBE_MICRO_LEARNING.name(),
						CallbackAction.SET_CONCEPT_REMINDER.name(), CallbackAction.CANCEL_CONCEPT_REMINDER.name());
			}
			isRefreshML = false;
			view = createLayoutView(R.layout.fragment_recommendation_concept, inflater, container);
		}

		// Runs on every call, including when an existing view is reused, so the recommendation is
		// always requested again.
		loadRecommendations();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isRefreshML) {
			fetchMicroLearningProgramms();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FeedbackManager.getFeedbackManager().showAskPalFeedback(getContext());
	}


	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
		subNameTV = view.findViewById(R.id.rc_subName);
		chapterNameTV = view.findViewById(R.id.rc_chapterNameId);
		pctTV = view.findViewById(R.id.rc_proPercentage);
		pgBar = view.findViewById(R.id.rc_chaprogressbar);
		strongConceptsHeader = view.findViewById(R.id.rc_strongConceptsHeader);
		strongConceptsDivider = view.findViewById(R.id.rc_strongConceptsDivider);
		titbitsHeader = view.findViewById(R.id.rc_titbitsHeader);
		titbitsViewPager = view.findViewById(R.id.rc_viewPager);
		warmupsViewPager = view.findViewById(R.id.rc_warmups);
		conceptReportLayout = view.findViewById(R.id.conceptReport);
		conceptRevision = view.findViewById(R.id.rc_concpetRevision);
		mlpRV = view.findViewById(R.id.mlpRV);
		microLearningTitle = view.findViewById(R.id.microLearningHeader);
		recConceptsRV = view.findViewById(R.id.recConceptsRV);

		subNameTV.setText(subject.getName());
		chapterNameTV.setText(chapter.getName());
		// Progress is a percentage, so renderProgressBar's rounded score maps directly onto this 0
		// to 100 range.
		pgBar.setMax(100);
		conceptRevision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChapterRCFragment ch = new ChapterRCFragment();
				ch.setChapterId(chapter.getId());
				List<Concept> concepts = concept.getConcepts();
				int[] conceptIds = new int[concepts.size()];
				int i = 0;
				for (Concept conceptId : concepts) {
					conceptIds[i] = conceptId.getId();
					i++;
				}
				ch.setConceptIds(conceptIds);
				ch.setSubjectName(subject.getName());
				ch.setChapterName(chapter.getName());
				LearningUtil.replaceFragment((FragmentActivity) getContext(), R.id.main_content, ch, Tag.ChapterContentRC);
			}
		});
		initializeVideoElements(inflater, view);
	}

	private void initializeVideoElements(LayoutInflater inflater, View view) {

		videoLayout = view.findViewById(R.id.videoLayout);
		// The video widget layout is attached into videoLayout, so the lookups below search inside
		// it rather than the whole fragment view.
		inflater.inflate(R.layout.fragment_widget_videos, videoLayout, true);
		noVideos = videoLayout.findViewById(R.id.no_videos);
		videoRV = videoLayout.findViewById(R.id.videosRV);
		videoHeader = videoLayout.findViewById(R.id.videoHeader);
		noVideos.setText(getString(R.string.no_classroom_videos_text));

		View pb_videos = videoLayout.findViewById(R.id.pb_videos);
		// The widget's own progress bar is hidden here, because loading is signalled through
		// broadCastMaskAction instead.
		LearningUtil.hideViews(pb_videos);
		videoHeader.setText(getString(R.string.recommended_videos_header));

		// setCompoundDrawableTintList exists only from API 23 (M), so older devices keep the
		// default header padding and drawable tint.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			videoHeader.setPadding(24, 0, 0, 0);
			videoHeader.setCompoundDrawableTintList(getContext().getResources().getColorStateList(R.color.white));
		}
	}

	private void loadRecommendations() {
		// Broadcasts the mask action before the request starts; the recommendation result arrives
		// later as GET_RECOMMENDATION_CONCEPT.
		LearningUtil.broadCastMaskAction(getContext());
		BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.GET_RECOMMENDATION_CONCEPT);
		new RecommendationsClient(getContext()).getRecommendationConcept(chapter.getId(), callback);
	}

	public void renderUI(String content, String action) {
		// Maps the action string back to its enum constant; a name outside CallbackAction makes
		// valueOf throw IllegalArgumentException.
		CallbackAction callback = CallbackAction.valueOf(action);

		switch (callback) {
			case GET_RECOMMENDATION_CONCEPT:
				concept = JsonUtils.fromJson(content, new TypeToken<RecommendationConcept>(){}.getType());
				// With no concepts there is nothing to recommend, so a message is shown and the
				// screen backs out without rendering. Every later step that reads
				// concept.getConcepts therefore sees at least one entry.
				if(concept.getConcepts() == null || concept.getConcepts().size() <= 0) {
					LearningUtil.showMessageDialog(getContext(), getString(R.string.ask_pal_popup_more_warmups_text));
					Activity a = getActivity();
					a.onBackPressed();
					break;
				}
				// The render calls need the concept parsed above, and the two fetches build their
				// URLs from its concept ids, so they must come after the assignment.
				renderProgressBar(concept);
				renderStrongConcepts(concept);
				renderTitbits(concept);
				renderTests(concept);
				renderChart(concept);
				setRecConceptsToRV(concept);
				fetchVideos();
				fetchMicroLearningProgramms();
				break;
			case GET_VIDEOS:
				if (content != null) {
					PageResponse<VideoModel> video = JsonUtils.fromJson(content, new TypeToken<PageResponse<VideoModel>>() {
					}.getType());
					// A missing body, a failed parse or zero total pages hides the whole video
					// section instead of showing the empty-state text.
					if (video == null || video.getTotalPages() == 0) {
						LearningUtil.hideViews(videoLayout);
						return;
					}
					LearningUtil.showViews(videoRV);
					LearningUtil.setVideosToAdapter(getContext(), video, videoRV);
				} else {
					  LearningUtil.hideViews(videoLayout);
				  }
				break;
			case GET_MICROLEARNING_PROGRAMMS:
				renderMicroLearningProgramms(content);
				break;
			case GET_SPEAKER_DETAIL:
				renderSpeakerDetail(content);
				break;
			case SUBSCRIBE_MICRO_LEARNING:
				LearningUtil.showMessageDialog(getContext(), getString(R.string.msg_success_subscribe_micro_learning));
				// Reloads the program list after a subscription so the list reflects the new
				// subscription state.
				fetchMicroLearningProgramms();
				break;
			case SET_CONCEPT_REMINDER:
				LearningUtil.showMessageDialog(getContext(), getString(R.string.concept_reminder_set_success_msg));
				// Rebuilds the reminder list from the stored concept so the rows pick up the
				// changed reminder state.
				setRecConceptsToRV(concept);
				break;
			case CANCEL_CONCEPT_REMINDER:
				LearningUtil.showMessageDialog(getContext(), getString(R.string.concept_reminder_remove_success_msg));
				setRecConceptsToRV(concept);
				break;
		}
	}

	private void setRecConceptsToRV(RecommendationConcept concept) {
		// Shows the reminder list only when there are concepts; the last argument to
		// getConceptReminderModels is passed as false.
		if (concept.getConcepts() != null && concept.getConcepts().size() > 0) {
			LearningUtil.showViews(recConceptsRV);
			LearningUtil.getConceptReminderModels(getContext(), concept.getConcepts(), recConceptsRV, false);
		} else {
			LearningUtil.hideViews(recConceptsRV);
		}
	}

	private void renderConcepts(RecommendationConcept concept) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 15 dp and 10 dp to pixels for vertical and horizontal margins; each concept
		// becomes a bold row prefixed by " - ".
		int verticalPadding = (int) LearningUtil.convertDpToPixel(15, getContext());
		int horizontalPadding = (int) LearningUtil.convertDpToPixel(10, getContext());
		lp.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		int conceptNumber = 1;

		List<Concept> conceptsList = concept.getConcepts();
		while(conceptNumber <=  conceptsList.size()){
			String conceptName = String.format(" - %s", conceptsList.get(conceptNumber-1).getName());
			TextView conceptView = new TextView(getContext());
			conceptView.setLayoutParams(lp);
			conceptView.setText(conceptName);
			conceptView.setTextSize(LearningUtil.getDimension(getContext(), R.dimen.normal_text_size_1));
			conceptView.setTypeface(Typeface.DEFAULT_BOLD);
			conceptsLayout.addView(conceptView);
			conceptNumber += 1;
		}
	}

	private void renderStrongConcepts(RecommendationConcept concept) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int verticalPadding = (int) LearningUtil.convertDpToPixel(15, getContext());
		int horizontalPadding = (int) LearningUtil.convertDpToPixel(10, getContext());
		lp.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

		List<Concept> scs = concept.getStrongConcepts();
		// Without strong concepts both the header and its divider are removed from the layout
		// (GONE), not just left empty.
		if(scs == null || scs.size() == 0) {
			this.strongConceptsDivider.setVisibility(View.GONE);
			this.strongConceptsHeader.setVisibility(View.GONE);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(Concept sc : scs) {
			sb.append(sc.getName()).append(", ");
		}
		// Each name is followed by ", ", so the last two characters are dropped: for A and B the
		// builder holds "A, B, " and names becomes "A, B".
		String names = sb.substring(0, sb.length() - 2);
		// The string resource receives the joined names as its format argument, and the result is
		// parsed as HTML.
		strongConceptsHeader.setText(Html.fromHtml(getString(R.string.recommendation_strong_concepts_header, names)));
	}

	private void renderProgressBar(RecommendationConcept concept) {
		// Rounds the overall score to a whole percentage, for example 72.6 becomes 73. That value
		// is shown as "73%" and animated from 0 to 73 over 2000 ms.
		int chapterCompletion = Math.round(concept.getOverallScore());
		pgBar.setProgress(chapterCompletion);
		pctTV.setText(chapterCompletion + "%");
		ObjectAnimator animation = ObjectAnimator.ofInt(pgBar, "progress", 0, chapterCompletion);
		animation.setDuration(2000);
		animation.start();
	}

	private void renderTitbits(RecommendationConcept concept) {

		List<UserTitbits> titbits = concept.getTitbits();
		if(titbits == null || titbits.size() == 0) {
			this.titbitsViewPager.setVisibility(View.GONE);
			this.titbitsHeader.setVisibility(View.GONE);
			return;
		}
		// The titbits list is converted by LearningUtil.convertTitbitsToMap into a list of maps,
		// which is the form TitbitsPagerAdapter takes.
		List<Map<Integer, UserTitbits>> titbitsMap = LearningUtil.convertTitbitsToMap(titbits);
		TitbitsPagerAdapter adapter = new TitbitsPagerAdapter(titbitsMap, getChildFragmentManager());
		titbitsViewPager.setAdapter(adapter);
		// Turning off padding clipping lets pages draw into the pager's padding area.
		titbitsViewPager.setClipToPadding(false);
	}

	private void renderTests(RecommendationConcept concept) {
		// Builds the test-name prefix from the first character of each concept name in order. For
		// concepts Force and Motion this gives "ConceptTest_FM_", and the five cards are named
		// "ConceptTest_FM_1" through "ConceptTest_FM_5".
		StringBuilder testPrefixBuilder = new StringBuilder();
		for(Concept c : concept.getConcepts()){
			testPrefixBuilder.append(c.getName().charAt(0));
		}

		String testName = "ConceptTest_" + testPrefixBuilder.toString() + "_";
		List<String> testNames = Arrays.asList(testName + "1", testName + "2", testName + "3", testName + "4", testName + "5");
		// Card clicks go to ItemClickListener, which turns the clicked name into a warm-up test
		// request.
		TestItemPagerAdapter adapter = new TestItemPagerAdapter((Activity) getContext(), testNames, new ItemClickListener(), getChildFragmentManager());
		warmupsViewPager.setAdapter(adapter);
		warmupsViewPager.setClipToPadding(false);
	}

	private void renderChart(RecommendationConcept concept) {
		// The screen can render more than once, because a new recommendation is loaded on each
		// onCreateView. Removing the old chart first keeps only one chart in the report layout.
		if (chartView != null) {
			conceptReportLayout.removeView(chartView);
		}
		chartView = getChart(concept.getConcepts());
		conceptReportLayout.addView(chartView);
	}

	private void renderMicroLearningProgramms(String responseString) {
		if (responseString != null) {
			PageResponse<MasterClassModel> mlPrograms = JsonUtils.fromJson(responseString, new TypeToken<PageResponse<MasterClassModel>>() {}.getType());
			// A null parse or zero total pages hides both the micro-learning title and its list.
			if (mlPrograms == null || mlPrograms.getTotalPages() == 0) {
				LearningUtil.hideViews(microLearningTitle, mlpRV);
				return;
			}
			LearningUtil.showViews(microLearningTitle, mlpRV);
			LearningUtil.setMicroLearningAdapter(getContext(), mlPrograms, mlpRV, false);
		} else {
				LearningUtil.hideViews(microLearningTitle, mlpRV);
		}
	}

	private void renderSpeakerDetail(String responseString) {
		SpeakerModel speakerModel = JsonUtils.fromJson(responseString, new TypeToken<SpeakerModel>() {}.getType());
		SpeakerDescriptionFragment speakerDescriptionFragment = new SpeakerDescriptionFragment();
		speakerDescriptionFragment.setSpeakerModel(speakerModel);
		// Replaces the main content with the speaker's description, built from the parsed speaker
		// model.
		LearningUtil.replaceFragment((FragmentActivity) getContext(), R.id.main_content, speakerDescriptionFragment, Tag.SpeakerDescription);
	}

	@Override
	public void clearComponents() {
		super.clearComponents();
		// Drops references to the inflated views; the remaining view fields are not cleared here.
		subNameTV = null;
		chapterNameTV = null;
		pgBar = null;
		pctTV = null;
		titbitsViewPager = null;
		strongConceptsHeader = null;
		strongConceptsDivider = null;
		titbitsHeader = null;
		warmupsViewPager = null;
		conceptReportLayout = null;
	}

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	private View getChart(List<Concept> conceptsList){
		// Labels follow the concept order, so label i matches slice i produced by
		// getDataAfterWeights.
		List<String> conceptNames = new ArrayList<String>();
		for (Concept concept: conceptsList) {
			conceptNames.add(concept.getName());
		}
		// Finds the highest concept score. Collections.max needs a non-empty list, which renderUI
		// ensures before renderChart is called.
		float maxScore = Collections.max(conceptsList, new Comparator<Concept>() {
			@Override
			public int compare(Concept concept1, Concept concept2) {
				return Float.compare(concept1.getScore(), concept2.getScore());
			}
		}).getScore();
		// When every score is zero, a maximum of 1 keeps the slice values non-zero, so each
		// concept gets 100 and the slices are equal.
		if(maxScore == 0) maxScore = 1;
		List<Integer> conceptDataList = getDataAfterWeights(conceptsList, maxScore);
		PieChartBuilder builder = new PieChartBuilder(getContext());
		// Slice text and legends are off and the value text size is tiny, so only the colored
		// ring, with a 60 percent hole, carries the information. The three colors are passed as
		// one array.
		builder.setSliceTextEnabled(false)
				.setCenterTextSizeDp(30)
				.setData(conceptDataList)
				.setLabels(conceptNames)
				.setCustomChartDescription(null)
				.setSetLegends(false)
				.setDataTextSize(0.00000001f)
				.setValueFormatter(new IntValueFormatter())
				.setHoleEnabledForPie(true)
				.setHoleRadiusForPie(60f)
				.setColors(new int[]{LearningColor.NEW_BLUE.getColor(),
						LearningColor.NEW_PEACH_1.getColor(),
						LearningColor.NEW_PEACH_2.getColor()});
		return builder.buildChart();
	}

	// Weaker concepts (lower score) get larger slices
	private List<Integer> getDataAfterWeights(List<Concept> conceptsList, float maxScore) {
		// Each slice is 100 × maxScore / score, truncated to int. With maxScore 80, a score of 80
		// gives 100, a score of 40 gives 200, and a score of 0 is treated as 1, giving 8000.
		List<Integer> conceptDataList = new ArrayList<>();
		float score;
		for (Concept concept : conceptsList) {
			score = concept.getScore();
			if (score == 0) {
				conceptDataList.add((int)(1 * 100 * maxScore));
			} else {
				conceptDataList.add((int)((1 * 100 * maxScore) / score));
			}
		}
		return conceptDataList;
	}

	class ItemClickListener implements TestItemFragment.TestItemClickListener {

		@Override
		public void onClick(String name) {
			// The name is one of the five generated card names from renderTests.
			createWarmUpTest(name);
		}
	}

	private void createWarmUpTest(String name){
		FragmentActivity activity = (FragmentActivity) getContext();

		int chapterId = chapter.getId();
		// The warm-up covers only this chapter and all its recommended concepts.
		List<Integer> chapterIds = new ArrayList<>(1);
		chapterIds.add(chapterId);

		List<Integer> conceptIds = new ArrayList<>();

		for(Concept c : this.concept.getConcepts()){
			conceptIds.add(c.getId());
		}

		TestRequest request = new TestRequest();
		request.setName(name);
		request.setChapterIds(chapterIds);
		request.setConceptIds(conceptIds);
		// Requests a published WARMUP test with answers displayed, both flags given as 1.
		request.setTypeId(TestType.WARMUP.getType());
		request.setDisplayAnswers(1);
		request.setIsPublish(1);
		LearningUtil.createUserTest(activity, request);
	}

	private void fetchVideos() {
		LearningUtil.broadCastMaskAction(getContext());
		// Requests the first page of up to 40 videos for the concepts; with ids 3 and 7 the URL
		// ends in "&co=3,7".
		String url = "/videos?pageNo=1&pageSize=40" + "&co=" + getConceptIds();
		new VideoClient(getContext()).getVideos(url, new DefaultCallback(getContext(), CallbackAction.GET_VIDEOS));
	}


	private void fetchMicroLearningProgramms() {
		LearningUtil.broadCastMaskAction(getContext());

		String conceptIds = getConceptIds();

		// Requests up to 20 MICROLEARNING master classes for the same concept ids. The flag is set
		// here so any later onResume repeats this fetch.
		String url = "/masterclasses?pageNo=1&pageSize=20&et=MICROLEARNING" + "&co=" + conceptIds;
		isRefreshML = true;
		new MasterClient(getContext()).getRecommendedMicroLearningProgramms(url, new DefaultCallback(getContext(), CallbackAction.GET_MICROLEARNING_PROGRAMMS));
	}

	private String getConceptIds() {
		List<Concept> conceptsList = concept.getConcepts();
		StringBuilder conceptsBuilder = new StringBuilder();
		for (Concept conceptReq : conceptsList) {
			conceptsBuilder.append(conceptReq.getId());
			conceptsBuilder.append(",");
		}
		// Drops the trailing comma: ids 3 and 7 build "3,7," and return "3,7". This needs at least
		// one concept, which renderUI checks before any fetch.
		conceptsBuilder.deleteCharAt(conceptsBuilder.length() - 1);
		return conceptsBuilder.toString();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only chapter and subject are saved; the recommendation itself is fetched again after
		// recreation.
		outState.putSerializable("chapter", chapter);
		outState.putSerializable("subject", subject);
	}

	public void readSavedInstanceState(Bundle savedInstanceState) {
		super.readSavedInstanceState(savedInstanceState);
		if(savedInstanceState != null) {
			chapter = (Chapter) savedInstanceState.getSerializable("chapter");
			subject = (Subject) savedInstanceState.getSerializable("subject");
		}
	}

	@Override
	public void setTitle() {

	}
}
