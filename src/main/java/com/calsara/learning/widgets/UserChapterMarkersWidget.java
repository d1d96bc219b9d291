/*
 * Shows the text a user has marked in one chapter as cards in a horizontal, snapping RecyclerView,
 * or a "no markers" view when there are none. loadData expects extraData with a "chapter" (and a
 * "subject" for navigation), makes the empty message and the header open that chapter's content,
 * and requests the chapter's markers with the token as the Authorization header. The response
 * string reaches _renderWidget, which parses it and switches between the list and the empty view.
 * When parsing fails, an error text is shown instead.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.UserTextMarkersAdapter;
import com.calsara.learning.enums.Screen;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.UserChapterMarkedText;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.List;
import java.util.Map;

public class UserChapterMarkersWidget extends AbstractWidget {
    private View userMarkerHeaders;
    private TextView noMarkers;
    private RecyclerView rv;

    /**
     * List from the most recent successful parse, handed to the adapter.
     */
    private List<UserChapterMarkedText> markedTexts = null;

    /**
     * The views are looked up in the fragment's layout view, so the fragment must already have one
     * when the widget is built.
     */
    public UserChapterMarkersWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.USER_CHAPTER_MARKERS, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
        rv = (RecyclerView) fragment.getLayoutView().findViewById(R.id.userTextMarkersRV);
        noMarkers = (TextView) fragment.getLayoutView().findViewById(R.id.no_userTextMarkers);
        userMarkerHeaders = fragment.getLayoutView().findViewById(R.id.userMarkerHeaders);
    }

    /**
     * Does nothing when extraData is null; otherwise context must be a FragmentActivity for the
     * cast to succeed.
     */
    private void replaceChapterContent(final Map<String, Object> extraData) {
        if (extraData != null) {
            Subject subject = (Subject) extraData.get("subject");
            Chapter chapter = (Chapter) extraData.get("chapter");
            LearningUtil.replaceChapterContent((FragmentActivity) context, subject, chapter, Screen.CHAPTER_CONTENT, Tag.CCFromDashboard);
        }
    }

    @Override
    void _renderWidget(final String data) {
        renderUserChapterMarkers(data);
    }

	@Override
	public void loadData(AsyncHttpResponseHandler responseHandler, final Map<String, Object> extraData) {
		// Listeners are set again on each load, so the taps always open the chapter from the
		// latest extraData.
		noMarkers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				replaceChapterContent(extraData);
			}
		});
		userMarkerHeaders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				replaceChapterContent(extraData);
			}
		});
		// The token is sent unchanged as the Authorization header value.
		final NameValuePair tokenHeader = new BasicNameValuePair("Authorization", authToken);
		Chapter chapter = (Chapter) extraData.get("chapter");
		// Fills the %d in the URL, e.g. chapter id 12 gives
		// "/learning/api/usercontent/chapters/12/markers"; %d needs an integral id.
		String dataUrl = String.format(getDataURL(), chapter.getId());
		LearningHttpClient.getLearningHttpClient().get(context, dataUrl, null, new NameValuePair[]{tokenHeader}, responseHandler);
	}

    private void renderUserChapterMarkers(final String data) {
        if (data != null) {
            try {
                markedTexts = JsonUtils.fromJson(data, new TypeToken<List<UserChapterMarkedText>>() {}.getType());
                if (markedTexts == null || markedTexts.size() == 0) {
                    LearningUtil.showViews(noMarkers);
                    LearningUtil.hideViews(rv);
                } else {
                	LearningUtil.hideViews(noMarkers);
                	LearningUtil.showViews(rv);

					// A fling listener marks the RecyclerView as already set up; attaching a
					// second LinearSnapHelper would throw IllegalStateException, since
					// attachToRecyclerView refuses a view that already has one.
					if (rv.getOnFlingListener() == null) {
						LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
						LinearSnapHelper mSnapHelper = new LinearSnapHelper();
						mSnapHelper.attachToRecyclerView(rv);
						rv.setOnFlingListener(mSnapHelper);
						rv.setLayoutManager(mLayoutManager);
						rv.setClipToPadding(false);
					}
					// A single card fills the width; with more, a right padding lets the next card
					// show at the edge, since clip-to-padding is off.
					if(markedTexts.size() == 1) {
						rv.setPadding(0, 0, 0, 0);
					} else {
						float padRightCardWidth = LearningUtil.getDimension(context, R.dimen.widget_titbit_viewpager_right_padding);
						float pr = LearningUtil.convertDpToPixel(padRightCardWidth, context);
						rv.setPadding(0, 0, (int) pr, 0);
					}
					// A new adapter is created on each render.
					UserTextMarkersAdapter userTextMarkersAdapter = new UserTextMarkersAdapter(context, markedTexts);
					rv.setAdapter(userTextMarkersAdapter);
				}
            } catch (Exception e) {
                // Only the error text changes here; the empty view and the list keep whatever
                // visibility they had before the failure.
                TextView errorView = (TextView) fragment.getLayoutView().findViewById(R.id.err_userTextMarkers);
                errorView.setText(context.getString(R.string.widget_load_error));
            }
        }
    }

    @Override
    public String getDataURL() {
        // The %d is filled with the chapter id in loadData.
        return  "/learning/api/usercontent/chapters/%d/markers";
    }

    /**
     * Intentionally empty; visibility is handled in renderUserChapterMarkers.
     */
    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {

    }

}
