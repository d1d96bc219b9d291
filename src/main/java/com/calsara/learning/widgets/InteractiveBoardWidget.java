/*
 * Drives a counselling board. It reads counsel types and a reply count cached in user preferences,
 * wires the remarks text and submit button of the hosting Activity, and opens a popup dialog for
 * writing a remark. loadData feeds the cached JSON to the handler directly, so neither action
 * makes a network call. For INTERACTIVE_BOARD_GET_COUNSEL_TYPE, _renderWidget parses the types and
 * hands them to inflatePost through the remarks click listener, and the popup's submit then builds
 * a Counsel in createCounselRequest. The board's own submit button instead sends a fixed
 * telephonic request after a confirmation dialog.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.Counsel;
import com.calsara.learning.model.CounselType;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class InteractiveBoardWidget extends AbstractWidget {

    public InteractiveBoardWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment baseFragment) {
        super(context, WidgetName.INTERACTIVE_BOARD, authToken, widgetAction, baseFragment);
        this.context = context;
        this.authToken = authToken;
    }

    /**
     * Returns null for any action not in the switch. The groupId query value is fixed in this URL.
     */
    public String getDataURL() {

        String dataURL = null;

        switch (widgetAction) {
            case INTERACTIVE_BOARD_GET_COUNSEL_TYPE:
                dataURL = LearningConstants.GET_COUNSEL_TYPE_URL + "?groupId=2";
                break;
            case INTERACTIVE_BOARD_GET_COUNSEL_REPLY_COUNT:
                dataURL = LearningConstants.GET_COUNSEL_REPLY_COUNT_URL;
                break;
        }

        return dataURL;

    }

    // Serves the cached values from the user preferences instead of a network call
    public void loadData(AsyncHttpResponseHandler asyncHttpResponseHandler) {

        switch (widgetAction) {
            case INTERACTIVE_BOARD_GET_COUNSEL_TYPE:
                // Status 200 and null headers are passed because the bytes come from a stored
                // preference string, not from a response. The handler runs on the calling thread
                // before loadData returns.
                asyncHttpResponseHandler.onSuccess(HttpURLConnection.HTTP_OK, null, LearningUtil
                        .getString(context, "com.learning.calsara.UserPrefrences",
                                "counsel_type")
                        .getBytes());
                break;
            case INTERACTIVE_BOARD_GET_COUNSEL_REPLY_COUNT:
                asyncHttpResponseHandler.onSuccess(HttpURLConnection.HTTP_OK, null, LearningUtil
                        .getString(context, "com.learning.calsara.UserPrefrences",
                                "counsel_reply_count")
                        .getBytes());
                break;
        }

    }

    public void _renderWidget(String json) {

        if (json != null) {
            String reply;
            switch (widgetAction) {
                case INTERACTIVE_BOARD_GET_COUNSEL_TYPE:

                    Type type = new TypeToken<List<CounselType>>() {
                    }.getType();
                    List<CounselType> fromJSONList = JsonUtils.fromJson(json, type);

                    // Views are looked up in the Activity, so context must be an Activity whose
                    // layout contains ib_tvRemarks and ib_btnSubmit, or the cast fails.
                    Activity a = (Activity) context;
                    final LayoutInflater inflater = LayoutInflater.from(a);
                    TextView remarks = (TextView) a.findViewById(R.id.ib_tvRemarks);
                    // The listener keeps the list parsed in this render, so each tap opens a popup
                    // over the types from the most recent render that set it.
                    remarks.setOnClickListener(new View.OnClickListener() {
                        private List<CounselType> counselTypes = fromJSONList;

                        @Override
                        public void onClick(View view) {
                            inflatePost(inflater, view, counselTypes);
                        }
                    });

                    final ImageButton btnSubmit = (ImageButton) a.findViewById(R.id.ib_btnSubmit);
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String confirmMobileBook = context.getResources().getString(R.string.ib_btnSubmit_confirmTelephone);
                            // Only the OK choice sends anything: it broadcasts the mask action
                            // first and then posts the telephonic request. Cancel passes a null
                            // listener.
                            LearningUtil.showConfirmDialog(context, confirmMobileBook, R.string.btnOk, R.string.btnCancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LearningUtil.broadCastMaskAction(context);
                                    createTelephonicRequest(btnSubmit);
                                }
                            }, null);
                        }
                    });
                    // The two controls are shown only after the types are parsed and both
                    // listeners are set.
                    modifyComponentsVisibility(a, View.VISIBLE);

                    break;

                case INTERACTIVE_BOARD_GET_COUNSEL_REPLY_COUNT:

                    // The JSON must contain a replyCount key, because its value is dereferenced
                    // and formatted into the ib_reply_text string.
                    Map map = JsonUtils.fromJson(json, Map.class);
                    reply = String.format(context.getResources().getString(R.string.ib_reply_text),
                            map.get("replyCount").toString());
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Toggles both board controls together, looking up their ids in the given Activity on each
     * call.
     */
    public void modifyComponentsVisibility(Activity a, int visibility) {
        a.findViewById(R.id.ib_btnSubmit).setVisibility(visibility);
        a.findViewById(R.id.ib_tvRemarks).setVisibility(visibility);
    }

    /**
     * Reads the popup's spinner and remarks through the root view of the clicked submit button,
     * which is the dialog's view tree, so it must be called from a view inside that popup. The
     * selected spinner item is cast to CounselType, so the adapter must hold CounselType objects,
     * as inflatePost sets up. After sending, it broadcasts the unmask action.
     */
    private void createCounselRequest(View btnSubmit) {

        Counsel counsel = new Counsel();
        FragmentActivity activity = fragment.getActivity();
        Spinner spinner = LearningUtil.getSpinner((LinearLayout) btnSubmit.getRootView()
                .findViewById(R.id.ic_dropdDownWrapper));
        TextView remarks = (TextView) activity.findViewById(R.id.ib_tvRemarks);
        EditText etRemarks = (EditText) btnSubmit.getRootView().findViewById(R.id.ibp_etRemarks);
        int typeId = ((CounselType) spinner.getSelectedItem()).getId();
        String postRemark = etRemarks.getText().toString();

        counsel.setTypeId(typeId);
        counsel.setRemarks(postRemark);

        LearningUtil.createCounselRequest(activity, counsel);

        LearningUtil.broadCastUnMaskAction(context);

    }

    /**
     * Sends a Counsel with the type id of the TELEPHONIC enum constant and a fixed remark text.
     */
    private void createTelephonicRequest(View btnSubmit) {

        Counsel counsel = new Counsel();
        FragmentActivity activity = fragment.getActivity();

        counsel.setTypeId(com.calsara.learning.enums.CounselType.TELEPHONIC.getType());
        counsel.setRemarks("Request for telephonic");

        LearningUtil.createCounselRequest(activity, counsel);

    }

    /**
     * Empties the remarks box in the popup's view tree after a successful submit.
     */
    private void clearOnSubmit(View view) {
        EditText etRemarks = (EditText) view.getRootView().findViewById(R.id.ibp_etRemarks);
        etRemarks.setText("");
    }

    private void OnClose() {

    }

    /**
     * Sizes the popup to the screen minus one margin on each side. For example, a 1080×1920 px
     * screen with a 40 px margin gives a 1000×1840 dialog, and the remarks box gets half that
     * height, 920 px. Each call builds a new layout and a new Dialog.
     */
    private void inflatePost(LayoutInflater inflater, View view, List<CounselType> fromJSONList) {

        Point screenSize = LearningUtil.getScreenSize(fragment.getActivity());
        float screenMargin = LearningUtil.convertDpToPixel(LearningUtil.getDimension(context, R.dimen.widget_intboard_popup_margin), context);

        int width = (int) (screenSize.x - 2 * screenMargin);
        int height = (int) (screenSize.y - 2 * screenMargin);

        View viewLayout = inflater.inflate(R.layout.fragment_widget_interactive_board_post, null, false);

        LinearLayout layout = (LinearLayout) viewLayout.findViewById(R.id.ic_dropdDownWrapper);
        final Spinner counselType = LearningUtil.getSpinner(layout);
        counselType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The spinner rows show the CounselType objects from the latest counsel-type render, and
        // ArrayAdapter renders each one with its toString.
        ArrayAdapter counselTypes = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item_small, fromJSONList);
        counselTypes.setDropDownViewResource(R.layout.special_dropdown_layout);
        counselType.setAdapter(counselTypes);

        final EditText editText = (EditText) viewLayout.findViewById(R.id.ibp_etRemarks);
        editText.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                (int) (height * 0.5)));

        final Dialog dialog = new Dialog(context);
        dialog.addContentView(viewLayout, new LinearLayout.LayoutParams(width, height));

        ImageView btnSubmit = (ImageView) viewLayout.findViewById(R.id.ibp_btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty remarks keep the dialog open and show a message. Otherwise the request is
                // sent, the field is cleared and the dialog is cancelled, in that order.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    createCounselRequest(view);
                    clearOnSubmit(view);
                    dialog.cancel();
                } else {
                    LearningUtil.showMessageDialog(context, "Please enter the remarks..!");
                }
            }
        });

        ImageView btnClose = (ImageView) viewLayout.findViewById(R.id.ibp_btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dismisses the dialog without sending anything.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
