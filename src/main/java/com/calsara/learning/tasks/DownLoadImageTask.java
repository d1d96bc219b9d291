/*
 * Downloads an image, stores it in internal storage and shows it in an ImageView, with a spinner
 * dialog up meanwhile. onPreExecute shows the dialog on the UI thread. doInBackground sends a GET
 * with an Authorization header carrying the stored token. The inner handler saves the response
 * bytes and keeps the bitmap that comes back. doInBackground reads that field right after get
 * returns, so it relies on the client running the handler before returning. onPostExecute puts any
 * bitmap into the view and always dismisses the dialog; failures are broadcast as server-error
 * bundles.
 */
package com.calsara.learning.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningSyncHttpClient;
import com.calsara.learning.util.BitmapUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.ref.WeakReference;

public class DownLoadImageTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Weak references keep the task from holding the Context or view alive; onPostExecute checks
     * the view for null before using it.
     */
    private WeakReference<Context> contextReference;
    private WeakReference<ImageView> imageReference;
    private String imageUrl;
    private String destFileName;
    private String destFolder;
    private ProgressDialog progressDialog;

    public DownLoadImageTask(Context context,String imageUrl,String destFolder,String destFileName, ImageView imageView) {
        this.contextReference = new WeakReference<Context>(context);
        this.imageUrl = imageUrl;
        this.destFolder = destFolder;
        this.destFileName = destFileName;
        this.imageReference = new WeakReference<ImageView>(imageView);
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
    protected Bitmap doInBackground(Void... arg0) {
        LearningSyncHttpClient learningHttpClient = LearningSyncHttpClient.getLearningSyncHttpClient();
        String token = LearningUtil.getToken(contextReference.get());
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        DownloadImageHttpResponseHandler responseHandler = new DownloadImageHttpResponseHandler();
        try {
            // The token header is the only extra header sent; the handler's callbacks fill bitmap
            // or broadcast an error.
            learningHttpClient.get(contextReference.get(),imageUrl, null, new NameValuePair[] {tokenHeader},responseHandler);
        } catch(Throwable t) {
            // A thrown exception is reported as status 500, with the exception message as the
            // body, or an empty body when there is no message.
            Bundle bundle = LearningUtil.getErrorBundle(500,t.getMessage() != null ? t.getMessage().getBytes() : new byte[0],t);
            LearningUtil.broadCastServerError(contextReference.get(), bundle);
        }
        // Stays null when the request failed or threw, because only onSuccess assigns it.
        return responseHandler.bitmap;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(new Void[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view untouched, but the dialog below is still dismissed.
        if(bitmap != null) {
            ImageView imageView = imageReference.get();
            if(imageView != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        progressDialog.dismiss();
    }

    /**
     * Inner (non-static) class so it can reach the enclosing task's context reference, destFolder
     * and destFileName.
     */
    class DownloadImageHttpResponseHandler extends AbsAsyncHttpResponseHandler {
        private Bitmap bitmap;

        @Override
        public void onSuccess(int responseCode, Header[] headers, byte[] response) {
            // The stored bitmap is whatever saveInternalStorage returns for these bytes, so it may
            // itself be null.
            bitmap = BitmapUtils.saveInternalStorage(contextReference.get(),response,destFolder,destFileName);
        }

        @Override
        public void onFailure(int status, Header[] arg1, byte[] response, Throwable t) throws RuntimeException {
            // Builds a bundle from the HTTP status, response body and throwable and broadcasts it;
            // bitmap stays null, so nothing is shown.
            Bundle bundle = LearningUtil.getErrorBundle(status, response, t);
            LearningUtil.broadCastServerError(contextReference.get(), bundle);
        }
    }
}
