/*
 * Lists master classes in a RecyclerView and turns the adapter's button and link callbacks into
 * server calls. loadData fetches the page for GET_MASTERCLASSES. _renderWidget then dispatches on
 * widgetAction to draw the list, join a live class, open a speaker page, or refresh after a
 * subscription change. The refresh icon and both subscription outcomes go through refreshWidget,
 * which builds a new GET_MASTERCLASSES handler, so the list is re-fetched rather than edited in
 * place.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.activities.MasterClassVideoPlayerActivity;
import com.calsara.learning.adapter.MasterClassesAdapter;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.MasterClient;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.SpeakerDescriptionFragment;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.SpeakerModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.MasterAction;

import java.lang.reflect.Type;

public class MasterClassesWidget extends AbstractWidget implements MasterClassesAdapter.OnMasterActionListener {
    private TextView noMasterClasses;
    private RecyclerView mcRV;
    private ImageView refreshWidget;

    public MasterClassesWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment baseFragment) {
        super(context, WidgetName.MASTERCLASSES, authToken, widgetAction, baseFragment);
        this.context = context;
        this.authToken = authToken;

        // These views are looked up once from the container and reused by every render, so the
        // container must already contain them when this constructor runs.
        noMasterClasses = (TextView) getContainerView().findViewById(R.id.no_masterClasses);
        mcRV = (RecyclerView)getContainerView().findViewById(R.id.mcRV);
        refreshWidget = (ImageView) getContainerView().findViewById(R.id.refresh_widget);
        refreshWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWidget();
                refreshWidget.clearAnimation();
                // Spins the icon from 30 to 360 degrees around its centre in pixels. Five repeats
                // means six runs of 5000 ms, about 30 s, unless renderMasterClasses clears the
                // animation when it renders a non-null response. The fetch is started before the
                // animation.
                RotateAnimation rotate = new RotateAnimation(30, 360,
                        refreshWidget.getWidth() / 2, refreshWidget.getHeight() / 2);
                rotate.setFillAfter(true);
                rotate.setRepeatCount(5);
                rotate.setDuration(5000);
                refreshWidget.startAnimation(rotate);
            }
        });
    }

    void _renderWidget(String json) {

        switch (widgetAction) {
            case GET_MASTERCLASSES :
                renderMasterClasses(json);
                break;

            case JOIN_MASTER_CLASS :
                // The JSON is passed unparsed to LearningUtil.joinLiveClass together with the
                // widget's fragment.
                LearningUtil.joinLiveClass(context, fragment, json);
                break;
            case GET_SPEAKER_DETAIL:
                Type type = new TypeToken<SpeakerModel>() {
                }.getType();
                SpeakerModel fromJSON = JsonUtils.fromJson(json, type);

                // This local fragment shadows the widget's fragment field for the rest of the
                // switch. The speaker page replaces whatever is in main_content, so context must
                // be a FragmentActivity.
                BaseFragment fragment = new SpeakerDescriptionFragment();
                ((SpeakerDescriptionFragment)fragment).setSpeakerModel(fromJSON);
                LearningUtil.replaceFragment((FragmentActivity)context, R.id.main_content, fragment, com.calsara.learning.enums.Tag.SpeakerDescription);
                break;
            case SUBSCRIBE_MASTER_CLASS:
                LearningUtil.showMessageDialog(context, context.getResources().getString(R.string.msg_success_subscribe_master_class));
                // falls through to refresh the list
            case UNSUBSCRIBE_MASTER_CLASS:
                refreshWidget();
                break;
        }

    }

    /**
     * Only GET_MASTERCLASSES loads anything; for every other action the handler goes unused.
     */
    public void loadData(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        switch (widgetAction) {
            case GET_MASTERCLASSES:
                getMasterClasses(asyncHttpResponseHandler);
                break;
        }
    }

    private void getMasterClasses(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // A new MasterClient is created for each request, and the handler passed in receives the
        // response.
        MasterClient masterClient = new MasterClient(context);
        masterClient.getMasterClasses(asyncHttpResponseHandler);
    }

    void modifyComponentsVisibility(Activity a, int visibility) {

    }

    /**
     * A null json leaves everything as it is, including the spinning icon. Otherwise the spin is
     * stopped first. A null parse result or zero total pages shows the empty label and hides the
     * list, and any exception writes the load error text into err_mcId.
     */
    private void renderMasterClasses(String json) {
        if (json != null) {
            try {
                refreshWidget.clearAnimation();
                Type type = new TypeToken<PageResponse<MasterClassModel>>() {
                }.getType();
                PageResponse pageResponse = JsonUtils.fromJson(json, type);
                if(pageResponse == null || pageResponse.getTotalPages() == 0) {
                    LearningUtil.showViews(noMasterClasses);
                    LearningUtil.hideViews(mcRV);
                } else {

                    LearningUtil.hideViews(noMasterClasses);
                    LearningUtil.showViews(mcRV);
                    // The adapter gets this widget as its OnMasterActionListener, which is how the
                    // click callbacks below are reached.
                    LearningUtil.setMasterClassesAdapter(context,pageResponse,mcRV,this);
                }
            } catch (Exception e) {
                TextView error =(TextView) getContainerView().findViewById(R.id.err_mcId);
                error.setText(context.getString(R.string.widget_load_error));
            }
        }
    }

    @Override
    public void onMasterButtonClickAction(MasterAction masterAction, final MasterClassModel masterClassModel) {
        MasterClient masterClient = new MasterClient(context);
        switch (masterAction) {
            case JOIN:
                joinClass(masterClassModel.getId());
                break;

            case SUBSCRIBE:
                WidgetAsyncResponseHandler asyncHttpResponseHandler = new WidgetAsyncResponseHandler(context, WidgetName.MASTERCLASSES, WidgetAction.SUBSCRIBE_MASTER_CLASS);
                masterClient.subscribeMasterClass(masterClassModel.getId(), asyncHttpResponseHandler);
                break;

            case UNSUBSCRIBE:
                String confirmMessage = context.getResources().getString(R.string.btnSubmit_confirmUnsubscribe);
                LearningUtil.showConfirmDialog(context, confirmMessage, R.string.btnYes, R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        WidgetAsyncResponseHandler asyncHttpResponseHandler = new WidgetAsyncResponseHandler(context, WidgetName.MASTERCLASSES, WidgetAction.UNSUBSCRIBE_MASTER_CLASS);
                        // Unsubscribing needs both the class id and the id of its subscriber
                        // model, so the class must carry a subscriber model.
                        masterClient.unsubscribeMasterClass(masterClassModel.getId(), masterClassModel.getSubscriberModel().getId(), asyncHttpResponseHandler);
                    }
                }, null);

                break;

            default:

                break;
        }
    }

    @Override
    public void onSpeakerNameClickListener(String speakerId) {
        MasterClient masterClient = new MasterClient(context);
        WidgetAsyncResponseHandler asyncHttpResponseHandler = new WidgetAsyncResponseHandler(context, WidgetName.MASTERCLASSES, WidgetAction.GET_SPEAKER_DETAIL);
        // The handler is tagged GET_SPEAKER_DETAIL, the case in _renderWidget that opens
        // SpeakerDescriptionFragment.
        masterClient.getMasterClassSpeaker(speakerId, asyncHttpResponseHandler);
    }

    @Override
    public void onVideoImageClickListener(MasterClassModel masterClassModel) {
        Intent masterClassVideoIntent = new Intent(context, MasterClassVideoPlayerActivity.class);
        // The whole model travels as an intent extra under the key masterClassModel, and the
        // player activity must read it with the same key.
        masterClassVideoIntent.putExtra("masterClassModel", masterClassModel);
        context.startActivity(masterClassVideoIntent);
    }

    private void refreshWidget(){
        AsyncHttpResponseHandler asyncHttpResponseHandler = new WidgetAsyncResponseHandler(context, WidgetName.MASTERCLASSES, WidgetAction.GET_MASTERCLASSES);
        getMasterClasses(asyncHttpResponseHandler);
    }

    private void joinClass(String scheduleId) {
        // Broadcasts the mask action before the join request. The result goes to the
        // CallbackFactory callback for JOIN_MASTER_CLASS rather than to a widget handler.
        LearningUtil.broadCastMaskAction(context);
        MasterClient masterClient = new MasterClient(context);
        masterClient.joinMasterClass(scheduleId, CallbackFactory.getCallback(context, CallbackAction.JOIN_MASTER_CLASS));
    }
}
