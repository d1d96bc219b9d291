/*
 * Single-method callback around which this package's HttpClientResponseHandler instances are
 * constructed.
 */
package com.calsara.learning.client;

import android.content.Context;
import android.os.Bundle;

/**
 * Adapter to HttpClientResponseHandler
 */
public interface ResponseCallback {
    void processResponse(Context context, Bundle info);
}
