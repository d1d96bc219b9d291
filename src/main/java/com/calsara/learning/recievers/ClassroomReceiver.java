/*
 * Forwards every received intent unchanged to the handler given at construction, as a message with
 * what 11 and the intent as obj; no fragment is kept.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class ClassroomReceiver extends BaseBroadCastReceiver {

	private Handler handler;
	public ClassroomReceiver(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		this.handler.obtainMessage(11, intent).sendToTarget();
	}
}
