/*
 * Shows the settings screen: links to the profile and change-password screens, the device id, the
 * device's notification registration status, and for B2C users the organization code with a dialog
 * to change it. Requests go out through AssessmentClient and DeviceClient with a DefaultCallback
 * tagged by a CallbackAction. DataReceiver, registered in onCreateView and removed in onDetach,
 * handles the three actions by reading the intent's action name and its data extra. The
 * organization fetched in onCreateView is kept in myOrganization, so the change dialog can reject
 * the code already in use.
 */
package com.calsara.learning.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.AssessmentClient;
import com.calsara.learning.client.DeviceClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.OrganizationModel;
import com.calsara.learning.model.User;
import com.calsara.learning.recievers.BaseBroadCastReceiver;
import com.calsara.learning.services.AuthenticationService;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.entity.ContentType;

import java.net.URLEncoder;

public class SettingsFragment extends BaseFragment {
    private View changePasswordView, profileView;
    private BroadcastReceiver receiver;
    private Button changeOrgBtn, editProfileBtn;
    private String deviceId;
    private TextView stDeviceId, myPALCodeTV;
    private ImageView notificationEnabledIcon, backBtnEle;
    private Context context;
    /**
     * Null until the GET_ORG response is parsed; while null the change dialog skips its same-code
     * check.
     */
    private OrganizationModel myOrganization;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered only once per instance, so recreating the view does not add a second receiver
        // for the same actions.
        if (receiver == null) {
            receiver = new DataReceiver(context);
            LearningUtil.registerReceiver(context, receiver, CallbackAction.DEVICE_REGISTRATION_STATUS.name(), CallbackAction.JOIN_ORG.name(), CallbackAction.GET_ORG.name());
        }
        // Sent before the layout exists; the answer is applied later by the receiver through
        // setOrgValues.
        getOrganization();
        return super.createLayoutView(R.layout.fragment_settings, inflater, container);
    }


    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        this.backBtnEle = (ImageView) view.findViewById(R.id.st_backBtn);
        this.editProfileBtn = (Button) view.findViewById(R.id.st_editProfileBtn);
        this.changePasswordView = view.findViewById(R.id.st_changePasswordLayout);
        this.profileView = view.findViewById(R.id.st_profileLayout);
        this.stDeviceId = (TextView) view.findViewById(R.id.st_device_id);
        this.notificationEnabledIcon = (ImageView) view.findViewById(R.id.notification_enabled_icon);
        myPALCodeTV = (TextView) view.findViewById(R.id.st_myPALCode);
        changeOrgBtn = (Button) view.findViewById(R.id.st_changeOrg);

        this.backBtnEle.setOnClickListener(LearningUtil.onBackClickListener());

        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProfileFragment f = new ProfileFragment();
                LearningUtil.replaceFragment(getActivity(), R.id.main_content, f, Tag.Profile);
            }
        });

        this.profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProfileFragment f = new ProfileFragment();
                LearningUtil.replaceFragment(getActivity(), R.id.main_content, f, Tag.Profile);
            }
        });

        this.changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChangePasswordFragment f = new ChangePasswordFragment();
                LearningUtil.replaceFragment(getActivity(), R.id.main_content, f, Tag.ChangePassword);
            }
        });

        // deviceId must be read first, because checkNotificationEnabled only asks for the status
        // when it is non-empty.
        initializeDeviceId();
        checkNotificationEnabled();
        initializeMyPALCode(view);
    }


    /**
     * Only B2C users see the code row and get a click handler on the change button; for other
     * users the button has no handler.
     */
    private void initializeMyPALCode(final View rootView) {

        if (LearningUtil.isB2CUser(getContext())) {
            LearningUtil.showViews(rootView.findViewById(R.id.st_myPALCodeLayout));
            LearningUtil.broadCastMaskAction(context);
            changeOrgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayChangeOrgDialog();
                }
            });
        }
    }

    /**
     * Only B2C users fetch their organization, by the org id in the stored user details; the
     * answer arrives as GET_ORG.
     */
    private void getOrganization() {

        final User user = LearningUtil.getUser(context);
        if (user.getUserDetails().isB2c()) {
            AssessmentClient client = new AssessmentClient(getContext());
            client.get(LearningHttpClient.getAssessmentHttpClient(), "/organizations/" + user.getUserDetails().getOrgId(), new DefaultCallback(context, CallbackAction.GET_ORG));
        }
    }

    /**
     * The dialog cannot be closed by back or by a tap outside; it closes through the close button
     * or after a submit.
     */
    private void displayChangeOrgDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_dialog, new LinearLayout(getContext()), false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        inflate.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        final EditText codeET = (EditText) inflate.findViewById(R.id.myPALCodeET);
        TextView submitBtn = (TextView) inflate.findViewById(R.id.myPALChangeBtn);
        // The dialog is dismissed after every submit, including when a toast rejects the code.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String orgCode = codeET.getText().toString();
                // An empty input and the current organization's code are both rejected locally,
                // without a request.
                if (TextUtils.isEmpty(orgCode))
                    LearningUtil.showToast(v.getContext(), getString(R.string.empty_org_code_err));
                else if (myOrganization != null && orgCode.equals(myOrganization.getOrgCode()))
                    LearningUtil.showToast(v.getContext(), getString(R.string.same_org_code_err));
                else {
                    try {
                        AssessmentClient client = new AssessmentClient(v.getContext());
                        // The code is URL-encoded into the oc query parameter, so a code like A B
                        // is sent as A+B; the reply arrives as JOIN_ORG.
                        client.put(LearningHttpClient.getAssessmentHttpClient(), "/requests/orgs?oc=" + URLEncoder.encode(codeET.getText().toString(), "UTF-8"),
                                null, ContentType.APPLICATION_JSON.getMimeType(), new DefaultCallback(v.getContext(), CallbackAction.JOIN_ORG), null
                        );
                    } catch (Exception e) {
                        // Any exception while building or sending the request is shown as an
                        // incorrect-code error dialog.
                        LearningUtil.showErrorDialog(context, getString(R.string.incorrect_teacher_code));
                    }
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters with the context stored in onAttach, the same one used to register.
        if (this.receiver != null) {
            LearningUtil.unregisterReceiver(context, receiver);
        }
    }

    private void initializeDeviceId() {
        deviceId = LearningUtil.getDeviceUID(getContext());
        // A null id leaves the label as it was laid out.
        if (deviceId != null) {
            this.stDeviceId.setText(deviceId);
        }
    }

    @Override
    public void renderUI(String data, String extra) {

    }

    /**
     * Skips the status request when there is no device id, leaving the icon unchanged.
     */
    private void checkNotificationEnabled() {
        if (!LearningUtil.isEmpty(deviceId)) {
            final DeviceClient client = new DeviceClient(getContext());
            client.registrationStatus(getContext(), new DefaultCallback(context, CallbackAction.DEVICE_REGISTRATION_STATUS));
        }
    }

    class DataReceiver extends BaseBroadCastReceiver {
        public DataReceiver(final Context context) {
            super(context);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            String actionNameStr = intent.getAction();
            final CallbackAction actionName = CallbackAction.valueOf(actionNameStr);
            switch (actionName) {
                case DEVICE_REGISTRATION_STATUS:
                    // The exact string true shows the tick, any other non-empty value the cancel
                    // icon, and empty data leaves the icon as it is.
                    if (!LearningUtil.isEmpty(data)) {
                        if (data.equals("true")) {
                            notificationEnabledIcon.setImageResource(R.drawable.double_tick_100);
                        } else
                            notificationEnabledIcon.setImageResource(R.drawable.cancel_100);
                    }
                    break;
                case JOIN_ORG:
                    // Data 0 leads to the success dialog and then logout; any other non-empty
                    // value shows the org join approval message.
                    if (!LearningUtil.isEmpty(data)) {
                        if (data.equals("0")) {
                            logout();
                        } else
                            LearningUtil.showMessageDialog(SettingsFragment.this.getContext(), SettingsFragment.this.getString(R.string.org_join_approval_text));
                    }
                    break;
                case GET_ORG:
                    setOrgValues(data);
                    break;
            }
        }
    }

    /**
     * The logout service starts only when the user presses OK in the message dialog.
     */
    private void logout() {
        LearningUtil.showMessageDialog(context, getString(R.string.org_code_change_success_msg), R.string.btnOk, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AuthenticationService.startLogoutService(context);
                    }
                }, null
        );
    }

    /**
     * Parses the GET_ORG body and keeps it for the same-code check; the code label is filled only
     * for B2C users.
     */
    private void setOrgValues(final String data) {
        myOrganization = JsonUtils.fromJson(data, new TypeToken<OrganizationModel>() {
        }.getType());
        if (LearningUtil.isB2CUser(context))
            myPALCodeTV.setText(myOrganization.getOrgCode());
    }

    @Override
    public void setTitle() {

    }
}
