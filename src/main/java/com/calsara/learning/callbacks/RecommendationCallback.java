/*
 * Handles recommendation responses for the action set at construction. For the warm-up check, a
 * count in the server's JSON decides the flow. Zero opens the recommendation concept screen for
 * the chapter and subject set through the setters, and a positive count shows a dialog with that
 * number. The concept action goes to the shared default handling under its own action name. The
 * setters must be called before the response arrives, since the fields are read at navigation
 * time.
 */
package com.calsara.learning.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.RecommendationConceptFragment;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.Map;

public class RecommendationCallback extends BaseCallback {

    private Chapter chapter;
    private Subject subject;

    public RecommendationCallback(Context context) {
        super(context);
    }

    public RecommendationCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        // The context is cast to Activity, so this callback needs an activity context. The warm-up
        // handling is posted to the UI thread because it either shows a dialog or replaces a
        // fragment.
        Activity activity = (Activity) context;
        switch (getAction()) {

            case GET_WARMPUPS_REQ_TO_RECOMMEND:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleWarmUpReqToRecommend(responseBundle);
                    }
                });
                break;

            case GET_RECOMMENDATION_CONCEPT:
                defaultResponseHandle(getContext(),responseBundle,getAction().name());
                break;
        }

    }

    private void handleWarmUpReqToRecommend(Bundle bundle){
        LearningUtil.broadCastUnMaskAction(getContext());
        if (bundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(getContext(),bundle);
        } else {
            String data = bundle.getString("data");
            Map<String, Integer> recomendation = JsonUtils.fromJson(data, new TypeToken<Map<String, Integer>>(){}.getType());
            // Unboxing requires a count key in the payload. For example, {"count":3} goes to the
            // dialog with 3 formatted into the message, while {"count":0} navigates.
            int count = recomendation.get("count");
            if (count == 0){
                navigateToRecommendation();
            }else {
                LearningUtil.showMessageDialog(getContext(),getContext().getString(R.string.ask_pal_popup_text, count),R.string.btnOk,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only dismisses the dialog, so no navigation happens when
                        // warm-ups are still pending.
                        dialog.cancel();
                    }
                },null);
            }
        }
    }

    private void navigateToRecommendation(){
        RecommendationConceptFragment fragment = new RecommendationConceptFragment();
        fragment.setChapter(chapter);
        fragment.setSubject(subject);
        // The fragment is placed in main_content with the RecommendationConcept tag, using
        // whatever chapter and subject were set, possibly null.
        LearningUtil.replaceFragment((FragmentActivity)getContext(), R.id.main_content, fragment, Tag.RecommendationConcept);
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public Subject getSubject() {
        return subject;
    }
}
