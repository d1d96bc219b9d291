/*
 * Plays a video passed under the "video" extra, either straight away or, when an "eventId" extra
 * is present, as a timed live event. For an event, the fetched event times decide among a
 * not-started error, a finished error and the in-window path. Inside the window it either fetches
 * the event's test and counts down to the test start, or counts down to the event end; then it
 * loads the video and marks attendance. The concepts, event and test responses all come back
 * through one broadcast receiver, and both the concepts and the event are requested again on every
 * onStart. When the countdown ends the video stops, and a dialog returns the test id or a
 * user-test id to the caller via setResult.
 */
package com.calsara.learning.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.recievers.BaseBroadCastReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.UserSubjectsHolder;
import com.calsara.learning.util.WebViewUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerActivity extends AppCompatActivity {

    private WebView webview;
    private TextView conceptsTV;
    private VideoModel video;
    private TextView videoName;
    private TextView videoDesc;
    private TextView errView;
    private BaseBroadCastReceiver receiver;
    private Toolbar toolbar;
    private ImageView videoUrlIV;
    private TextView remainingTimeForTestTV;
    /**
     * Null or empty means a plain video with no event timing, test or attendance.
     */
    private String eventId;
    /**
     * Set only once the GET_EVENT reply arrives. The solve-test click and startTimer both read it,
     * so they depend on that reply having arrived first.
     */
    private EventsModel event;
    /**
     * At most one countdown runs at a time: startTimer cancels the previous timer before replacing
     * it, and onStop cancels it.
     */
    private CountDownTimer timer;
    /**
     * Non-null only after a GET_TEST reply. It decides whether the countdown text is updated and
     * what the end-of-event dialog offers.
     */
    private TestModel test;
    private TextView solveTestTV;
    private View errLayout;
    private ViewGroup testLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated, so the subject cache is
        // reloaded before the title lookup below needs it.
        if(savedInstanceState != null) {
            UserSubjectsHolder.getInstance().load(this);
        }

        setContentView(R.layout.activity_videoplayer);

        webview = (WebView) findViewById(R.id.videoView);
        videoName = (TextView) findViewById(R.id.videoName);
        conceptsTV = (TextView) findViewById(R.id.concepts);
        videoDesc = (TextView) findViewById(R.id.videodesc);
        errView = (TextView) findViewById(R.id.eventErr);
        errLayout = (View) findViewById(R.id.errLayout);
        videoUrlIV = (ImageView) findViewById(R.id.video_url);
        remainingTimeForTestTV = findViewById(R.id.remainingTimeForTest);
        solveTestTV = findViewById(R.id.solveTest);
        testLayout = findViewById(R.id.testLayout);

        video = (VideoModel) getIntent().getSerializableExtra("video");
        eventId = getIntent().getStringExtra("eventId");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_red_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only plain videos load here; event videos wait for startClass once the event window has
        // been checked.
        if(TextUtils.isEmpty(eventId))
            WebViewUtils.startLiveWebview(this, LearningUtil.getYoutubeURL(video.getVideoId()), webview);

        // Example: name "Intro", subject "Physics", chapter ids matching "Kinematics" produce
        // "Intro | Physics | Kinematics | ", trailing separator included. Chapters appear in the
        // subject's chapter order, not the video's id order, and ids not found in the subject are
        // skipped.
        StringBuilder videoTitle = new StringBuilder();
        videoTitle.append(video.getName()).append(" | ");
        if(video.getSubjectId() != null) {
            Subject subject = UserSubjectsHolder.getInstance().getActualSubject(video.getSubjectId());
            if(subject != null) {
                videoTitle.append(subject.getName()).append(" | ");
                if(video.getChapterIds() != null && video.getChapterIds().size() > 0) {
                    for (Chapter chapter : subject.getChapters()) {
                        if (video.getChapterIds().contains(chapter.getId())) {
                            videoTitle.append(chapter.getName()).append(" | ");
                        }
                    }
                }
            }
        }

        videoName.setText(videoTitle.toString());

        if(TextUtils.isEmpty(video.getDescription()))
            LearningUtil.hideViews(videoDesc);
        else
            videoDesc.setText(video.getDescription());

        // The click uses event.getTestId(), so it assumes the event reply has arrived. testLayout
        // is only made visible once an event with a test id has been parsed.
        solveTestTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestClient testClient = new TestClient(VideoPlayerActivity.this);
                testClient.getUserTestId(event.getTestId(), getUserTestSuccessCallback(), true);
            }
        });

        // Logged in every onCreate, including recreations, with the video id as extra detail.
        Map<String, String> moreInfo = new HashMap<>();
        moreInfo.put("videoId", video.getId());
        UserActivityLogger.log(this, Action.VIDEO_VIEW, video.getSubjectId(), video.getChapterIds(), moreInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (receiver == null) {
            receiver = new DataReceiver(this);
            // Registered with the application context for the three reply actions before any of
            // the requests below are sent.
            LearningUtil.registerReceiver(getApplicationContext(), receiver,CallbackAction.GET_CONCEPTS.name(),
                                           CallbackAction.GET_EVENT.name(), CallbackAction.GET_TEST.name());
        }

        // Both requests run on every start, so coming back to the screen re-evaluates the event
        // window and restarts the countdown.
        getConcepts();
        getEvent();
    }

    private void getConcepts() {
        // No request is made when the video lists no concept ids, so the concepts view keeps its
        // layout text.
        if(video.getConceptIds() != null && video.getConceptIds().size() > 0) {
            ContentClient contentClient = new ContentClient(this);
            contentClient.fetchConcepts(video.getConceptIds(), new DefaultCallback(this, CallbackAction.GET_CONCEPTS));
        }
    }

    private void getEvent() {
        // Only event videos fetch event details; for plain videos no GET_EVENT reply ever arrives.
        if(!TextUtils.isEmpty(eventId)) {
            new LiveClient(this). getEvent(eventId, new DefaultCallback(this, CallbackAction.GET_EVENT));
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(receiver != null) {
            LearningUtil.unregisterReceiver(this, receiver);
            receiver = null;
        }
        // Cancelling here stops onFinish from firing while the screen is stopped; the next onStart
        // fetches the event again, and that reply can start a new countdown.
        if(timer != null)
            timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        if(webview != null){
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * A null or empty list leaves the view untouched. Example: concepts "A" and "B" become
     * "Concepts\nA | B | ".
     */
    private void parseAndSetConcepts(String jsonString) {
        List<ChapterConceptModel> chapterConceptModels = JsonUtils.fromJson(jsonString, new TypeToken<List<ChapterConceptModel>>(){}.getType());
        if(chapterConceptModels != null && chapterConceptModels.size() > 0) {
            StringBuilder conceptBuilder = new StringBuilder();
            conceptBuilder.append("Concepts").append("\n");
            for(ChapterConceptModel conceptModel : chapterConceptModels) {
                conceptBuilder.append(conceptModel.getName()).append(" | ");
            }
            conceptsTV.setText(conceptBuilder.toString());
        }
    }

    /**
     * The test's start time is an absolute time. startTimer refuses it if that time is already
     * before the event's current time, and then the error is shown instead of the class.
     */
    private void parseTestResponse(String jsonString) {
        test = JsonUtils.fromJson(jsonString, new TypeToken<TestModel>(){}.getType());
        //If the test starts within the event timings then start the timer and the class, otherwise show the error.
        if(startTimer(test.getStartTimeMillis())) {
            startClass();
        } else {
           showVideoError(R.string.event_time_over_test_started_text);
        }
    }

    /**
     * All comparisons use the current time carried in the event reply, not the device clock.
     */
    private void parseEventResponse(String jsonString) {
        event = JsonUtils.fromJson(jsonString, new TypeToken<EventsModel>(){}.getType());

        // The solve-test area is shown whenever the event has a test, whatever the event window
        // turns out to be.
        if(event.getTestId() != null)
            LearningUtil.showViews(testLayout);

        //Event has not started yet.
        if(event.getFromDateInMillis() > event.getCurrentTime()) {
            // Before the event starts, the solve-test link is hidden as well as the video.
            LearningUtil.hideViews(solveTestTV);
            showVideoError(R.string.event_video_not_ready);
        } else if(event.getToDateInMillis() < event.getCurrentTime()) {
            showVideoError(R.string.event_time_over_text);
        } else {
            //Event within time range: fetch the test if any, otherwise start the timer and the class.
            if(event.getTestId() != null) {
                // Timer and class start are postponed until the GET_TEST reply reaches
                // parseTestResponse.
                LiveClient liveClient = new LiveClient(this);
                liveClient.getTest(event.getId(), event.getTestId(), new DefaultCallback(this, CallbackAction.GET_TEST));
            }
            else {
                // -1 asks startTimer to count down to the event end, and it always succeeds for
                // that value.
                startTimer(-1);
                startClass();
            }
        }
    }

    /**
     * Swaps the video area for the error panel, showing the message text and the video thumbnail
     * loaded by Glide.
     */
    private void showVideoError(int errMsg) {
        LearningUtil.showViews(errLayout);
        LearningUtil.hideViews(webview);
        errView.setText(getString(errMsg));
        Glide.with(this).load(video.getThumbnailUrl()).into(videoUrlIV);
    }

    /**
     * Returns false without starting anything when a given target time is already past. Otherwise
     * it counts down to that time, or, for -1, to the event end. Example: current 1,000,000 and
     * end 4,600,000 give a 3,600,000 ms (one hour) countdown; a test start of 1,300,000 gives
     * 300,000 ms instead.
     */
    private boolean startTimer(long durationMillis) {

        // -1 means run the timer until the end of the event.
        if(durationMillis != -1 && durationMillis < event.getCurrentTime())
            return false;

        long duration = event.getToDateInMillis() - event.getCurrentTime();
        if(durationMillis != -1 ) {
            duration = durationMillis - event.getCurrentTime();
            if (duration < -1) {
                showVideoError(R.string.event_time_over_test_started_text);
                return false;
            }
        }

        // The remaining-time view is shown even without a test, but onTick only writes text into
        // it when a test exists.
        LearningUtil.showViews(remainingTimeForTestTV);
        if(timer != null)
            timer.cancel();
        // Ticks every second; onFinish fires when the duration runs out.
        timer = new EventTimer(this, duration);
        timer.start();
        return true;
    }

    private void startClass() {
        WebViewUtils.startLiveWebview(this, LearningUtil.getYoutubeURL(video.getVideoId()), webview);
        LiveClient liveClient = new LiveClient(this);
        // Attendance is sent for the event id with no callback, so its result is not handled here.
        liveClient.markAttendance(eventId, null);
    }

    private void showEventFinishedDialog(Context context) {

        String dialogText = getString(R.string.event_time_over_text);
        // With a test the dialog leads on to the test; otherwise it only reports that the event is
        // over and the OK button goes back.
        if(test != null) {
            dialogText = getString(R.string.test_after_event_text);
        }

        LearningUtil.showDialog(context, dialogText, R.string.btnOk, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(test != null) {
                    navigateToTest(-1);
                } else {
                    onBackPressed();
                }
            }
        }, null);
    }

    /**
     * -1 selects the "testId" extra (the test model's id); any other value is sent as "utId". The
     * intent goes back to the caller as RESULT_OK, and then the activity finishes.
     */
    private void navigateToTest(int userTest) {
        Intent intent = new Intent();
        if(userTest != -1)
            intent.putExtra("utId", userTest);
        else
            intent.putExtra("testId", test.getId());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * The response body must be a plain decimal integer, the user-test id, or parseInt throws.
     * Navigation is posted to the UI thread because it finishes the activity.
     */
    private Get.SuccessCallback getUserTestSuccessCallback() {
        return new Get.SuccessCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int userTest = Integer.parseInt(new String(response));
                        navigateToTest(userTest);
                    }
                });
            }
        };
    }


    private void initializeActionBar() {
        if (toolbar != null) {
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Routes each registered reply action to its parser; the response body arrives as the "data"
     * string extra.
     */
    class DataReceiver extends BaseBroadCastReceiver {

        public DataReceiver(Context context) {
            super(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            String actionStr = intent.getAction();
            // valueOf throws for any name that is not a CallbackAction constant; only the three
            // handled names are registered.
            CallbackAction action = CallbackAction.valueOf(actionStr);
            switch (action) {
                case GET_CONCEPTS:
                    parseAndSetConcepts(data);
                    break;

                case GET_EVENT:
                     parseEventResponse(data);
                     break;

                case GET_TEST:
                    parseTestResponse(data);
                    break;

            }
        }
    }

    class EventTimer extends CountDownTimer {

        private Context context;

        EventTimer(Context context, long millisInFuture) {
            super(millisInFuture, 1000);
            this.context = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Without a test the countdown still runs, to the event end, but shows no text.
            if(test == null) return;
            long seconds =  millisUntilFinished / 1000;
            long minutes = seconds / 60;
            // "%1$2s" pads to two characters with spaces, which are then turned into zeros.
            // Example: 3,725,000 ms gives 3725 s and 62 min, shown as "01 : 02 : 05". More than 99
            // hours shows extra digits.
            String sec = String.format("%1$2s", seconds % 60).replace(" ", "0");
            String min = String.format("%1$2s", minutes % 60).replace(" ", "0");
            String hrs = String.format("%1$2s", minutes / 60).replace(" ", "0");
            StringBuilder timerText = new StringBuilder();
            timerText.append(hrs).append(" : ").append(min).append(" : ").append(sec);

            remainingTimeForTestTV.setText(getString(R.string.time_left_for_test, timerText.toString()));
        }

        //When the timer finishes, stop the video and show the event finished dialog.
        @Override
        public void onFinish() {
            // Calls a stopVideo() function in the loaded page, then pauses the WebView as a
            // further stop.
            webview.loadUrl("javascript:stopVideo()");
            webview.onPause();
            showEventFinishedDialog(context);
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads the subject cache on restore; onCreate has already done the same when the bundle
        // was non-null.
        UserSubjectsHolder.getInstance().load(this);
    }

}
