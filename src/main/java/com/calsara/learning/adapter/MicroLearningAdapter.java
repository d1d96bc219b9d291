/*
 * Shows master classes as list rows with a name, thumbnail, presenter, concept names and an
 * interest button. Taps on a row open the video player, request speaker details, offer a notes
 * download or, after a confirm dialog, subscribe to the class. The isFromWidget flag set at
 * construction decides whether each network request reports through a widget response handler or
 * through a callback from CallbackFactory. Classes subscribed through this adapter are kept in a
 * set, so a recycled row still shows the disabled button before the model itself says subscribed.
 * Concept names are fetched on each bind, and a view tag stops a late reply from writing into a
 * row that now shows another class.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsara.learning.R;
import com.calsara.learning.activities.MicroLearningVideoPlayerActivity;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.HttpClientResponseHandler;
import com.calsara.learning.client.MasterClient;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MicroLearningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list; rows read it by adapter position.
     */
    private List<MasterClassModel> masterClasses;
    /**
     * The concepts reply casts this to Activity to reach the UI thread, so the adapter needs an
     * Activity context.
     */
    private Context context;
    /**
     * Fixed at construction; it selects the response handler type for both the speaker request and
     * the subscribe request.
     */
    private boolean isFromWidget;
    /**
     * Filled only by submit and never cleared, so it lasts as long as the adapter; membership
     * depends on MasterClassModel equality.
     */
    private final Set<MasterClassModel> subscribedClasses = new HashSet<>();

    public MicroLearningAdapter(Context context, List<MasterClassModel> masterClasses, boolean isFromWidget) {
        this.context = context;
        this.masterClasses = masterClasses;
        this.isFromWidget = isFromWidget;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_microlearning_item, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever builds this ViewHolder type, so the cast holds for every
        // row.
        final ViewHolder vh = (ViewHolder) holder;
        final MasterClassModel masterClass = masterClasses.get(position);
        vh.mlpName.setText(masterClass.getName());
        // The else branch clears the image so a recycled row does not keep the previous class's
        // thumbnail.
        if (masterClass.getVideo() != null && masterClass.getVideo().getThumbnailUrl() != null) {
            Glide.with(context).load(masterClass.getVideo().getThumbnailUrl()).into(vh.mlpVideoUrl);
        } else {
            Glide.with(context).clear(vh.mlpVideoUrl);
        }
        vh.mlpPresenter.setText(masterClass.getPresenter());
        vh.mlpVideoUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MicroLearningVideoPlayerActivity.class);
                // The whole model goes to the player under this key, so the player does not have
                // to look the class up again.
                intent.putExtra("micro_learning_video", masterClass);
                context.startActivity(intent);
            }
        });

        // A class counts as subscribed if it was subscribed here or the server model says so;
        // styling changes only on API 23 and up, while older devices get only the enabled flag.
        if (subscribedClasses.contains(masterClass) || (masterClass.getSubscriberModel() != null && masterClass.getSubscriberModel().getSubscribed())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vh.btnIamInterest.setBackground(context.getDrawable(R.drawable.n_grey_backgrourn_lr));
                vh.btnIamInterest.setTextColor(context.getColor(R.color.black_trans));
            }
            vh.btnIamInterest.setEnabled(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vh.btnIamInterest.setBackground(context.getDrawable(R.drawable.n_orange_background_lr));
                vh.btnIamInterest.setTextColor(context.getColor(R.color.white));
            }
            vh.btnIamInterest.setEnabled(true);
        }

        // The listener is set again on each bind so it captures this row's class; choosing No does
        // nothing.
        vh.btnIamInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = context.getResources().getString(R.string.confirm_interest_text);
                LearningUtil.showConfirmDialog(context, message, R.string.btnYes, R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(vh, masterClass);
                    }
                }, null);
            }
        });

        vh.presenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client is made per tap; the speaker id is sent with the handler that
                // isFromWidget selects.
                MasterClient mcClient = new MasterClient(context);
                if (isFromWidget) {
                    WidgetAsyncResponseHandler widgetAsyncResponseHandleer = new WidgetAsyncResponseHandler(context, WidgetName.MICRO_LEARNING, WidgetAction.GET_SPEAKER_DETAIL);
                    mcClient.getMasterClassSpeaker(masterClass.getSpeakerId(), widgetAsyncResponseHandleer);
                } else {
                    BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.GET_SPEAKER_DETAIL);
                    HttpClientResponseHandler mcasync = new HttpClientResponseHandler(context, callback);
                    mcClient.getMasterClassSpeaker(masterClass.getSpeakerId(), mcasync);
                }
            }
        });

        vh.notesAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts only after Yes, and Cancel passes no listener.
                LearningUtil.showMessageDialog(context, context.getString(R.string.notes_download_confirm_text), R.string.btnYes, R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LearningUtil.downloadClassNotes(context, masterClass);
                    }
                }, null);
            }
        });

        // Visibility is set in both branches because a recycled row may have been shown for a
        // class with the opposite state.
        if (masterClass.getNotes() != null) {
            LearningUtil.showViews(vh.notesAttachment);
        } else {
            LearningUtil.hideViews(vh.notesAttachment);
        }

        getConcepts(masterClass, vh.mlpConcepts);
    }

    /**
     * Greys and disables the button and records the class before the request is sent, so the row
     * looks subscribed at once; nothing here removes the set entry whatever the response.
     */
    private void submit(final ViewHolder vh, MasterClassModel masterClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            vh.btnIamInterest.setBackground(context.getDrawable(R.drawable.n_grey_backgrourn_lr));
            vh.btnIamInterest.setTextColor(context.getColor(R.color.black_trans));
        }
        vh.btnIamInterest.setEnabled(false);
        // Without this entry, scrolling the row away and back would rebind from a model whose
        // subscriber state has not changed and re-enable the button.
        subscribedClasses.add(masterClass);

        MasterClient mcClient = new MasterClient(context);
        if (isFromWidget) {
            WidgetAsyncResponseHandler widgetAsyncResponseHandleer = new WidgetAsyncResponseHandler(context, WidgetName.MICRO_LEARNING, WidgetAction.SUBSCRIBE_MICRO_LEARNING);
            mcClient.subscribeMasterClass(masterClass.getId(), widgetAsyncResponseHandleer);
        } else {
            BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.SUBSCRIBE_MICRO_LEARNING);
            HttpClientResponseHandler mcasync = new HttpClientResponseHandler(context, callback);
            mcClient.subscribeMasterClass(masterClass.getId(), mcasync);
        }
    }

    @Override
    public int getItemCount() {
        // Null counts as an empty list, so the adapter shows no rows.
        return masterClasses == null ? 0 : masterClasses.size();
    }

    /**
     * Looks up the row's child views once per inflated row so binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mlpName;
        private ImageView mlpVideoUrl;
        private TextView mlpPresenter;
        private TextView btnIamInterest;
        private LinearLayout presenterView;
        private TextView mlpConcepts;
        private ImageView notesAttachment;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mlpName = itemView.findViewById(R.id.mlpName);
            mlpVideoUrl = itemView.findViewById(R.id.mlpVideoUrl);
            mlpPresenter = itemView.findViewById(R.id.mlpPresenter);
            btnIamInterest = itemView.findViewById(R.id.btnIamInterest);
            mlpConcepts = itemView.findViewById(R.id.mlpConcepts);
            presenterView = itemView.findViewById(R.id.mlpPresenterView);
            notesAttachment = itemView.findViewById(R.id.notesAttachment);
        }
    }

    /**
     * Turns the concept ids into a comma list, e.g. [3, 7, 12] becomes "3,7,12", and fetches their
     * names from the assessment client. With no ids, no request is made. The TextView is cleared
     * first either way.
     */
    private void getConcepts(MasterClassModel masterClass, TextView mlpConcepts) {
        // The tag marks which class this TextView was last bound to; the async reply compares
        // against it before writing.
        mlpConcepts.setTag(R.id.mlpConcepts, masterClass);
        mlpConcepts.setText("");
        if (masterClass.getConceptIds() != null && masterClass.getConceptIds().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer id : masterClass.getConceptIds()) {
                sb.append(id).append(",");
            }

            // Drop the trailing comma
            String concepts = sb.deleteCharAt(sb.length() - 1).toString();
            // Sends an authorised GET through the assessment HTTP client with the comma list as
            // the conceptIds query value.
            new Get()
                    .with(context)
                    .withAuthHeader()
                    .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                    .url("/concepts?conceptIds=" + concepts)
                    .onSuccess(new Get.SuccessCallback() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, final byte[] bytes) {
                            ((Activity) context).runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null or empty body, or a row since bound to
                                            // another item, leaves the text in place.
                                            if (mlpConcepts.getTag(R.id.mlpConcepts) == masterClass && bytes != null && bytes.length > 0) {
                                                // The display string is built from the whole
                                                // response body decoded with the platform charset.
                                                StringBuilder conceptsString = LearningUtil.getConcepts(null, new String(bytes));

                                                // Longer concept lists get a smaller text size
                                                if (conceptsString.length() < 30) {
                                                    mlpConcepts.setTextSize(LearningUtil.getDimension(context, R.dimen.normal_text_size_1));
                                                } else if (conceptsString.length() >= 30 && conceptsString.length() < 50) {
                                                    // Lengths 30 through 49 land here, so a 29-character
                                                    // list keeps the normal size and a 50-character list
                                                    // drops to the smallest.
                                                    mlpConcepts.setTextSize(LearningUtil.getDimension(context, R.dimen.small_text_size));
                                                } else if (conceptsString.length() >= 50) {
                                                    mlpConcepts.setTextSize(LearningUtil.getDimension(context, R.dimen.smallest_text_size));
                                                }
                                                mlpConcepts.setText(conceptsString);
                                            }
                                        }
                                    }
                            );
                        }
                    })
                    .onFailure(new Get.FailureCallback() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On failure the text stays empty, because it was cleared before the
                            // request was sent.
                            LearningUtil.showToast(context, "Failed to fetch concepts");
                        }
                    })
                    .call();
        }
    }
}
