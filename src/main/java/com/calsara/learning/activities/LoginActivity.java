package com.calsara.learning.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.LoginFragment;
import com.calsara.learning.recievers.LoginBroadCastReceiver;
import com.calsara.learning.util.LearningUtil;

/**
 * Hosts the login flow in R.id.login: LoginFragment first, then the sign-up, OTP and
 * forgot-password screens those fragments open. A notification "payload" is handed to the login,
 * which passes it on to home.
 */
public class LoginActivity extends AppCompatActivity {

    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // On recreation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setActivityPayload(getIntent().getSerializableExtra("payload"));
            LearningUtil.replaceFragment(this, R.id.login, loginFragment, Tag.LoginFragment, false);
        }
    }

    /**
     * Masks, messages and server errors of the login screens, only while this screen is shown, so
     * home's own receiver is the only one once home is open. "LOGIN" itself is handled by
     * LoginFragment's receiver, and SHOW_TOAST is left out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (receiver == null) {
            receiver = new LoginBroadCastReceiver(this);
            LearningUtil.registerReceiver(getApplicationContext(), receiver, "SHOW_ERROR", "SHOW_MESSAGE",
                    "CONFIRM_MESSAGE", "MASK", "UNMASK");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            LearningUtil.unregisterReceiver(getApplicationContext(), receiver);
            receiver = null;
        }
    }
}
