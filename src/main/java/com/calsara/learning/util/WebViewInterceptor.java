/*
 * A WebViewClient that loads some pages itself. For URLs LearningUtil.isMyPalUrl accepts, it
 * fetches them with its own HTTP client, adding the stored auth token and a "Mobile-" User-Agent,
 * and passes the response stream to the WebView. Other URLs get the default handling.
 * Page-finished events go to an optional listener. One client, created per instance, serves all
 * intercepted requests.
 */
package com.calsara.learning.util;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.IOException;
import java.io.InputStream;

public class WebViewInterceptor extends WebViewClient {

    private CloseableHttpClient client;
    private Context context;

    public WebViewInterceptor(Context context){
        this.context = context;
        this.client = HttpClients.createDefault();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        if(LearningUtil.isMyPalUrl(s)){
            try {
                HttpGet httpGet = new HttpGet(s);
                // The token is read on every request, so a changed token applies from the next
                // intercepted request.
                Header header = new BasicHeader("Authorization",LearningUtil.getToken(this.context));
                // http.agent is the runtime's default agent string.
                Header agent = new BasicHeader("User-Agent","Mobile-"+ System.getProperty("http.agent"));

                httpGet.setHeader(header);
                httpGet.setHeader(agent);

                HttpResponse response = client.execute(httpGet);

                Header type = response.getEntity().getContentType();

                InputStream inputStream = response.getEntity().getContent();

                String typeString = null;
                String encodingString = null;

                // The content type header and its charset may be absent. In that case null is passed
                // to WebResourceResponse.
                if(type != null){
                    // For "text/html; charset=UTF-8" the first element's name is "text/html" and
                    // its charset parameter is "UTF-8". These become the MIME type and encoding.
                    HeaderElement[] elements = type.getElements();
                    if(elements.length > 0){
                        typeString = elements[0].getName();
                        NameValuePair charset = elements[0].getParameterByName("charset");
                        if(charset != null){
                            encodingString = charset.getValue();
                        }
                    }
                }

                // The WebView reads and closes this stream, so the content is not consumed here.
                return new WebResourceResponse(typeString, encodingString, inputStream);
            } catch (ClientProtocolException exc) {
                // Returning null makes the WebView load the resource by itself, without the
                // headers added above.
                return null;
            } catch (IOException exc) {
                return null;
            }
        }else{
            return super.shouldInterceptRequest(webView, s);
        }

    }


    public interface OnPageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    private OnPageFinishedListener onPageFinishedListener;

    @Override
    public void onPageFinished(WebView view, String url) {
        // Without a listener, page-finished events are dropped.
        if(onPageFinishedListener != null){
            onPageFinishedListener.onPageFinished(view, url);
        }
    }

    public OnPageFinishedListener getOnPageFinishedListener() {
        return onPageFinishedListener;
    }

    public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
        this.onPageFinishedListener = onPageFinishedListener;
    }

}
