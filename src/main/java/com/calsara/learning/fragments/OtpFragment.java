/*
 * Runs the one-time-password step of sign-up. It collects a 4-character code, sends it with the
 * stored Registration through AuthClient, and handles the VERIFY_OTP result in renderUI, where a
 * positive status leads to the login screen. A 120-second CountDownTimer keeps the resend link
 * disabled and shows the remaining time on each tick. When the timer finishes, the link becomes
 * clickable, and a click restarts the countdown and requests a new code. setRegistration must be
 * called before the view is built, because initializeUIComponents reads the mobile number from the
 * model, and the context comes from onAttach.
 */
package com.calsara.learning.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.components.OtpEditText;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.Registration;
import com.calsara.learning.recievers.SignUpBroadCastReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.Locale;

public class OtpFragment extends BaseFragment {
    public static final String TAG = "OtpFragment";

    /**
     * Built in onCreateView with the context from onAttach, which runs earlier in the fragment
     * lifecycle, and registered under the VERIFY_OTP action name.
     */
    private BroadcastReceiver receiver;

    private Button btnVerify;

    private OtpEditText otpEditText;
    private TextView resendOtp;
    private TextView otpDisplayTV;
    private Registration model;
    private CountDownTimer timer;
    private long mTimeLeftinMillis;
    /**
     * True while the countdown runs, and the resend click handler checks it so a new code cannot
     * be requested before the timer ends.
     */
    private boolean flagTimerActive;
    private Context context;

    public void setRegistration(Registration model) {
        this.model = model;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new receiver is created and registered each time the view is created.
        receiver = new SignUpBroadCastReceiver(this, context);
        registerReceiver(receiver, CallbackAction.VERIFY_OTP.name());
        return createLayoutView(R.layout.fragment_otp, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        otpEditText = (OtpEditText) view.findViewById(R.id.et_otp);
        btnVerify = (Button) view.findViewById(R.id.signup_submit);
        resendOtp = (TextView) view.findViewById(R.id.resend_otp);
        flagTimerActive = true;
        mTimeLeftinMillis = 120000;
        otpDisplayTV = (TextView) view.findViewById(R.id.otpDisplayId);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly four characters are accepted; the model gets the code just before
                // the request, so the same Registration carries it to verifyOTP.
                if (otpEditText.getText().toString().length() == 4) {
                    model.setOtp(otpEditText.getText().toString());
                    verifyOTP();
                } else {
                    LearningUtil.showToast(getActivity(), getString(R.string.err_enter_correct_otp));
                }
            }
        });
        // The duration is fixed when the timer is built, so later restarts always run the full 120
        // seconds, ticking once per second.
        timer = new CountDownTimer(mTimeLeftinMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stores the remaining time so updateCountDownText can format it.
                mTimeLeftinMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                flagTimerActive = false;
                resendOtp.setClickable(true);
                SpannableString otpResendOption = new SpannableString(getString(R.string.otp_resend_option));
                // Underlines from character index 20 to the end, so the resend string resource
                // must be at least 20 characters long.
                otpResendOption.setSpan(new UnderlineSpan(), 20, otpResendOption.length(), 0);
                resendOtp.setText(otpResendOption);
            }
        };
        timer.start();

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flagTimerActive) {
                    // Resetting the field only keeps it in step until the first tick, since
                    // start() on the existing timer already restarts from the full length.
                    mTimeLeftinMillis = 120000;
                    timer.start();
                    flagTimerActive = true;
                    resendOtp();
                }
            }
        });

        otpDisplayTV.setText(context.getString(R.string.otp_sent_display_message, model.getMobileNo()));
    }

    private void updateCountDownText() {
        // Example: 95000 ms left gives 95 s, which is 1 minute and 35 seconds, displayed as
        // "01:35".
        int minutes = (int) (mTimeLeftinMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftinMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        // Set on every tick so the link stays disabled until onFinish turns it back on.
        resendOtp.setClickable(false);
        resendOtp.setText(getString(R.string.otp_resend_time_remaining) + " " + timeLeftFormatted);
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void renderUI(String callback, String actionName) {
        // The mask raised in verifyOTP is cleared first, whatever the action or outcome.
        LearningUtil.broadCastUnMaskAction(context);
        if (CallbackAction.VERIFY_OTP.name().equals(actionName)) {
            Registration registration = JsonUtils.fromJson(callback, new TypeToken<Registration>() {
            }.getType());
            // A null result or a false status leaves the screen unchanged, so the user can edit
            // the code and try again.
            if (registration != null && registration.isOtpStatus()) {
                // The timer is null after clearComponents, hence the check.
                if (timer != null) {
                    timer.cancel();
                    flagTimerActive = false;
                }
                UserActivityLogger.lognoauth(context, Action.STUDENT_SIGNUP, null, null);
                forwardLoginScreen(registration);
            }
        }
    }

    private void verifyOTP() {
        // The mask stays up until renderUI handles the callback.
        LearningUtil.broadCastMaskAction(context);
        AuthClient client = new AuthClient(context);
        client.verifyOTP(model, new DefaultCallback(context, CallbackAction.VERIFY_OTP));
    }

    @Override
    public void clearComponents() {
        otpEditText.setText(null);
        if (timer != null) {
            timer.cancel();
            // Nulling the timer lets renderUI's null check skip the cancel after teardown.
            timer = null;
        }
        super.clearComponents();
    }

    private void forwardLoginScreen(Registration model) {
        // The dialog shows the mobile number and password taken from the server response, not from
        // the local model.
        LearningUtil.showMessageDialog(context, getString(R.string.user_login_success, model.getMobileNo(), model.getPassword()));
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.login, new LoginFragment(), Tag.LoginFragment);
    }

    private void resendOtp() {
        LearningUtil.broadCastMaskAction(context);
        AuthClient client = new AuthClient(context);
        // The mobile number is joined straight into the query string, and the reply is tagged
        // RESEND_OTP rather than VERIFY_OTP.
        client.resendOtp("/learning/api/resend_otp?mobile=" + model.getMobileNo(),
                new DefaultCallback(context, CallbackAction.RESEND_OTP));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
