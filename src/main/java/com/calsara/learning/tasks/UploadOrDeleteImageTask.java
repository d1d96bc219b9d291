/*
 * Uploads a local image or deletes a remote one at a single URL, chosen by the ACTION passed in,
 * with a spinner dialog shown meanwhile. doInBackground fetches the stored token, builds an
 * HttpClientResponseHandler around the caller's ResponseCallback, and sends either a PUT of the
 * image bytes as application/octet-stream or a DELETE. Either request carries an Authorization
 * header. Results reach the caller only through that callback. An exception thrown by the client
 * call is turned into a status-500 error bundle and broadcast. onPostExecute just dismisses the
 * dialog.
 */
package com.calsara.learning.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calsara.learning.client.HttpClientResponseHandler;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningSyncHttpClient;
import com.calsara.learning.util.BitmapUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.ref.WeakReference;

public class UploadOrDeleteImageTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so the task doesn't keep the Context alive; every use calls get() on it again.
     */
    private WeakReference<Context> contextReference;
    private Uri imageUri;
    private String uploadUrl;
    private ProgressDialog progressDialog;
    private ResponseCallback callback;
    /**
     * Must be non-null, because switching on a null enum throws NullPointerException.
     */
    private ACTION action;


    public UploadOrDeleteImageTask(Context context,String uploadUrl,Uri imageUri,ResponseCallback callback,ACTION action) {
        this.contextReference = new WeakReference<Context>(context);
        this.imageUri = imageUri;
        this.uploadUrl = uploadUrl;
        this.callback = callback;
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(contextReference.get());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait, we are downloading your image file...");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        LearningSyncHttpClient learningHttpClient = LearningSyncHttpClient.getLearningSyncHttpClient();
        String token = LearningUtil.getToken(contextReference.get());
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        // The callback supplied by the caller receives the outcome of whichever request runs.
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(contextReference.get(), callback);
        switch(action) {
            case UPLOAD: uploadImage(learningHttpClient,tokenHeader,responseHandler);
                break;

            case DELETE: deleteImage(learningHttpClient,tokenHeader,responseHandler);
                break;

            default:
                break;
        }

        // Nothing is returned; the outcome goes only through the callback or the error broadcast.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs whatever the outcome, so the dialog closes after both success and failure.
        progressDialog.dismiss();
    }

    private void deleteImage(LearningSyncHttpClient learningHttpClient,NameValuePair tokenHeader,AbsAsyncHttpResponseHandler responseHandler) {
        try {
            learningHttpClient.delete(contextReference.get(),uploadUrl, null, new NameValuePair[] {tokenHeader},responseHandler);
        } catch(Throwable t) {
            // Uses the exception's toString when it has no message. A message-less
            // NullPointerException becomes the body "java.lang.NullPointerException".
            Bundle errorBundle = LearningUtil.getErrorBundle(500,(t.getMessage() != null ? t.getMessage() : t.toString()).getBytes(),t);
            LearningUtil.broadCastServerError(contextReference.get(), errorBundle);
        }
    }

    private void uploadImage(LearningSyncHttpClient learningHttpClient,NameValuePair tokenHeader,AbsAsyncHttpResponseHandler responseHandler) {
            // The whole file is read into memory before the try, so only failures of the put
            // itself are turned into an error broadcast here.
            byte[] bytes = BitmapUtils.readFile(contextReference.get(),imageUri);

            try {
                // The raw bytes form the request body, labelled application/octet-stream, with the
                // token header as the only header.
                learningHttpClient.put(contextReference.get(),uploadUrl,new NameValuePair[]{tokenHeader},ContentType.APPLICATION_OCTET_STREAM.getMimeType(),responseHandler,bytes);
            } catch(Throwable t) {
                Bundle errorBundle = LearningUtil.getErrorBundle(500,(t.getMessage() != null ? t.getMessage() : t.toString()).getBytes(),t);
                LearningUtil.broadCastServerError(contextReference.get(), errorBundle);
            }

    }

    /**
     * UPLOAD sends a PUT of the image bytes and DELETE sends a DELETE, both to uploadUrl.
     */
    public enum ACTION {UPLOAD,DELETE};


}
