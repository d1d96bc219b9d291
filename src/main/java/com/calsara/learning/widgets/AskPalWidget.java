/*
 * Shows, for one chapter, either the concepts the server recommends or a message. loadData takes
 * the subject and chapter from the caller's map, makes the header open the recommendation screen,
 * and requests a count of required warm-ups. A count of 0 requests the concept list through a
 * WidgetAsyncResponseHandler tagged with FETCH_ASKPAL_CONCEPTS; _renderWidget sends data for that
 * action to renderAskPalConcepts. Any other count shows a message with that count. The reminder
 * set and cancel actions show a confirmation dialog and request the concept list again.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.RecommendationConcept;
import com.calsara.learning.model.Subject;
import com.calsara.learning.util.AppIntro;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Map;

public class AskPalWidget extends AbstractWidget {

    private LinearLayout rcHeaderLayout;
    private TextView noConcepts;
    private RecyclerView askpalRV;
    /**
     * Static, so it is shared by all instances: the chapter most recently passed to any instance's
     * loadData is the one each instance uses.
     */
    private static Chapter chapter;
    private Subject subject;
    private ProgressBar pbAskPAL;

    /**
     * The views are looked up in the container the base constructor got from the fragment, so that
     * container's layout must contain these ids.
     */
    AskPalWidget(Context context, String token, WidgetAction fetchProgressDetails, BaseFragment fragment) {
        super(context, WidgetName.ASK_PAL, token, fetchProgressDetails, fragment);
        this.context = context;
        this.authToken = token;
        this.rcHeaderLayout = this.getContainerView().findViewById(R.id.rcHeaderLayout);
        this.noConcepts= this.getContainerView().findViewById(R.id.no_concepts);
        this.askpalRV = this.getContainerView().findViewById(R.id.askpalConceptsRV);
        this.pbAskPAL = this.getContainerView().findViewById(R.id.pb_askpalId);
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> widgetDataMap) {
        // The map must hold a Subject under "subject" and a Chapter under "chapter". A missing
        // chapter fails at chapter.getId() below.
        this.subject = (Subject) widgetDataMap.get("subject");
        this.chapter = (Chapter) widgetDataMap.get("chapter");

        rcHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the fields when clicked, so it uses whichever subject and
                // chapter are current at that moment.
                LearningUtil.navigateToRecommendationFragment(context, chapter, subject);
            }
        });


        // The reply is a JSON object with a "count" field. renderAskPalRecommendation uses that
        // count to choose between listing concepts and showing a message.
        new Get()
                .with(context)
                .url("/learning/api/recommendation/required_warmpups")
                .addRequestParams("chapterId", String.valueOf(chapter.getId()))
                .withAuthHeader()
                .onSuccess(new Get.SuccessCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderAskPalRecommendation(new String(content));
                            }
                        });
                    }
                })
                .onFailure(LearningUtil.failureCallback(((Activity)context)))
                .call();



    }

    @Override
    public void addAppIntroTarget(AppIntro appIntro) {
        // getLocationOnScreen writes x and y into the array. The fragment's layout scrolls to half
        // the header's y, so y = 800 scrolls to 400, before the intro highlights the header.
        int[] rcHeaderLayoutXY = new int[2];
        rcHeaderLayout.getLocationOnScreen(rcHeaderLayoutXY);
        fragment.getLayoutView().scrollTo(0, rcHeaderLayoutXY[1] / 2);
        appIntro.forView(rcHeaderLayout,
                context.getString(R.string.askpal_concepts),
                context.getString(R.string.askpal_concepts_desc));
    }

    /**
     * Concept-list request shared by the count-0 path and refreshWidget. It sends the chapter id
     * as a parameter and the token as the Authorization header, and the response goes to
     * responseHandler.
     */
    private void getAskPalConcepts(AsyncHttpResponseHandler responseHandler, String url, Chapter chapter){

        NameValuePair authHeader = new BasicNameValuePair("Authorization",authToken);
        NameValuePair param = new BasicNameValuePair("chapterId",String.valueOf(chapter.getId()));
        LearningHttpClient.getLearningHttpClient().get(context,url,new NameValuePair[] {param},new NameValuePair[]{authHeader},responseHandler);


    }



    @Override
    void _renderWidget(String s) {
        // Any action without a case here renders nothing.
        switch (widgetAction) {
            case FETCH_ASKPAL_RECOMMENDATION:
                renderAskPalRecommendation(s);
                break;
            case FETCH_ASKPAL_CONCEPTS:
                renderAskPalConcepts(s);
                break;
            case SET_CONCEPT_REMINDER:
                LearningUtil.showMessageDialog(context,this.context.getResources().getString(R.string.concept_reminder_set_success_msg));
                // Fetches the concept list again so it reflects the reminder just set or removed.
                refreshWidget();
                break;
            case CANCEL_CONCEPT_REMINDER:
                LearningUtil.showMessageDialog(context,this.context.getResources().getString(R.string.concept_reminder_remove_success_msg));
                refreshWidget();
                break;
        }

    }

    private void renderAskPalConcepts(String data) {

        if(data!=null){
            TypeToken<RecommendationConcept> recommendationType = new TypeToken<RecommendationConcept>() {};
            RecommendationConcept concepts =  JsonUtils.fromJson(data, recommendationType.getType());
            // A non-empty list fills the RecyclerView through LearningUtil. A null or empty list
            // shows the more-warm-ups text instead.
            if(concepts.getConcepts()!=null && concepts.getConcepts().size()>0){
                LearningUtil.showViews(askpalRV);
                LearningUtil.hideViews(noConcepts);
                LearningUtil.getConceptReminderModels(context,concepts.getConcepts(),askpalRV,true);
            }else{
                LearningUtil.hideViews(askpalRV);
                LearningUtil.showViews(noConcepts);
                noConcepts.setText(context.getString(R.string.ask_pal_popup_more_warmups_text));

            }
        }
    }

    private void renderAskPalRecommendation(String data) {
        if(data!=null) {
            LearningUtil.hideViews(pbAskPAL);
            // For example, {"count":0} shows the list and fetches concepts, and {"count":3} shows
            // ask_pal_popup_text formatted with 3.
            Map<String, Integer> map = JsonUtils.fromJson(data, new TypeToken<Map<String, Integer>>() {
            }.getType());

            Integer count = map.get("count");

            if (count == 0) {
                LearningUtil.showViews(askpalRV);
                LearningUtil.hideViews(noConcepts);
                // The list is shown before the data arrives; renderAskPalConcepts hides it again
                // if the server returns no concepts.
                getAskPalConcepts(new WidgetAsyncResponseHandler(context, WidgetName.ASK_PAL, WidgetAction.FETCH_ASKPAL_CONCEPTS), "/learning/api/recommendation/concepts", chapter);
            }else{
                LearningUtil.hideViews(askpalRV);
                LearningUtil.showViews(noConcepts);
                noConcepts.setText(context.getString(R.string.ask_pal_popup_text, count));
            }
        }
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {

    }

    /**
     * Public way to reload the concept list for the current chapter, using the same request and
     * action as the count-0 path.
     */
    public void refreshWidget(){
        getAskPalConcepts(new WidgetAsyncResponseHandler(context, WidgetName.ASK_PAL, WidgetAction.FETCH_ASKPAL_CONCEPTS), "/learning/api/recommendation/concepts", chapter);
    }
}
