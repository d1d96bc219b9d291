/*
 * Reacts to user-test broadcasts: a CANCEL_UT action leaves the current test, and every other
 * action passes its "data" extra and action name to the attached fragment's renderUI.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.MenuModel;

public class UserTestReceiver extends BaseBroadCastReceiver {

    public UserTestReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a menuId extra, the HomePageActivity held as context processes a fixed MenuModel;
        // without one, the fragment's activity performs a back press.
        if ("CANCEL_UT".equals(intent.getAction())) {

            if (intent.hasExtra("menuId")) {
                int menuId = intent.getIntExtra("menuId", 1);
                ((HomePageActivity) this.context).processMenuItem(new MenuModel(1, -1, -1, "", false));
            } else
                getFromFragment().getActivity().onBackPressed();
        } else
            renderUI(intent, intent.getAction());
    }

    /**
     * Used for every action other than CANCEL_UT, including a null action.
     */
    private void renderUI(Intent intent, String action) {

        String data = intent.getStringExtra("data");
        getFromFragment().renderUI(data, action);
    }
}
