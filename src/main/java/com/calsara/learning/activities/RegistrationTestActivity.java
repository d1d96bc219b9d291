/*
 * Hosts the user test screen in registration mode. It forwards the "testURL" extra to a
 * UserTestFragment inside a Bundle and adds that fragment to the container under the Test tag.
 * While the activity is started it also listens for "LOGIN" broadcasts, registering the receiver
 * in onStart and removing it in onStop.
 */
package com.calsara.learning.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.UserTestFragment;
import com.calsara.learning.recievers.LoginBroadCastReceiver;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;

public class RegistrationTestActivity extends AppCompatActivity {

    /**
     * Null outside the onStart–onStop window. The null checks below use this to register once and
     * unregister once.
     */
    private BroadcastReceiver loginReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regtest);
        Menus.loadMenus(this);

        Intent intent = getIntent();

        UserTestFragment userTestFragment = new UserTestFragment();
        // Set before the fragment is added, so the flag is already in place when the fragment
        // starts.
        userTestFragment.setRegistrationTest(true);
        Bundle bundle = new Bundle();
        // The URL is passed through as is; if the extra is absent the fragment receives null under
        // "testURL".
        bundle.putString("testURL", intent.getStringExtra("testURL"));
        userTestFragment.setArguments(bundle);
        LearningUtil.addFragment(this, R.id.reg_test_container_id, userTestFragment, Tag.Test);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (loginReceiver == null) {
            loginReceiver = new LoginBroadCastReceiver(this);
            LearningUtil.registerReceiver(this, loginReceiver, new IntentFilter("LOGIN"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loginReceiver != null) {
            LearningUtil.unregisterReceiver(this, loginReceiver);
            // Reset so the next onStart registers a new receiver.
            loginReceiver = null;
        }
    }
}
