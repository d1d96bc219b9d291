/*
 * Reacts only to "CHAPTER_RC_ACTION" broadcasts, copying any "extraParams" bundle into the
 * fragment and then passing the "data" string to its renderUI with that action.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public class ChapterRCReceiver extends BaseBroadCastReceiver {

    public ChapterRCReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        if ("CHAPTER_RC_ACTION".equals(intent.getAction())) {
            this.renderUI(intent, "CHAPTER_RC_ACTION");
        }
    }

    public void renderUI(Intent intent, String action) {
        String result = intent.getStringExtra("data");
        BaseFragment fromFragment = getFromFragment();
        // Params are set before renderUI, so the fragment already holds them when it renders; a
        // missing bundle leaves earlier params in place.
        if (intent.getBundleExtra("extraParams") != null) {
        	fromFragment.setExtraParams(intent.getBundleExtra("extraParams"));
        }
        getFromFragment().renderUI(result, action);
    }
}
