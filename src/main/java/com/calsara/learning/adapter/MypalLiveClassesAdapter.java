/*
 * Shows class events as RecyclerView rows, some live and some recorded, and wires up each row's
 * actions. onBindViewHolder fills the fields that every event shares, then passes the holder to
 * bindUnCommonData, which switches the row between a recorded-video card and a live-class card by
 * event type and status. Each row gets a popup menu built from its own MenuModel list, and
 * MenuItemClickListener handles the choice by opening the details fragment or confirming a delete.
 * The constructor's Context is cast to Activity and FragmentActivity for menus, navigation and
 * video playback, so it must be one.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsara.learning.R;
import com.calsara.learning.activities.VideoPlayerActivity;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.enums.EventType;
import com.calsara.learning.enums.EventsStatus;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.LiveClassDetailFragment;
import com.calsara.learning.listeners.NotesListener;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MypalLiveClassesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean isLoadingAdded = false;
    protected NotesListener notesListener;
    /**
     * Must be an Activity, because binding and the video click cast it. navigateToDetailsFragment
     * also needs it to be a FragmentActivity.
     */
    protected Context context;
    /**
     * Backing list for the rows. addAll and clear change it in place, so it must be a mutable
     * list.
     */
    protected List<EventsModel> eventsModels;

    /**
     * eventsModels starts as an empty list here, and getItemCount reports 0 until items are added.
     */
    public MypalLiveClassesAdapter(Context context) {
        this.context = context;
        this.eventsModels = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference as is. getItemCount handles a null list, but addAll and
     * clear do not.
     */
    public MypalLiveClassesAdapter(List<EventsModel> eventsModels, Context context) {
        this.context = context;
        this.eventsModels = eventsModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is inflated against the parent so its layout params apply, but it is not
        // attached, because RecyclerView attaches it itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mypal_live_display, parent, false);
        return new MypalLive(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EventsModel eventsModel = eventsModels.get(position);
        MypalLive testItem = (MypalLive) holder;
        // Formats the row's date as abbreviated weekday, two-digit day, abbreviated month and
        // four-digit year, using the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
        // Holders are recycled, so the subject fields are blanked first. Otherwise a failed or
        // missing subject lookup would leave the previous row's subject showing.
        testItem.subjectName.setText(null);
        testItem.videoSubjectName.setText(null);
        testItem.subjectIcon.setImageDrawable(null);
        // Any exception while resolving the subject or its icon is swallowed, and the row keeps
        // the blank subject fields set above.
        try {
            SubjectModel subjectModel = AssessmentSubjectsHolder.getInstance().getSubject(eventsModel.getSubjectId());
            if (subjectModel != null) {
                testItem.subjectName.setText(subjectModel.getName());
                testItem.videoSubjectName.setText(subjectModel.getName());
                // The resource name comes from the subject's icon name plus a "_bg" suffix, so an
                // icon named "maths" looks up "@drawable/maths_bg". If no such drawable exists,
                // getIdentifier returns 0, getDrawable then throws, and the catch below leaves the
                // icon cleared.
                String icon = "@drawable/" + subjectModel.getDrawableIcon() + "_bg";
                int imageResId = context.getResources().getIdentifier(icon, null, context.getPackageName());
                Drawable myDrawable = context.getResources().getDrawable(imageResId);
                testItem.subjectIcon.setImageDrawable(myDrawable);
            }
        } catch (Exception e) {
        }

        testItem.eventName.setText(eventsModel.getName());
        testItem.teacherName.setText(eventsModel.getPresenter());
        testItem.startDate.setText(sdf.format(eventsModel.getFromDate()));
        // The menu list is created per row and passed to bindUnCommonData before the popup
        // listener is built. The listener keeps this same list and reads it only when clicked, so
        // any entries added during binding appear in the popup.
        List<MenuModel> menuModels = new ArrayList<>();
        menuModels.add(Menus.getMenu(36));
        // Asks for confirmation before downloading notes. Only the Yes button triggers the
        // download, and Cancel has no action.
        testItem.notesAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LearningUtil.showMessageDialog(context,
                        context.getString(R.string.notes_download_confirm_text),
                        R.string.btnYes, R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LearningUtil.downloadClassNotes(context, eventsModel);
                            }
                        },
                        null);
            }
        });
        // Visibility is set on every bind because recycled holders keep whatever state the
        // previous row left.
        if (eventsModel.getNotes() != null) {
            testItem.notesAttachment.setVisibility(View.VISIBLE);
        } else {
            testItem.notesAttachment.setVisibility(View.GONE);
        }

        bindUnCommonData((MypalLive) holder, eventsModel, menuModels);

        OnMenuButtonClickListener onUserMenuButtonClickListener = new OnMenuButtonClickListener((Activity) context, menuModels, eventsModel);
        testItem.ctxMenuImage.setOnClickListener(onUserMenuButtonClickListener);
    }

    /**
     * Binds the parts that depend on event type and status. Start and end times are shown in
     * 12-hour form with an AM/PM marker, and the status label takes its text and color from
     * EventsStatus. Recorded events show a video thumbnail and hide the join button. Live events
     * show the subject layout, with the join button only when the class was not missed, cancelled
     * or failed.
     */
    protected void bindUnCommonData(MypalLive holder, final EventsModel eventsModel, List<MenuModel> menuModels) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
        holder.startTime.setText(sdf.format(eventsModel.getFromDate()));
        holder.endTime.setText(sdf.format(eventsModel.getToDate()));
        EventsStatus status = EventsStatus.getStatusEnum(eventsModel.getStatus());
        holder.liveClassStatus.setText(status.getStatusStrId());
        holder.liveClassStatus.setTextColor(status.getColor());
        holder.joinLiveClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinClass(eventsModel);
            }
        });
        if (eventsModel.getEventType() == EventType.RECORDED) {
            final VideoModel videoModel = eventsModel.getVideo();
            if (videoModel != null) {
                // Glide loads the thumbnail tied to the adapter's context, and the video views are
                // shown only when a video is attached.
                Glide.with(context).load(videoModel.getThumbnailUrl()).into(holder.videoImg);
                LearningUtil.showViews(holder.videoLayout, holder.videoSubjectName);
            }
            // The listener is cleared explicitly so that a recycled holder cannot keep a playback
            // click from an earlier row.
            if (isClassNotConducted(eventsModel)) {
                holder.videoImg.setOnClickListener(null);
            } else {
                holder.videoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the video and event id to the player. It starts for a result with
                        // EVENT_TEST_REQ_CODE, so the hosting Activity receives the outcome.
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("video", videoModel);
                        intent.putExtra("eventId", eventsModel.getId());
                        ((Activity) context).startActivityForResult(intent, LearningConstants.EVENT_TEST_REQ_CODE);
                    }
                });
            }
            LearningUtil.hideViews(holder.subjectLayout, holder.joinLiveClass);
        } else {
            // Non-recorded events hide the video views, which a recycled recorded row may have
            // left visible.
            LearningUtil.hideViews(holder.videoLayout, holder.videoSubjectName);
            LearningUtil.showViews(holder.subjectLayout);
            if (isClassNotConducted(eventsModel)) {
                LearningUtil.hideViews(holder.joinLiveClass);
            } else {
                LearningUtil.showViews(holder.joinLiveClass);
            }
        }
    }

    /**
     * True only when the status equals one of three values: missed, cancelled or failed. All other
     * statuses count as conducted.
     */
    private boolean isClassNotConducted(EventsModel eventsModel) {
        return (eventsModel.getStatus() == EventsStatus.CLASS_MISSED.getStatus() ||
                eventsModel.getStatus() == EventsStatus.CLASS_CANCELLED.getStatus() ||
                eventsModel.getStatus() == EventsStatus.FAILED.getStatus());
    }

    /**
     * Broadcasts the mask action before the network call. It then asks LiveClient to join by event
     * id, with the result handled by the JOIN_LIVE callback from CallbackFactory.
     */
    protected void joinClass(EventsModel eventsModel) {
        LearningUtil.broadCastMaskAction(context);
        LiveClient liveClient = new LiveClient(context);
        BaseCallback baseCallback = CallbackFactory.getCallback(context, CallbackAction.JOIN_LIVE);
        liveClient.joinLiveClass(eventsModel.getId(), baseCallback);
    }

    @Override
    public int getItemCount() {
        return eventsModels == null ? 0 : eventsModels.size();
    }

    /**
     * Builds a new PopupMenu on every click from the stored menu list, adding items in list order
     * and keeping each item's enabled flag. Menu choices go to the MenuItemClickListener created
     * for this row's event.
     */
    class OnMenuButtonClickListener implements View.OnClickListener {
        private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
        private Activity context;
        private List<MenuModel> menuModels;

        OnMenuButtonClickListener(Activity context, List<MenuModel> models, EventsModel eventsModel) {
            this.context = context;
            this.menuModels = models;
            this.onMenuItemClickListener = new MenuItemClickListener(eventsModel);
        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(context, v);
            for (MenuModel model : menuModels) {
                popup.getMenu().add(1, model.getMenuId(), 0, model.getName()).setEnabled(model.isEnabled());
            }

            popup.setOnMenuItemClickListener(this.onMenuItemClickListener);
            popup.show();
        }
    }

    /**
     * Handles popup choices for one event. Id 36 opens the details fragment, and id 38 asks for
     * confirmation and then reports a delete to notesListener. Any other id does nothing.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private EventsModel model;

        MenuItemClickListener(EventsModel assignment) {
            this.model = assignment;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 36:
                    navigateToDetailsFragment(model);
                    break;
                case 38:
                    LearningUtil.showMessageDialog(context, context.getString(R.string.assignment_delete_confirm_text),
                            R.string.btnYes, R.string.btnCancel, (dialog, which) -> notesListener.onDeleteAssignment(model), null);
                    break;

            }
            // Returns false whichever item was chosen.
            return false;
        }
    }

    /**
     * Replaces the main content container with a detail fragment for this event, under the
     * TestDetails tag.
     */
    protected void navigateToDetailsFragment(EventsModel model) {
        LiveClassDetailFragment liveClassDetailFragment = new LiveClassDetailFragment();
        liveClassDetailFragment.setEventsModel(model);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, liveClassDetailFragment, Tag.TestDetails);
    }

    /**
     * Appends to the current rows and rebinds everything through notifyDataSetChanged.
     */
    public void addAll(List<EventsModel> mLmsModels) {
        eventsModels.addAll(mLmsModels);
        notifyDataSetChanged();
    }

    public void clear() {
        // The size is read before clearing so that the removal range covers every old row. With 5
        // rows, this reports positions 0 to 4 as removed.
        int size = eventsModels.size();
        eventsModels.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Looks up the row's views once per holder. The notes icon starts hidden until a bind finds
     * notes for the event.
     */
    protected class MypalLive extends RecyclerView.ViewHolder {
        ImageView subjectIcon;
        ImageView notesAttachment;
        ImageView ctxMenuImage;
        TextView eventName;
        TextView subjectName;
        TextView teacherName;
        TextView startDate;
        TextView startTime;
        TextView endTime;
        TextView liveClassStatus;
        Button joinLiveClass;
        ImageView videoImg;
        ViewGroup subjectLayout;
        ViewGroup videoLayout;
        TextView videoSubjectName;
        ViewGroup timeLayout;
        CardView cardViewID;
        Button btnSubmitAssignment;


        public MypalLive(@NonNull View itemView) {
            super(itemView);
            subjectIcon = itemView.findViewById(R.id.subjectIcon);
            notesAttachment = itemView.findViewById(R.id.notesAttachment);
            ctxMenuImage = itemView.findViewById(R.id.testPopupId);
            eventName = itemView.findViewById(R.id.tvEventName);
            subjectName = itemView.findViewById(R.id.tvSubjectName);
            teacherName = itemView.findViewById(R.id.tvProfName);
            startDate = itemView.findViewById(R.id.tvStartDate);
            startTime = itemView.findViewById(R.id.tvStartTime);
            endTime = itemView.findViewById(R.id.tvEndTime);
            liveClassStatus = itemView.findViewById(R.id.tvStatus);
            joinLiveClass = itemView.findViewById(R.id.joinLiveClass);
            notesAttachment.setVisibility(View.GONE);
            videoImg = itemView.findViewById(R.id.video_url);
            subjectLayout = itemView.findViewById(R.id.subjectLayout);
            videoLayout = itemView.findViewById(R.id.videoLayout);
            videoSubjectName = itemView.findViewById(R.id.videoSubjectName);
            timeLayout = itemView.findViewById(R.id.timeLayout);
            cardViewID = itemView.findViewById(R.id.cardViewID);
            btnSubmitAssignment = itemView.findViewById(R.id.btnSubmitAssignment);
        }
    }
}
