/*
 * Converts asynchronous HTTP results into a Bundle for a ResponseCallback. A success bundle holds
 * the status code under respCode, the UTF-8 decoded body under data when the body is non-empty,
 * and hasError set to false. Failures use the Bundle built by LearningUtil.getErrorBundle. With no
 * callback, either outcome only calls LearningUtil.broadCastUnMaskAction.
 */
package com.calsara.learning.client;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class HttpClientResponseHandler extends AbsAsyncHttpResponseHandler {

    private Context context;


    private ResponseCallback responseCallback;

    public HttpClientResponseHandler(Context context, ResponseCallback responseCallback) {
        this.context = context;
        this.responseCallback = responseCallback;
    }


    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        if (responseCallback != null) {
            Bundle responseBundle = new Bundle();
            responseBundle.putInt("respCode", i);
            // A null or empty body leaves the data key absent, for example on a 204 response, so
            // callbacks must handle a missing key.
            if (bytes != null && bytes.length > 0) {
                String responseString;
                try {
                    responseString = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset if UTF-8 is reported as
                    // unsupported.
                    responseString = new String(bytes);
                }
                responseBundle.putString("data", responseString);
            }
            responseBundle.putBoolean("hasError", false);
            responseCallback.processResponse(context, responseBundle);
        } else {
            LearningUtil.broadCastUnMaskAction(context);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        if (responseCallback != null) {
            // Checked because a failure may arrive without an exception, for example on a plain
            // error status code.
            if (throwable != null) {
                throwable.printStackTrace();
            }
            Bundle errorBundle = LearningUtil.getErrorBundle(i , bytes , throwable);
            responseCallback.processResponse(context, errorBundle);
        } else {
            LearningUtil.broadCastUnMaskAction(context);
        }
    }
}
