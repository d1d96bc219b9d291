/*
 * Shows master classes as cards with name, video thumbnail, date and times, free or paid label,
 * subscriber progress, presenter and an action button. For each bind, setSubscriberProgressBar
 * picks the bar's look from the subscriber counts and cancellation. setSubscribeButtonActions then
 * decides, from the current time, the subscription cutoff, the end time and the user's
 * subscription, whether the button offers subscribe, unsubscribe or join, or is hidden behind a
 * status text. The chosen MasterAction is kept as the button's tag and read back on click. The
 * adapter performs no action itself: button, speaker and thumbnail taps go to the
 * OnMasterActionListener from the host, and notes are downloaded through LearningUtil after a
 * confirmation dialog.
 */
package com.calsara.learning.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsara.learning.R;
import com.calsara.learning.enums.EventsStatus;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.MasterAction;

import java.text.SimpleDateFormat;
import java.util.List;

public class MasterClassesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MasterClassModel> masterClasses;
    /**
     * Receives the button action, speaker and thumbnail clicks; subscribing, unsubscribing and
     * joining are left to it.
     */
    private OnMasterActionListener onMasterActionListener;


    public MasterClassesAdapter(Context mContext, List<MasterClassModel> events,
                                OnMasterActionListener onMasterActionListener){
        this.context = mContext;
        this.masterClasses = events;
        this.onMasterActionListener = onMasterActionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates with the adapter's context rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_masterclass_item,
                parent, false);
        MasterClassesAdapter.ViewHolder viewHolder = new MasterClassesAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder vh = (ViewHolder) holder;

        // Final so the click listeners set below can capture this row's class.
        final MasterClassModel mc = masterClasses.get(position);
        vh.mcName.setText(mc.getName());

        // The thumbnail is loaded only when the class has a video with a thumbnail URL. Otherwise
        // the image view is cleared.
        if(mc.getVideo() != null && mc.getVideo().getThumbnailUrl() != null) {
            Glide.with(context).load(mc.getVideo().getThumbnailUrl()).into(vh.mcVideoUrl);
        } else {
            // Clearing also stops any load still pending for the recycled view, so the previous
            // row's thumbnail doesn't appear.
            Glide.with(context).clear(vh.mcVideoUrl);
        }


        // The date pattern gives day, short month name and four-digit year; the time pattern gives
        // a 12-hour clock with an AM/PM marker, both in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aaa");

        // Start date and start time both come from getFromDate; the end shows only a time, taken
        // from getToDate.
        String startDate = format.format(mc.getFromDate());
        String startTime = timeFormat.format(mc.getFromDate());
        String endTime = timeFormat.format(mc.getToDate());

        vh.mcStartDate.setText(startDate);
        vh.mcStartTime.setText(startTime);
        vh.mcEndTime.setText(endTime);

        if(mc.getFree()) {
            vh.freeOrPaidId.setText(context.getString(R.string.free_text));
        } else {
            vh.freeOrPaidId.setText(context.getString(R.string.paid_text));
        }
        // Three bands: below the minimum the count text is hidden; at or above the maximum it
        // reads "slot full"; otherwise it shows the count, e.g. with minimum 5 and maximum 20, 3
        // is below the minimum, 20 is full and 12 shows "12 <students subscribed>".
        if(mc.getCurrentSubscribers() < mc.getMinSubscribers()){
            setSubscriberProgressBar(vh, mc, true);
            LearningUtil.hideViews(vh.mcCurrentSubscribers);

        } else if(mc.getCurrentSubscribers() >= mc.getMaxSubscribers()){
            setSubscriberProgressBar(vh, mc, false);
            vh.mcCurrentSubscribers.setText(context.getString(R.string.slot_full));
            LearningUtil.showViews(vh.mcCurrentSubscribers);
        } else {
            setSubscriberProgressBar(vh, mc, false);
            vh.mcCurrentSubscribers.setText(String.format("%s %s", mc.getCurrentSubscribers(), context.getString(R.string.students_subscribed)));
            LearningUtil.showViews(vh.mcCurrentSubscribers);
        }
        vh.mcMaxSubscribers.setText(String.format("%s %s %s", context.getString(R.string.pre_max_subscribed),mc.getMaxSubscribers(), context.getString(R.string.post_max_subscribed)));
        vh.mcPresenter.setText(mc.getPresenter());
        // Re-enabled on each bind because a speaker tap disables it, and a recycled row would
        // otherwise stay disabled.
        vh.mcPresenter.setEnabled(true);

        // A cancelled class shows the cancelled text and hides the button, which stays invisible
        // and so keeps its place in the layout.
        if(mc.getStatus() == EventsStatus.CLASS_CANCELLED.getStatus()){
            vh.status.setText(context.getString(R.string.canceled));
            LearningUtil.showViews(vh.status);
            LearningUtil.invisibleViews(vh.btnSubscribeUnsubscribeJoin);
        } else {
            setSubscribeButtonActions(vh,mc);
        }


        // The action is read from the tag at click time; setSubscribeButtonActions sets it in each
        // branch that shows the button.
        vh.btnSubscribeUnsubscribeJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterAction action = (MasterAction) view.getTag();
                onMasterActionListener.onMasterButtonClickAction(action, mc);
            }
        });

        vh.presenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter name is disabled before the host is told of the tap.
                vh.mcPresenter.setEnabled(false);
                onMasterActionListener.onSpeakerNameClickListener(mc.getSpeakerId());
            }
        });


        vh.mcVideoUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMasterActionListener.onVideoImageClickListener(mc);

            }
        });

        vh.notesAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LearningUtil.showMessageDialog(context, context.getString(R.string.notes_download_confirm_text),
                        R.string.btnYes, R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LearningUtil.downloadClassNotes(context, mc);

                            }
                        }, null);
            }
        });

        // The notes icon shows only when the class has notes and the user's subscriber record says
        // subscribed; otherwise it is made invisible, keeping its space.
        if(mc.getNotes() != null && mc.getSubscriberModel() != null && mc.getSubscriberModel().getSubscribed()) {
            vh.notesAttachment.setVisibility(View.VISIBLE);

        } else {
            vh.notesAttachment.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Cancellation decides first: a cancelled class gets the red drawable whatever the counts.
     * Otherwise a class below the minimum gets the green drawable with no animation, and any other
     * class gets the limit drawable with an animation. Drawables are set only on API 23 and above.
     */
    private void setSubscriberProgressBar(ViewHolder vh, MasterClassModel masterClassModel, boolean lessThanMinSub) {
        if(!lessThanMinSub && masterClassModel.getStatus() != EventsStatus.CLASS_CANCELLED.getStatus()) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                vh.mcSubscriptionsProgress.setProgressDrawable(context.getDrawable(R.drawable.progress_limit));
            }
            ObjectAnimator anim = ObjectAnimator.ofInt(vh.mcSubscriptionsProgress, "progress", new int[] {0,
                    Math.abs(masterClassModel.getCurrentSubscribers() * 100 / masterClassModel.getMaxSubscribers())});
            // The bar animates from 0 to the percentage over 1000 ms.
            anim.setDuration(1000);
            anim.start();

        } else if(lessThanMinSub && masterClassModel.getStatus() != EventsStatus.CLASS_CANCELLED.getStatus()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                vh.mcSubscriptionsProgress.setProgressDrawable(context.getDrawable(R.drawable.n_background_green));
            }
        } else if(masterClassModel.getStatus() == EventsStatus.CLASS_CANCELLED.getStatus()) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                vh.mcSubscriptionsProgress.setProgressDrawable(context.getDrawable(R.drawable.n_background_red));
            }

        }
    }

    /**
     * Before the cutoff a user may subscribe or unsubscribe; between the cutoff and the end only
     * subscribed users may join; any other time, including exactly at the cutoff, shows the
     * not-participate text.
     */
    private void setSubscribeButtonActions(final ViewHolder vh, final MasterClassModel item) {

        // Resets button and status visibility first, since a recycled holder may carry the hidden
        // state of an earlier row.
        LearningUtil.showViews(vh.btnSubscribeUnsubscribeJoin);
        LearningUtil.invisibleViews(vh.status);
        if(item.getCurrentTime() < item.getSubCutoffDateInMillis()) {
            // A full class blocks only users with no subscriber record; a record that is not
            // subscribed falls through to the subscribe button.
            if(item.getCurrentSubscribers() >= item.getMaxSubscribers() &&
                    item.getSubscriberModel() == null) {
                vh.status.setText(context.getString(R.string.not_participate));
                LearningUtil.showViews(vh.status);
                LearningUtil.invisibleViews(vh.btnSubscribeUnsubscribeJoin);

            } else if(item.getSubscriberModel() != null && item.getSubscriberModel().getSubscribed()) {
                vh.btnSubscribeUnsubscribeJoin.setText(context.getString(R.string.unsubscribe));
                vh.btnSubscribeUnsubscribeJoin.setTag(MasterAction.UNSUBSCRIBE);
                // Subscribed users get a blue-bordered unsubscribe button; subscribe and join use
                // the orange style.
                LearningUtil.changeColor(context, vh.btnSubscribeUnsubscribeJoin,
                        R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);

            } else {
                vh.btnSubscribeUnsubscribeJoin.setText(context.getString(R.string.subscribe));
                vh.btnSubscribeUnsubscribeJoin.setTag(MasterAction.SUBSCRIBE);
                LearningUtil.changeColor(context, vh.btnSubscribeUnsubscribeJoin,
                        R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
            }
        } else if(item.getCurrentTime() > item.getSubCutoffDateInMillis() &&
                item.getCurrentTime() < item.getToDateInMillis()){
            if(item.getSubscriberModel() != null && item.getSubscriberModel().getSubscribed()) {
                vh.btnSubscribeUnsubscribeJoin.setText(context.getString(R.string.join));
                vh.btnSubscribeUnsubscribeJoin.setTag(MasterAction.JOIN);
                LearningUtil.changeColor(context, vh.btnSubscribeUnsubscribeJoin,
                        R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);


            } else {
                vh.status.setText(context.getString(R.string.not_participate));
                LearningUtil.showViews(vh.status);
                LearningUtil.invisibleViews(vh.btnSubscribeUnsubscribeJoin);
            }
        } else {

            vh.status.setText(context.getString(R.string.not_participate));
            LearningUtil.showViews(vh.status);
            LearningUtil.invisibleViews(vh.btnSubscribeUnsubscribeJoin);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        return masterClasses == null ? 0 : masterClasses.size();
    }

    /**
     * Caches every view of one master class row, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mcName;
        private ImageView mcVideoUrl;
        private TextView mcStartDate;
        private TextView mcStartTime;
        private TextView mcEndTime;
        private TextView freeOrPaidId;
        private ProgressBar mcSubscriptionsProgress;
        private TextView mcCurrentSubscribers;
        private TextView mcMaxSubscribers;
        private TextView mcPresenter;
        private TextView btnSubscribeUnsubscribeJoin;
        private LinearLayout presenterView;
        private ImageView notesAttachment;
        private TextView status;



        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mcName = itemView.findViewById(R.id.mcName);
            mcVideoUrl = itemView.findViewById(R.id.mcVideoUrl);
            mcStartDate = itemView.findViewById(R.id.mcStartDate);
            mcStartTime = itemView.findViewById(R.id.mcStartTime);
            mcEndTime = itemView.findViewById(R.id.mcEndTime);
            freeOrPaidId = itemView.findViewById(R.id.freeOrPaidId);
            mcSubscriptionsProgress = itemView.findViewById(R.id.mcSubscriptionsProgress);
            mcCurrentSubscribers = itemView.findViewById(R.id.mcCurrentSubscribers);
            mcMaxSubscribers = itemView.findViewById(R.id.mcMaxSubscribers);
            mcPresenter = itemView.findViewById(R.id.mcPresenter);
            btnSubscribeUnsubscribeJoin = itemView.findViewById(R.id.btnSubscribeUnsubscribeJoin);
            presenterView = itemView.findViewById(R.id.mcPresenterView);
            notesAttachment = itemView.findViewById(R.id.notesAttachment);
            status = itemView.findViewById(R.id.mcStatus);
        }
    }

    /**
     * Implemented by the host to carry out what the row's buttons and taps ask for; the button
     * callback gets the tagged action and the class.
     */
    public interface OnMasterActionListener {
        void onMasterButtonClickAction(MasterAction action, MasterClassModel eventModel);
        void onVideoImageClickListener(MasterClassModel eventModel);
        void onSpeakerNameClickListener(String speakerId);

    }
}
