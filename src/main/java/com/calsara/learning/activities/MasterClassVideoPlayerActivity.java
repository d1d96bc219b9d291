/*
 * Shows one master class passed in the "masterClassModel" extra, with an embedded video, its name,
 * description, presenter, schedule, price label, notes and concepts, plus one button whose tag
 * holds the next subscribe action. onCreate fills the views and picks the button state, and
 * onStart registers DataReceiver and asks for the concepts. A tap sends a subscribe or unsubscribe
 * request through MasterClient. The outcome comes back as a broadcast that DataReceiver turns into
 * button text, tag and colours and an updated subscriber model on mc. The mc field is the state
 * shared by the click path and the receiver.
 */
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

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.HttpClientResponseHandler;
import com.calsara.learning.client.MasterClient;
import com.calsara.learning.enums.EventsStatus;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.model.MasterClassSubscriberModel;
import com.calsara.learning.recievers.BaseBroadCastReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.MasterAction;
import com.calsara.learning.util.WebViewUtils;

import java.text.SimpleDateFormat;
import java.util.Map;

public class MasterClassVideoPlayerActivity extends AppCompatActivity {

    /**
     * Hosts the embedded video; onPause, onResume and onDestroy pass the lifecycle on to it.
     */
    private WebView webview;
    /**
     * Read once from the intent; setSubscriberModel changes its subscriber model in place after a
     * successful subscribe.
     */
    private MasterClassModel mc;
    private TextView videoName;
    private TextView conceptsTV;
    private TextView tvSpeakerName;
    private TextView videoDesc;
    private TextView mcStartDate;
    private TextView mcStartTime;
    private TextView mcEndTime;
    private TextView freeOrPaidId;
    private Button btnSubscribeUnsubscribe;
    /**
     * Exists only between onStart and onStop, so results that arrive while the activity is stopped
     * do not reach this screen.
     */
    private BaseBroadCastReceiver receiver;
    private LinearLayout notesLayout;
    private RecyclerView mcNotesRV;
    private Context context;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_class_video_player);

        //WebView
        webview = findViewById(R.id.videoView);
        videoName = findViewById(R.id.videoName);
        conceptsTV = findViewById(R.id.concepts);
        tvSpeakerName = findViewById(R.id.tvSpeakerName);
        videoDesc = findViewById(R.id.videodesc);
        mcStartDate = findViewById(R.id.mcStartDate);
        mcStartTime = findViewById(R.id.mcStartTime);
        mcEndTime = findViewById(R.id.mcEndTime);
        freeOrPaidId = findViewById(R.id.freeOrPaidId);
        btnSubscribeUnsubscribe = findViewById(R.id.btnSubscribeUnsubscribe);
        notesLayout = findViewById(R.id.notesLayout);
        mcNotesRV = findViewById(R.id.recyclerView);
        context = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The extra must be present, since every later step reads mc without a null check.
        MasterClassModel mcParam =
                (MasterClassModel) getIntent().getSerializableExtra("masterClassModel");

        this.mc = mcParam;

        // The YouTube page is loaded only for classes with a video; otherwise the WebView stays
        // empty.
        if (mc.getVideo() != null) {
            String youtubeURL = LearningUtil.getYoutubeURL(mc.getVideo().getVideoId());
            WebViewUtils.startLiveWebview(context, youtubeURL, webview);
        }
        videoName.setText(mc.getName());

        if (TextUtils.isEmpty(mc.getDescription())) {
            LearningUtil.hideViews(videoDesc);
        } else {
            videoDesc.setText(mc.getDescription());
        }
        tvSpeakerName.setText(mc.getPresenter());

        // Both formats use the device's default locale and time zone; the date shows a two-digit
        // day, abbreviated month name and four-digit year, and the times use a 12-hour clock with
        // an AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aaa");
        String mcStartDateStr = simpleDateFormat.format(mc.getFromDate());
        String mcStartTimeStr = formatter.format(mc.getFromDate());
        String mcEndTimeStr = formatter.format(mc.getToDate());
        mcStartDate.setText(mcStartDateStr);
        mcStartTime.setText(mcStartTimeStr);
        mcEndTime.setText(mcEndTimeStr);

        if (mc.getFree()) freeOrPaidId.setText(getString(R.string.free_text));
        else freeOrPaidId.setText(getString(R.string.paid_text));


        // Made visible first, so each branch below only has to hide it or set its label, tag and
        // colours.
        btnSubscribeUnsubscribe.setVisibility(View.VISIBLE);


        // Checked in this order: a cancelled class shows a disabled label with no tag. Before the
        // subscription cutoff, a full class hides the button from users with no subscriber model,
        // a subscribed user gets Unsubscribe, and anyone else gets Subscribe; after the cutoff the
        // button is hidden. For example, with 50 of 50 places taken, a user whose model exists but
        // is not subscribed still sees Subscribe.
        if (EventsStatus.getStatusEnum(mc.getStatus()) == EventsStatus.CLASS_CANCELLED) {
            btnSubscribeUnsubscribe.setText(getString(R.string.canceled));
            btnSubscribeUnsubscribe.setEnabled(false);
            LearningUtil.changeColor(context, btnSubscribeUnsubscribe, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
        } else if (mc.getCurrentTime() < mc.getSubCutoffDateInMillis()) {
            if (mc.getCurrentSubscribers() >= mc.getMaxSubscribers() && mc.getSubscriberModel() == null) {
                btnSubscribeUnsubscribe.setVisibility(View.GONE);
            } else if (mc.getSubscriberModel() != null && mc.getSubscriberModel().getSubscribed()) {
                btnSubscribeUnsubscribe.setText(getString(R.string.unsubscribe));
                // The tag records the action the next tap performs, and the click listener hands
                // it to subscribeUnsubscribeMasterClass.
                btnSubscribeUnsubscribe.setTag(MasterAction.UNSUBSCRIBE);
                LearningUtil.changeColor(context, btnSubscribeUnsubscribe, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
            } else {
                btnSubscribeUnsubscribe.setText(getString(R.string.subscribe));
                btnSubscribeUnsubscribe.setTag(MasterAction.SUBSCRIBE);
                LearningUtil.changeColor(context, btnSubscribeUnsubscribe, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
            }
        } else {
            btnSubscribeUnsubscribe.setVisibility(View.GONE);
        }
        btnSubscribeUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeUnsubscribeMasterClass(context, v.getTag());
            }
        });

        if (mc.getNotes() != null) {
            notesLayout.setVisibility(View.VISIBLE);
            LearningUtil.setNotes(this, mc.getNotes(), mcNotesRV);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before getConcepts is requested so its result has a listener; DataReceiver
        // maps each action string back with CallbackAction.valueOf, and concepts are fetched again
        // on every start.
        if (receiver == null) {
            receiver = new DataReceiver(this);
            LearningUtil.registerReceiver(getApplicationContext(), receiver,
                    CallbackAction.GET_CONCEPTS.name(),
                    CallbackAction.SUBSCRIBE_MASTER_CLASS.name(),
                    CallbackAction.UNSUBSCRIBE_MASTER_CLASS.name());

        }
        LearningUtil.getConcepts(this, this.mc);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver != null) {
            LearningUtil.unregisterReceiver(this, receiver);
            receiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity so the page's extra processing stops while
        // the activity is not in the foreground.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy; the WebView must not be used after this.
        if (webview != null)
            webview.destroy();
        super.onDestroy();

    }


    /**
     * Subscribing starts at once, while unsubscribing waits for Yes in a confirm dialog. Either
     * way the button is disabled and a mask broadcast is sent before the request; DataReceiver
     * re-enables the button and sends the unmask broadcast when the matching result arrives.
     */
    private void subscribeUnsubscribeMasterClass(Context context, Object tag) {
        MasterAction action = (MasterAction) tag;
        switch (action) {
            case SUBSCRIBE:
                btnSubscribeUnsubscribe.setEnabled(false);
                LearningUtil.broadCastMaskAction(context);
                subscribeMasterClass(context);
                break;
            case UNSUBSCRIBE:
                LearningUtil.showConfirmDialog(context,
                        context.getResources().getString(R.string.btnSubmit_confirmUnsubscribe),
                        R.string.btnYes, R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnSubscribeUnsubscribe.setEnabled(false);
                                LearningUtil.broadCastMaskAction(context);
                                unsubscribeMasterClass(context);
                            }
                        }, null);
                break;
        }
    }

    //MasterClass API call
    private void subscribeMasterClass(Context context) {
        // The DefaultCallback tagged SUBSCRIBE_MASTER_CLASS links the reply to the DataReceiver
        // case of the same name.
        MasterClient masterClient = new MasterClient(context);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context,
                new DefaultCallback(context, CallbackAction.SUBSCRIBE_MASTER_CLASS));
        masterClient.subscribeMasterClass(mc.getId(), responseHandler);

    }

    private void unsubscribeMasterClass(Context context) {
        MasterClient masterClient = new MasterClient(context);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context,
                new DefaultCallback(context, CallbackAction.UNSUBSCRIBE_MASTER_CLASS));
        // Needs a subscriber model with an id; the Unsubscribe tag is only set when one exists,
        // either from the intent or from setSubscriberModel after a subscribe.
        masterClient.unsubscribeMasterClass(mc.getId(), mc.getSubscriberModel().getId(), responseHandler);
    }

    /**
     * A first subscription creates a model marked subscribed and linked to this class; if one
     * already exists only its id is replaced, and its subscribed flag is left as it was.
     */
    private void setSubscriberModel(String id) {
        if (mc.getSubscriberModel() == null) {
            MasterClassSubscriberModel masterClassSubscriberModel = new MasterClassSubscriberModel();
            masterClassSubscriberModel.setSubscribed(true);
            masterClassSubscriberModel.setId(id);
            masterClassSubscriberModel.setMasterClassId(mc.getId());
            mc.setSubscriberModel(masterClassSubscriberModel);
        } else {
            mc.getSubscriberModel().setId(id);
        }
    }


    /**
     * Updates the screen from result broadcasts; each intent's action is a CallbackAction name and
     * its "data" extra holds the response text.
     */
    class DataReceiver extends BaseBroadCastReceiver {

        public DataReceiver(Context context) {
            super(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            String act = intent.getAction();
            CallbackAction action = CallbackAction.valueOf(act);

            switch (action) {
                case GET_CONCEPTS:
                    // The concepts text is built from the header string and the raw data by
                    // LearningUtil.getConcepts.
                    conceptsTV.setText(LearningUtil.getConcepts(context.getString(R.string.concepts_header_text), data));
                    break;
                case SUBSCRIBE_MASTER_CLASS:
                    LearningUtil.showMessageDialog(this.context, this.context.getResources().getString(R.string.msg_success_subscribe_master_class));
                    btnSubscribeUnsubscribe.setText(getString(R.string.unsubscribe));
                    btnSubscribeUnsubscribe.setTag(MasterAction.UNSUBSCRIBE);
                    // The subscribe reply is parsed as a JSON object, and its "id" string becomes
                    // the subscriber model id needed later to unsubscribe.
                    Map<String, Object> response = JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    String id = (String) response.get("id");
                    setSubscriberModel(id);
                    btnSubscribeUnsubscribe.setEnabled(true);
                    LearningUtil.changeColor(context, btnSubscribeUnsubscribe, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
                    LearningUtil.broadCastUnMaskAction(context);
                    break;
                case UNSUBSCRIBE_MASTER_CLASS:
                    // The subscriber model is kept after unsubscribing, so a later subscribe
                    // reaches the else branch of setSubscriberModel and only replaces the id.
                    btnSubscribeUnsubscribe.setText(getString(R.string.subscribe));
                    btnSubscribeUnsubscribe.setTag(MasterAction.SUBSCRIBE);
                    btnSubscribeUnsubscribe.setEnabled(true);
                    LearningUtil.changeColor(context, btnSubscribeUnsubscribe, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
                    LearningUtil.broadCastUnMaskAction(context);
                    break;
            }
        }
    }

}
