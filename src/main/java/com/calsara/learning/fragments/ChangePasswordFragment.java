/*
 * Collects an old and a new password, checks them on the client and sends a valid pair through
 * AuthClient with a callback built for the change-password action. onCreateView registers an
 * AuthReceiver that holds this fragment for the "CHG_PASS_ACTION" broadcast. renderUI shows a
 * success dialog whose OK button navigates back.
 */
package com.calsara.learning.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.recievers.AuthReceiver;
import com.calsara.learning.util.LearningUtil;

public class ChangePasswordFragment extends BaseFragment {

    private ImageView backBtnEle;
    private EditText oldPassword;
    private EditText newPassword;
    private Button changePasswordBtn;

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //register BroadCastReceiver
        registerReceiver(new AuthReceiver(this, getContext()), "CHG_PASS_ACTION");

        return super.createLayoutView(R.layout.fragment_changepassword, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        backBtnEle = view.findViewById(R.id.cp_backBtn);
        oldPassword = view.findViewById(R.id.cp_oldPassword);
        newPassword = view.findViewById(R.id.cp_newPassword);
        changePasswordBtn = view.findViewById(R.id.cp_changePasswordBtn);

        backBtnEle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v.getContext());
            }
        });

        // Validation reports every faulty field at once but sends nothing until both fields pass.
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPasswordStr = oldPassword.getText().toString();
                String newPasswordStr = newPassword.getText().toString();
                // cancel collects failures from both checks, and focusView ends up as the last
                // faulty field; if both are faulty, that is the new password.
                Boolean cancel = false;
                View focusView = null;

                if (TextUtils.isEmpty(oldPasswordStr)) {
                    oldPassword.setError(getString(R.string.error_field_required));
                    focusView = oldPassword;
                    cancel = true;
                }

                // The new password must have 4 to 20 characters, both limits included: "abc" (3)
                // gets the minimum-length error, a 21-character string gets the maximum-length
                // error, and lengths 4 and 20 pass.
                if (TextUtils.isEmpty(newPasswordStr)) {
                    newPassword.setError(getString(R.string.error_field_required));
                    focusView = newPassword;
                    cancel = true;
                } else if (newPasswordStr.length() < 4) {
                    newPassword.setError(getString(R.string.err_min_password_length));
                    focusView = newPassword;
                    cancel = true;
                } else if (newPasswordStr.length() > 20) {
                    newPassword.setError(getString(R.string.err_max_password_length));
                    focusView = newPassword;
                    cancel = true;
                }

                // focusView is non-null whenever cancel is true, because every branch that sets
                // cancel also sets focusView.
                if (cancel) {
                    // There was an error; don't attempt the change and focus the
                    // last form field with an error.
                    focusView.requestFocus();
                } else {
                    changePassword(oldPasswordStr, newPasswordStr);
                }
            }
        });
    }

    @Override
    public void renderUI(String response, String action) {
        // The response and action are not inspected, so any call here shows the success message.
        LearningUtil.showDialog(getContext(), getString(R.string.password_update_success), R.string.btnOk,
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigation back runs before the dialog is cancelled, both inside the OK
                        // handler.
                        back(getContext());
                        dialog.cancel();
                    }
                },
                null);
    }

    @Override
    public void setTitle() {
        // do nothing
    }

    /**
     * Update the password with the one enterd by user.
     */
    private void changePassword(String oldPassword, String newPassword) {
        // A fresh client and callback are built for each attempt, so no request state is kept on
        // the fragment.
        AuthClient client = new AuthClient(getContext());
        BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.CHANGE_PASSWORD);
        // The mask broadcast is sent before the request starts, so it comes before any result the
        // callback can deliver.
        LearningUtil.broadCastMaskAction(getContext());
        client.changePassword(oldPassword, newPassword, callback);
    }
}
