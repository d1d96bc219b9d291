/*
 * Shows micro-learning programs in a RecyclerView, parsed with the same PageResponse of
 * MasterClassModel type that the master-classes list uses. loadData fetches for
 * GET_MICRO_LEARNING. _renderWidget dispatches on widgetAction to draw the list, open a speaker
 * page, or confirm a subscription and fetch again. The refresh icon and a subscription success
 * both go through refreshWidget, which builds a new GET_MICRO_LEARNING handler.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.client.MasterClient;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.SpeakerDescriptionFragment;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.SpeakerModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;

public class MicroLearningWidget extends AbstractWidget {
    private TextView noMicroLearning;
    private RecyclerView mlRV;
    private ImageView refreshWidget;

    public MicroLearningWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment baseFragment) {
        super(context, WidgetName.MICRO_LEARNING, authToken, widgetAction, baseFragment);
        this.context = context;
        this.authToken = authToken;

        // These views are looked up once and shared by every render, so the container must hold
        // these ids when the constructor runs.
        noMicroLearning = (TextView) getContainerView().findViewById(R.id.no_microLearning);
        mlRV = (RecyclerView) getContainerView().findViewById(R.id.mlRV);
        refreshWidget = (ImageView) getContainerView().findViewById(R.id.refresh_widget);
        refreshWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWidget();
                refreshWidget.clearAnimation();
                // Spins the icon from 30 to 360 degrees about its centre for six runs of 5000 ms.
                // renderMicroLearning clears the animation when it handles a non-null response.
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
            case GET_MICRO_LEARNING :
                renderMicroLearning(json);
                break;

            case GET_SPEAKER_DETAIL:
                Type type = new TypeToken<SpeakerModel>() {
                }.getType();
                SpeakerModel fromJSON = JsonUtils.fromJson(json, type);

                // This local variable shadows the fragment field, and context must be a
                // FragmentActivity for the replacement into main_content.
                BaseFragment fragment = new SpeakerDescriptionFragment();
                ((SpeakerDescriptionFragment)fragment).setSpeakerModel(fromJSON);
                LearningUtil.replaceFragment((FragmentActivity)context, R.id.main_content, fragment, com.calsara.learning.enums.Tag.SpeakerDescription);
                break;
            case SUBSCRIBE_MICRO_LEARNING:
                // Shows the success message and then fetches the list again.
                LearningUtil.showMessageDialog(context, context.getResources().getString(R.string.msg_success_subscribe_micro_learning));
                refreshWidget();
                break;
        }

    }

    public void loadData(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        switch (widgetAction) {
            case GET_MICRO_LEARNING:
                getMicroLearning(asyncHttpResponseHandler);
                break;
        }
    }

    private void getMicroLearning(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        MasterClient masterClient = new MasterClient(context);
        masterClient.getMicroLearningPrograms(asyncHttpResponseHandler);
    }

    /**
     * Empty, so visibility is left unchanged.
     */
    void modifyComponentsVisibility(Activity a, int visibility) {
    }

    /**
     * A null json changes nothing, so the icon keeps spinning. A null parse result or zero total
     * pages shows the empty label and hides the list. An exception writes the load error into
     * err_mcId, the same id the master-classes widget uses.
     */
    private void renderMicroLearning(String json) {
        if (json != null) {
            try {
                refreshWidget.clearAnimation();
                Type type = new TypeToken<PageResponse<MasterClassModel>>() {
                }.getType();
                PageResponse pageResponse = JsonUtils.fromJson(json, type);
                if(pageResponse == null || pageResponse.getTotalPages() == 0) {
                    LearningUtil.showViews(noMicroLearning);
                    LearningUtil.hideViews(mlRV);
                } else {
                    LearningUtil.hideViews(noMicroLearning);
                    LearningUtil.showViews(mlRV);
                    LearningUtil.setMicroLearningAdapter(context,pageResponse,mlRV,true);
                }
            } catch (Exception e) {
                TextView error =(TextView) getContainerView().findViewById(R.id.err_mcId);
                error.setText(context.getString(R.string.widget_load_error));
            }
        }
    }

    /**
     * Each refresh creates a new handler and client, and the handler is tagged GET_MICRO_LEARNING,
     * the case that renders the list.
     */
    private void refreshWidget(){
        AsyncHttpResponseHandler asyncHttpResponseHandler = new WidgetAsyncResponseHandler(context, WidgetName.MICRO_LEARNING, WidgetAction.GET_MICRO_LEARNING);
        getMicroLearning(asyncHttpResponseHandler);
    }
}
