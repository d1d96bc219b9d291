/*
 * Shows notifications as RecyclerView rows with notifier, title, description and an optional
 * image. Tapping a row uses the notification's type to look up a NotificationTargetFinder, asks it
 * for the fragment to open, and swaps that fragment into the main content. Lookups that return
 * null leave the screen unchanged.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.notification.NotificationTargetFinder;
import com.calsara.learning.notification.NotificationTargetFinderFactory;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NotificationModel> notificationModels;

    public NotificationAdapter(Context context, List<NotificationModel> notificationModels) {
        this.context = context;
        this.notificationModels = notificationModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_notification_item, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NotificationModel notificationModel = notificationModels.get(position);
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        notificationViewHolder.notifier.setText(notificationModel.getNotifier());
        // The title is the type's toString. Rows with no type get an empty title.
        if (notificationModel.getNotificationType() != null) {
            notificationViewHolder.title.setText(notificationModel.getNotificationType().toString());
        } else {
            notificationViewHolder.title.setText("");
        }
        notificationViewHolder.description.setText(notificationModel.getDescription());
        // The image view is shown only when there is an image path. It is explicitly hidden
        // otherwise, so a recycled holder does not keep an earlier image.
        if (notificationModel.getImagePath() != null) {
            LearningUtil.showViews(notificationViewHolder.notificationImage);
            LearningUtil.setImageUsingGlide(context, notificationModel.getImagePath(),
                    notificationViewHolder.notificationImage);
        } else {
            LearningUtil.hideViews(notificationViewHolder.notificationImage);
        }
        notificationViewHolder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finder and the fragment are each null-checked, so a type with no target, or
                // a finder that returns no fragment, makes the tap do nothing. The context must be
                // a FragmentActivity for the replacement.
                NotificationTargetFinder notificationTargetFinder = NotificationTargetFinderFactory.
                        getTargetFinder(notificationModel.getNotificationType());
                if (notificationTargetFinder != null) {
                    BaseFragment baseFragment = notificationTargetFinder.getTargetFragment(context, notificationModel);
                    if(baseFragment != null) {
                        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content,
                                baseFragment, Tag.Notifications);
                    }
                }

            }
        });
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView notifier;
        TextView title;
        TextView description;
        ImageView notificationImage;
        LinearLayout notificationLayout;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            notifier = itemView.findViewById(R.id.notifier);
            title = itemView.findViewById(R.id.notification_title);
            description = itemView.findViewById(R.id.notification_description);
            notificationImage = itemView.findViewById(R.id.notification_image);
            notificationLayout = itemView.findViewById(R.id.notificationLayout);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return notificationModels == null ? 0 : notificationModels.size();
    }

    /**
     * Appends to the list given to the constructor, which must be non-null and mutable, then
     * rebinds all rows.
     */
    public void addNotifications(List<NotificationModel> notifications) {
        notificationModels.addAll(notifications);
        notifyDataSetChanged();
    }
}
