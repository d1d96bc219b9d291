/*
 * Shows a list of videos inside a widget. The constructor finds the widget's views in its
 * container, sets the texts and a video category from the widget action, and makes the header open
 * a full video list. loadData fetches a page from the URL that getDataURL builds for the same
 * action, sending the auth token as the Authorization header. _renderWidget then parses the JSON
 * reply into a page of VideoModel items and either fills the RecyclerView or shows the empty-state
 * text.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.VideoCategory;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.VideoListFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class VideosWidget extends AbstractWidget{
    private RecyclerView videoRV;
    private TextView noVideos;
    private TextView videoHeader;
    private VideoCategory category;

    public VideosWidget(Context context, String authToken, WidgetAction act, BaseFragment fragment) {
        super(context, WidgetName.VIDEOS, authToken, act, fragment);
        this.context = context;
        this.authToken = authToken;
        this.videoRV = (RecyclerView) getContainerView().findViewById(R.id.videosRV);
        this.noVideos = (TextView) getContainerView().findViewById(R.id.no_videos);
        this.videoHeader = (TextView) getContainerView().findViewById(R.id.videoHeader);

        // Only CR_VIDEOS and ANY_VIDEOS set a category; any other action leaves category null and
        // keeps the layout's own texts.
        switch(act) {
            case CR_VIDEOS:
                noVideos.setText(context.getString(R.string.no_classroom_videos_text));
                videoHeader.setText(context.getString(R.string.classroom_videos_header));
                category = VideoCategory.CLASSROOM;
                break;
            case ANY_VIDEOS:
                noVideos.setText(context.getString(R.string.no_classroom_videos_text));
                videoHeader.setText(context.getString(R.string.videos_header));
                category = VideoCategory.ANY;
                break;

        }

        // The header opens VideoListFragment in R.id.main_content, filtered by the category chosen
        // above; the cast requires the context to be a FragmentActivity.
        videoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoListFragment videoListFragment = new VideoListFragment();
                videoListFragment.setCategory(category);
                LearningUtil.replaceFragment((FragmentActivity)context, R.id.main_content, videoListFragment, Tag.VideoList);
            }
        });
    }

    @Override
    void _renderWidget(String resp) {
        renderVideos(resp);
    }

    private void renderVideos(String resp) {
        if (resp != null) {
            try {
                // The anonymous TypeToken subclass keeps the generic argument, so the parser
                // receives the full page-of-VideoModel type rather than a raw PageResponse.
                Type videoType = new TypeToken<PageResponse<VideoModel>>() {
                }.getType();

                PageResponse page = JsonUtils.fromJson(resp, videoType);
                // A null page or zero total pages counts as empty: the no-videos text is shown and
                // the list is hidden.
                if (page == null || page.getTotalPages() == 0) {
                    LearningUtil.showViews(noVideos);
                    LearningUtil.hideViews(videoRV);
                    return;
                }
                LearningUtil.hideViews(noVideos);
                LearningUtil.showViews(videoRV);
                LearningUtil.setVideosToAdapter(fragment.getContext(), page, videoRV);
            } catch (Exception e) {
                TextView errMsg = ((TextView)fragment.getLayoutView().findViewById(R.id.err_videos));
                errMsg.setText(context.getString(R.string.widget_load_error));
            }
        }
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler) {
        // The token is sent unchanged as the Authorization header value.
        BasicNameValuePair authHeader = new BasicNameValuePair("Authorization", authToken);
        String url = String.format(getDataURL());
        LearningHttpClient.getVideosHttpClient().get(context, url, null, new NameValuePair[]{authHeader}, responseHandler);
    }

    @Override
    public String getDataURL() {
        // Both known actions request page 1 of their category; any other action falls back to the
        // relative path /videos.
        UserDetails userDetails = LearningUtil.getUser(context).getUserDetails();
        switch(this.widgetAction) {
            case CR_VIDEOS:
                return LearningUtil.getVideoURL(userDetails, null, 1, VideoCategory.CLASSROOM);
            case ANY_VIDEOS:
                return LearningUtil.getVideoURL(userDetails, null, 1, VideoCategory.ANY);
            default:
                return "/videos";
        }

    }

    @Override
    void modifyComponentsVisibility(Activity act, int visMode) {
    }
}
