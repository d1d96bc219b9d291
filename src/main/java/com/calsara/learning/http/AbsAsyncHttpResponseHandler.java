/*
 * Response handler base whose override ignores its argument and always enables pool-thread
 * callbacks.
 */
package com.calsara.learning.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class AbsAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

  @Override
  public void setUsePoolThread(final boolean usePoolThread) {
    super.setUsePoolThread(true);
  }
}
