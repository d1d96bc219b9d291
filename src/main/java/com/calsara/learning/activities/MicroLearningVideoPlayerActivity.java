package com.calsara.learning.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.HttpClientResponseHandler;
import com.calsara.learning.client.MasterClient;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.recievers.BaseBroadCastReceiver;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.WebViewUtils;

public class MicroLearningVideoPlayerActivity extends AppCompatActivity {

    private WebView webview;
    private TextView conceptsTV;
    private MasterClassModel masterClassModel;
    private TextView videoName;
    private TextView videoDesc;
    /**
     * Non-null only while the activity is started, so the check in onStart never registers a
     * second receiver on top of a live one.
     */
    private BaseBroadCastReceiver receiver;
    private LinearLayout notesLayout;
    private RecyclerView mlNotesRV;
    /**
     * Kept so the anonymous click listeners can reach the activity, since inside them "this" is
     * the listener and not the activity.
     */
    private Context context;
    private Button btnIamInterest;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_learning_video_player);

        webview = (WebView) findViewById(R.id.videoView);
        videoName = (TextView) findViewById(R.id.videoName);
        conceptsTV = (TextView) findViewById(R.id.concepts);
        videoDesc = (TextView) findViewById(R.id.videodesc);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notesLayout = (LinearLayout) findViewById(R.id.notesLayout);
        mlNotesRV = (RecyclerView) findViewById(R.id.mlNotesRV);
        btnIamInterest = (Button) findViewById(R.id.btnIamInterest);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;

        // Callers must supply a MasterClassModel under this key, because every line below
        // dereferences it without a null check.
        masterClassModel = (MasterClassModel) getIntent().getSerializableExtra("micro_learning_video");

        // The video is optional; without one the WebView is left empty, and the rest of the screen
        // still fills in.
        if(masterClassModel.getVideo() != null)
            WebViewUtils.startLiveWebview(this, LearningUtil.getYoutubeURL(masterClassModel.getVideo().getVideoId()), webview);
        videoName.setText(masterClassModel.getName());

        // TextUtils.isEmpty is true for both null and "", so a missing description hides the view
        // instead of showing a blank line.
        if(TextUtils.isEmpty(masterClassModel.getDescription()))
            LearningUtil.hideViews(videoDesc);
        else
            videoDesc.setText(masterClassModel.getDescription());

        // An already-subscribed user gets a grey, disabled button. Only the recolouring is limited
        // to API 23+, because Context.getDrawable(int) and getColor(int) appeared at that level;
        // older devices still get the enabled state changed.
        if(masterClassModel.getSubscriberModel() != null && masterClassModel.getSubscriberModel().getSubscribed()) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                btnIamInterest.setBackground(getDrawable(R.drawable.n_grey_backgrourn_lr));
                btnIamInterest.setTextColor(getColor(R.color.black_trans));
            }
            btnIamInterest.setEnabled(false);
        }
        else {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                btnIamInterest.setBackground(getDrawable(R.drawable.n_orange_background_lr));
                btnIamInterest.setTextColor(getColor(R.color.white));
            }
            btnIamInterest.setEnabled(true);
        }

        // The notes section only becomes visible when the model has a notes object; otherwise it
        // keeps whatever visibility the layout gives it.
        if(masterClassModel.getNotes() != null ) {
            notesLayout.setVisibility(View.VISIBLE);
            LearningUtil.setNotes(this, masterClassModel.getNotes(), mlNotesRV);
        }

        // submit() runs only on the Yes button; the null negative listener makes No simply close
        // the dialog.
        btnIamInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertMsg = getResources().getString(R.string.confirm_interest_text);
                LearningUtil.showConfirmDialog(context, alertMsg, R.string.btnYes, R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                }, null);
            }
        });


    }

    /**
     * Greys out and disables the button before the request goes out, so the user cannot send a
     * second subscription while the first is pending. The request is keyed by the model id, and
     * its response is handled through the SUBSCRIBE_MICRO_LEARNING_ACTIVITY callback, one of the
     * actions the receiver listens for.
     */
    private void submit() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            btnIamInterest.setBackground(getDrawable(R.drawable.n_grey_backgrourn_lr));
            btnIamInterest.setTextColor(getColor(R.color.black_trans));
        }
        btnIamInterest.setEnabled(false);
        MasterClient client = new MasterClient(getApplicationContext());
        BaseCallback callback =  CallbackFactory.getCallback(context, CallbackAction.SUBSCRIBE_MICRO_LEARNING_ACTIVITY);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(getApplicationContext(), callback);
        client.subscribeMasterClass(masterClassModel.getId(), httpClientResponseHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before getConcepts below so the concepts reply has a receiver to land
        // on.
        if (receiver == null) {
            receiver = new DataReceiver(this);
            LearningUtil.registerReceiver(getApplicationContext(), receiver,CallbackAction.GET_CONCEPTS.name(),
                    CallbackAction.SUBSCRIBE_MICRO_LEARNING_ACTIVITY.name());
        }
        // Runs on every start, so concepts are fetched again each time the screen comes back to
        // the foreground.
        LearningUtil.getConcepts(this, masterClassModel);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Clearing the field lets the next onStart register a fresh receiver.
        if(receiver != null) {
            LearningUtil.unregisterReceiver(this, receiver);
            receiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView stops playback and page timers while the screen is hidden.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if(webview != null){
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so it can update this activity's views directly.
     */
    class DataReceiver extends BaseBroadCastReceiver {

        public DataReceiver(Context context) {
            super(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            String actionStr = intent.getAction();
            // valueOf throws for any action name that is not a CallbackAction constant. The
            // receiver is only registered for the two names handled below.
            CallbackAction action = CallbackAction.valueOf(actionStr);
            switch (action) {
                case GET_CONCEPTS:
                    // Formats the raw response with the localized header and puts the result into
                    // the concepts view.
                    conceptsTV.setText(LearningUtil.getConcepts(context.getString(R.string.concepts_header_text), data));
                    break;

                case SUBSCRIBE_MICRO_LEARNING_ACTIVITY:
                    LearningUtil.showMessageDialog(this.context, getResources().getString(R.string.msg_success_subscribe_micro_learning));
                    break;
            }
        }
    }

}
