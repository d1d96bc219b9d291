/*
 * Builds and runs a modal feedback dialog with a grid of rating emojis. Once an emoji is tapped, a
 * panel appears with that rating's title, description, reason question and a grid of reasons that
 * can be toggled. FeedbackDialog inflates the layout and sizes the dialog. EmojiRVAdapter handles
 * emoji taps, enlarging the chosen emoji and asking RatingOverviewInflater to rebuild the panel,
 * and ReasonRVAdapter toggles reasons. All three inner classes write into the one UserFeedback
 * held by the outer instance, which the close icon or the submit button sends through
 * FeedbackClient before cancelling the dialog.
 */
package com.calsara.learning.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.client.FeedbackClient;
import com.calsara.learning.model.feedback.ModuleRatingModel;
import com.calsara.learning.model.feedback.RatingModel;
import com.calsara.learning.model.feedback.UserFeedback;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class FeedbackDialog {

    /**
     * Resource-key patterns filled with String.format, so a rating of "x" looks up
     * "feedback.emoji.x". Only the reason pattern takes an integer (%d), matching the
     * List<Integer> of reason ids.
     */
    private final static String FEEDBACK_EMOJI_PREFIX = "feedback.emoji.%s";
    private final static String FEEDBACK_RATING_PREFIX = "feedback.rating.text.%s";
    private final static String FEEDBACK_RATING_DESC_PREFIX = "feedback.rating.description.%s.%s";
    private final static String FEEDBACK_RATING_REASON_Q_PREFIX = "feedback.rating.reason.question.%s.%s";
    private final static String FEEDBACK_REASON_PREFIX = "feedback.rating.reason.%d";

    /**
     * Created in showDialog and read later by the close and submit listeners, so those listeners
     * rely on showDialog having run first.
     */
    private Dialog dialog;
    private ModuleRatingModel moduleRatingModel;
    /**
     * Shared mutable result: the emoji adapter sets the rating, the overview panel clears it,
     * reason taps report toggles into it, and submitFeedback sends it.
     */
    private UserFeedback userFeedback;
    private Context context;

    public FeedbackDialog(Context context, ModuleRatingModel moduleRatingModel, UserFeedback userFeedback) {
        this.context = context;
        this.moduleRatingModel = moduleRatingModel;
        this.userFeedback = userFeedback;
    }

    public void showDialog() {
        // Inflated with no parent because the view is attached later through addContentView with
        // an explicit pixel size.
        View emojiView = LayoutInflater.from(context).inflate(R.layout.fragment_feedback, null, false);
        TextView label = (TextView) emojiView.findViewById(R.id.label);
        // The label keeps its layout state unless the model supplies a label key, in which case
        // the looked-up text is set and the view is made visible.
        if (moduleRatingModel.getLabel() != null) {
            label.setText(LearningUtil.getResourceString(context, moduleRatingModel.getLabel()));
            LearningUtil.showViews(label);
        }

        RecyclerView ratingsRV = (RecyclerView) emojiView.findViewById(R.id.ratingsRV);
        ViewGroup ratingOverview = (ViewGroup) emojiView.findViewById(R.id.ratingOverview);

        // Four emojis per row. The adapter also gets the overview container so that a tap can fill
        // it.
        GridLayoutManager emojiManager = new GridLayoutManager(context, 4);
        EmojiRVAdapter emojiRVAdapter = new EmojiRVAdapter(context, ratingOverview, moduleRatingModel);
        ratingsRV.setLayoutManager(emojiManager);
        ratingsRV.setAdapter(emojiRVAdapter);

        // The cast requires the Context given to the constructor to be an Activity, otherwise a
        // ClassCastException is thrown here.
        final Point screenSize = LearningUtil.getScreenSize((Activity) context);
        float margin = LearningUtil.convertDpToPixel(LearningUtil.getDimension(context, R.dimen.widget_intboard_popup_margin), context);

        // The dialog fills the screen minus the margin on each side: a 1080 x 1920 screen with a
        // 40 px margin gives 1000 x 1840. The float results are truncated to int below.
        float width = screenSize.x - (margin * 2);
        float height = screenSize.y - (margin * 2);

        dialog = new Dialog(context);
        dialog.addContentView(emojiView, new LinearLayout.LayoutParams((int) width, (int) height));
        // Back presses and outside touches do not dismiss it, so the only ways out are the close
        // icon (when enabled) and the submit button in the rating panel.
        dialog.setCancelable(false);
        dialog.show();

        // Clicking sends whatever UserFeedback holds so far, which can be no rating at all if no
        // emoji was tapped, and then cancels the dialog.
        ImageView feedbackClose = (ImageView) emojiView.findViewById(R.id.feedbackClose);
        if (moduleRatingModel.isShowClose()) {
            feedbackClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFeedback();
                    dialog.cancel();
                }
            });
        } else {
            // Without the close icon, the dialog can only be left by choosing an emoji and
            // pressing submit.
            LearningUtil.hideViews(feedbackClose);
        }
    }

    /**
     * A new client is built per submission, and null is passed as the second argument, so no
     * result is handled before the dialog is cancelled.
     */
    private void submitFeedback() {
        FeedbackClient client = new FeedbackClient(context);
        client.submitRating(userFeedback, null);
    }

    /**
     * Binds one emoji per RatingModel and tracks the single enlarged holder, so that choosing an
     * emoji behaves like a radio group.
     */
    class EmojiRVAdapter extends RecyclerView.Adapter<EmojiRVAdapter.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private ModuleRatingModel moduleRatingModel;
        /**
         * Holder whose emoji is currently enlarged, or null until the first tap.
         */
        private ViewHolder currentHolder;
        private RatingOverviewInflater ratingOverviewInflater;

        EmojiRVAdapter(Context context, ViewGroup ratingOverview, ModuleRatingModel moduleRatingModel) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.moduleRatingModel = moduleRatingModel;
            this.ratingOverviewInflater = new RatingOverviewInflater(context, inflater, ratingOverview);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View emojiItem = inflater.inflate(R.layout.fragment_feedback_emoji_item, null, false);
            return new ViewHolder(emojiItem);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position indexes the same ratings list that getItemCount sizes.
            RatingModel ratingModel = moduleRatingModel.getRatings().get(position);
            String rating = ratingModel.getRating();
            String emoji = LearningUtil.getResourceString(context, String.format(FEEDBACK_EMOJI_PREFIX, rating));
            // EmojiCompat must already be initialised, because get() throws otherwise. process()
            // returns text the view can render as emoji.
            holder.emoji.setText(EmojiCompat.get().process(emoji));
            holder.emoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The base size is re-read on each tap. The previous selection is reset to it,
                    // then this emoji is set to 1.5 times that size, so a base of 24 gives 36 sp.
                    // Tapping the same emoji twice just resets and re-enlarges it.
                    float size = LearningUtil.getDimension(context, R.dimen.feedback_emoji_size);
                    if (currentHolder != null) {
                        currentHolder.emoji.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                    }
                    currentHolder = holder;
                    // The selected emoji is shown enlarged
                    holder.emoji.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (size * 1.5));
                    // Runs before setRating, so the new rating is stored after the panel's clear()
                    // call rather than before it.
                    ratingOverviewInflater.inflateRatingOverview(ratingModel);
                    userFeedback.setRating(rating);
                }
            });
        }

        @Override
        public int getItemCount() {
            return moduleRatingModel.getRatings().size();
        }

        /**
         * Holds only the emoji view, and the cast requires R.id.emoji in the item layout to be an
         * EmojiAppCompatTextView.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private EmojiAppCompatTextView emoji;

            ViewHolder(View itemView) {
                super(itemView);
                emoji = (EmojiAppCompatTextView) itemView.findViewById(R.id.emoji);
            }
        }
    }

    /**
     * Owns the overview container and replaces its whole content each time an emoji is chosen.
     */
    class RatingOverviewInflater {

        private Context context;
        private LayoutInflater inflater;
        private ViewGroup ratingOverview;

        RatingOverviewInflater(Context context, LayoutInflater inflater, ViewGroup ratingOverview) {
            this.context = context;
            this.inflater = inflater;
            this.ratingOverview = ratingOverview;
        }

        void inflateRatingOverview(RatingModel ratingModel) {
            // Removing the old views and clearing UserFeedback drops any reasons picked under a
            // previous rating, from both the screen and the data.
            ratingOverview.removeAllViews();
            userFeedback.clear();
            // attachToRoot is true, so the panel is added to the container at once and the lookups
            // below find its views.
            View ratingView = inflater.inflate(R.layout.fragment_feedback_rating_overview, ratingOverview, true);
            TextView ratingCode = (TextView) ratingView.findViewById(R.id.ratingCode);
            ratingCode.setText(LearningUtil.getResourceString(context, String.format(FEEDBACK_RATING_PREFIX, ratingModel.getRating())));

            TextView ratingDesc = (TextView) ratingView.findViewById(R.id.ratingDesc);
            // The description is keyed by module and rating, while the question below is keyed by
            // module and the rating's feedback type, so several ratings can share one question.
            String desc = LearningUtil.getResourceString(context, String.format(FEEDBACK_RATING_DESC_PREFIX, moduleRatingModel.getModule(), ratingModel.getRating()));
            ratingDesc.setText(desc);

            TextView reasonQuestion = (TextView) ratingView.findViewById(R.id.reasonQuestion);
            String question = LearningUtil.getResourceString(context, String.format(FEEDBACK_RATING_REASON_Q_PREFIX, moduleRatingModel.getModule(), ratingModel.getFeedbackType()));
            reasonQuestion.setText(question);

            RecyclerView reasonsRV = (RecyclerView) ratingView.findViewById(R.id.reasonsRV);

            // Two reasons per row. A fresh adapter per emoji tap means every reason starts
            // unselected.
            GridLayoutManager reasonManager = new GridLayoutManager(context, 2);
            ReasonRVAdapter reasonRVAdapter = new ReasonRVAdapter(context, inflater, ratingModel.getReasons());
            reasonsRV.setLayoutManager(reasonManager);
            reasonsRV.setAdapter(reasonRVAdapter);

            Button ratingSubmit = (Button) ratingView.findViewById(R.id.ratingSubmit);
            // Same submit-then-cancel action as the close icon.
            ratingSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFeedback();
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * Shows the reason ids of one rating as toggle buttons and mirrors each toggle into
     * UserFeedback.
     */
    class ReasonRVAdapter extends RecyclerView.Adapter<ReasonRVAdapter.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<Integer> reasons;

        ReasonRVAdapter(Context context, LayoutInflater inflater, List<Integer> reasons) {
            this.context = context;
            this.inflater = inflater;
            this.reasons = reasons;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View reasonItem = inflater.inflate(R.layout.fragment_feedback_reason_item, null, false);
            return new ViewHolder(reasonItem);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Integer reason = reasons.get(position);
            // The reason text key uses the integer id, so reason 7 gives
            // "feedback.rating.reason.7".
            final String reasonText = LearningUtil.getResourceString(context, String.format(FEEDBACK_REASON_PREFIX, reason));

            holder.reasonView.setText(reasonText);
            holder.reasonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection state lives on the holder rather than in the reasons list. Each
                    // tap flips it, restyles the button and passes the id with the new state to
                    // addReason.
                    holder.selected = !holder.selected;

                    if (holder.selected) {
                        changeColor(holder.reasonView, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
                    } else {
                        changeColor(holder.reasonView, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
                    }

                    userFeedback.addReason(reason, holder.selected);
                }
            });
        }

        /**
         * On API 16 and above the drawable resource is applied. Below that, setBackground does not
         * exist, so only the flat backgroundColor is used. The text colour is set in both cases.
         */
        private void changeColor(@NonNull TextView textView, int backgroundResId, int backgroundColor, int textColor) {
            if (Build.VERSION.SDK_INT >= 16) {
                textView.setBackground(context.getResources().getDrawable(backgroundResId));
            } else {
                textView.setBackgroundColor(context.getResources().getColor(backgroundColor));
            }
            textView.setTextColor(context.getResources().getColor(textColor));
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Starts unselected for every new holder.
             */
            private boolean selected = false;
            private TextView reasonView;

            ViewHolder(View itemView) {
                super(itemView);
                reasonView = (TextView) itemView.findViewById(R.id.reasonButton);
            }
        }
    }
}
