/*
 * Shows videos as thumbnail cards with a caption in a RecyclerView, and opens VideoPlayerActivity
 * with the tapped video. onBindViewHolder builds the caption from the video name plus a subject
 * name looked up in AssessmentSubjectsHolder. It loads the thumbnail through Glide at a size read
 * from two dimension resources, then attaches the click handler. addVideos and clear change the
 * list handed to the constructor and refresh every row. setVideoSize swaps the dimension resources
 * that later binds use.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calsara.learning.R;
import com.calsara.learning.activities.VideoPlayerActivity;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Held by reference, so addVideos and clear also change the caller's list; both assume it is
     * non-null and mutable.
     */
    private List<VideoModel> videos;
    private Context context;
    /**
     * These are dimension resource ids, not pixel sizes; each bind resolves them and converts them
     * to pixels for the thumbnail request.
     */
    private int dimenWidthId = R.dimen.video_width;
    private int dimenHeightId = R.dimen.video_height;

    public VideoAdapter(Context context, List<VideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_video_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        final VideoModel video = videos.get(pos);
        String name = video.getName();
        // The subject name is appended only when the video has a subject id and the holder returns
        // a subject, so "Intro" with subject "Algebra" shows as "Intro | Algebra"; otherwise the
        // caption is just the name.
        if (video.getSubjectId() != null) {
            SubjectModel subject = AssessmentSubjectsHolder.getInstance().getSubject(video.getSubjectId());
            if (subject != null) {
                name += " | " + subject.getName();
            }
        }
        holder.videoDesc.setText(name);
        holder.videoImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The dimension value is converted from dp to pixels and truncated to int, and the result
        // becomes Glide's override size.
        int width = (int) LearningUtil.convertDpToPixel(LearningUtil.getDimension(context, dimenWidthId), context);
        int height = (int) LearningUtil.convertDpToPixel(LearningUtil.getDimension(context, dimenHeightId), context);
        Glide.with(context).load(video.getThumbnailUrl())
                .apply(new RequestOptions().placeholder(R.drawable.n_ic_play_chapter).override(width, height).fitCenter())
                .into(holder.videoImg);

        holder.videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
                // putExtra only accepts types such as Parcelable or Serializable, so this relies
                // on VideoModel being one of them.
                videoIntent.putExtra("video", video);
                context.startActivity(videoIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return videos != null ? videos.size() : 0;
    }

    public void addVideos(List<VideoModel> videos) {
        this.videos.addAll(videos);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.videos.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Despite the parameter names, the values are stored as dimension resource ids, and only rows
     * bound afterwards pick them up.
     */
    public void setVideoSize(int width, int height) {
        this.dimenWidthId = width;
        this.dimenHeightId = height;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView videoDesc;
        private ImageView videoImg;


        ViewHolder(View viewGroup) {
            super(viewGroup);
            videoDesc = viewGroup.findViewById(R.id.videodesc);
            videoImg = viewGroup.findViewById(R.id.video_url);
        }
    }
}
