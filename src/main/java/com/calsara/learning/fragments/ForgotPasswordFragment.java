package com.calsara.learning.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.model.ForgotPassword;
import com.calsara.learning.recievers.AuthReceiver;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;

/**
 * Forgot-password screen inside LoginActivity. The user's mobile (or user name) gets an OTP; the
 * OTP and a new password then reset the password. Errors come back to this screen's AuthReceiver,
 * which calls postLoad with the step that failed and shows the message.
 */
public class ForgotPasswordFragment extends BaseFragment {

    private EditText mobileET;
    private Button sendOtpBtn;
    private LinearLayout resetLayout;
    private EditText otpET;
    private EditText newPasswordET;
    private Button resetBtn;

    public ForgotPasswordFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        registerReceiver(new AuthReceiver(this, getContext()), LearningConstants.ACTION_FORGOT_PASSWORD,
                LearningConstants.ACTION_RESET_PASSWORD);

        return super.createLayoutView(R.layout.fragment_forgot_password, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        mobileET = view.findViewById(R.id.fp_mobile);
        sendOtpBtn = view.findViewById(R.id.fp_sendOtpBtn);
        resetLayout = view.findViewById(R.id.fp_resetLayout);
        otpET = view.findViewById(R.id.fp_otp);
        newPasswordET = view.findViewById(R.id.fp_newPassword);
        resetBtn = view.findViewById(R.id.fp_resetBtn);

        sendOtpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileET.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    mobileET.setError(getString(R.string.error_field_required));
                    mobileET.requestFocus();
                } else {
                    sendOtp(mobile);
                }
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpET.getText().toString();
                String newPassword = newPasswordET.getText().toString();
                boolean cancel = false;
                View focusView = null;

                if (TextUtils.isEmpty(otp)) {
                    otpET.setError(getString(R.string.error_field_required));
                    focusView = otpET;
                    cancel = true;
                }

                // Same password rules as ChangePasswordFragment. When both fields fail, focus ends
                // on the new-password field.
                if (TextUtils.isEmpty(newPassword)) {
                    newPasswordET.setError(getString(R.string.error_field_required));
                    focusView = newPasswordET;
                    cancel = true;
                } else if (newPassword.length() < 4) {
                    newPasswordET.setError(getString(R.string.err_min_password_length));
                    focusView = newPasswordET;
                    cancel = true;
                } else if (newPassword.length() > 20) {
                    newPasswordET.setError(getString(R.string.err_max_password_length));
                    focusView = newPasswordET;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                    resetPassword(mobileET.getText().toString(), otp, newPassword);
                }
            }
        });
    }

    @Override
    public void renderUI(String response, String action) {
        if (LearningConstants.ACTION_FORGOT_PASSWORD.equals(action)) {
            // The OTP went out: the second step opens below the mobile field.
            LearningUtil.showViews(resetLayout);
            otpET.requestFocus();
            LearningUtil.showToast(getContext(), getString(R.string.forgot_password_otp_sent));
        } else if (LearningConstants.ACTION_RESET_PASSWORD.equals(action)) {
            // OK goes back to the login screen.
            LearningUtil.showDialog(getContext(), getString(R.string.password_update_success), R.string.btnOk,
                    -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back(getContext());
                            dialog.cancel();
                        }
                    },
                    null);
        }
    }

    /**
     * Called by AuthReceiver before the error dialog. A failed reset clears the OTP so it can be
     * entered again; a failed OTP request returns to the mobile field.
     */
    public void postLoad(Bundle extraParams) {
        if (extraParams != null && LearningConstants.ACTION_RESET_PASSWORD.equals(extraParams.getString("action"))) {
            otpET.setText(null);
            otpET.requestFocus();
        } else {
            mobileET.requestFocus();
        }
    }

    @Override
    public void setTitle() {
        // do nothing
    }

    private void sendOtp(String mobile) {
        AuthClient client = new AuthClient(getContext());
        LearningUtil.broadCastMaskAction(getContext());
        // The client appends the value to the query unchanged, so it is encoded here.
        client.generateOTPSendToMobile(LearningConstants.FORGOT_PASSWORD_URI, Uri.encode(mobile),
                getCallback(CallbackAction.FORGOT_PASSWORD, LearningConstants.ACTION_FORGOT_PASSWORD));
    }

    private void resetPassword(String mobile, String otp, String newPassword) {
        ForgotPassword forgotPassword = new ForgotPassword();
        forgotPassword.setMobile(mobile);
        forgotPassword.setOtp(otp);
        forgotPassword.setNewPassword(newPassword);

        AuthClient client = new AuthClient(getContext());
        LearningUtil.broadCastMaskAction(getContext());
        client.resetPassword(forgotPassword,
                getCallback(CallbackAction.RESET_PASSWORD, LearningConstants.ACTION_RESET_PASSWORD));
    }

    /**
     * Errors are sent to this screen's own action with the step in extraParams, instead of to the
     * activity's SHOW_ERROR.
     */
    private BaseCallback getCallback(CallbackAction callbackAction, String step) {
        BaseCallback callback = CallbackFactory.getCallback(getContext(), callbackAction);
        callback.setBroadCastErrorToFragment(true);
        Bundle extraParams = new Bundle();
        extraParams.putString("action", step);
        callback.setExtraParams(extraParams);
        return callback;
    }
}
