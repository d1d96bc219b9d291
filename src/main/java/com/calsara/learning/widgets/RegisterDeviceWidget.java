/*
 * Widget with a single button that links this device to the signed-in user. A click masks the
 * screen and POSTs to /devices/{uid}/users with the auth token as the Authorization header. When
 * data reaches _renderWidget, the mask is lifted, the device id is written into the cached user
 * details, a success message is shown and the widget is hidden. loadData does nothing, so no
 * request goes out until the button is pressed.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.User;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RegisterDeviceWidget extends AbstractWidget {
    private TextView registerBtn;

    public RegisterDeviceWidget(Context context, String authToken,
                                WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.DEVICE_REGISTRATION, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
        registerBtn = getContainerView().findViewById(R.id.registerDeviceTV);

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RegisterDeviceWidget.this.onRegisterBtnClick();
            }

        });
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {
    }

    @Override
    void _renderWidget(String data) {
        // Lifts the mask set in onRegisterBtnClick, then stores the user JSON with this device's
        // UID so the cached details match the registration.
        LearningUtil.broadCastUnMaskAction(context);
        User user = LearningUtil.getUser(context);
        user.getUserDetails().setDeviceId(LearningUtil.getDeviceUID(context));
        String userDetails = JsonUtils.toJson(user, User.class);
        LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences",
                "user_details", userDetails);
        LearningUtil.updateDevice(context, data);
        LearningUtil.showMessageDialog(context, context.getString(R.string.device_registered_successful_msg));
        LearningUtil.hideViews(getContainerView());
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler) {
        // Do nothing.
    }

    private void onRegisterBtnClick() {
        LearningUtil.broadCastMaskAction(context);
        WidgetAsyncResponseHandler responseHandler = new WidgetAsyncResponseHandler(context, WidgetName.DEVICE_REGISTRATION, widgetAction);
        responseHandler.setAction("ASSESSMENT_DASHBOARD");
        BasicNameValuePair authHeader = new BasicNameValuePair("Authorization", authToken);
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        String uid = LearningUtil.getDeviceUID(context);
        // Without a device UID there is nothing to register, so the mask is lifted at once rather
        // than left over the screen.
        if (uid != null) {
            // Sends an empty body with a JSON content type; the handler carries the
            // DEVICE_REGISTRATION tag and the ASSESSMENT_DASHBOARD action.
            client.post(context, "/devices/" + uid + "/users", null,
                    new NameValuePair[]{authHeader}, ContentType.APPLICATION_JSON.getMimeType(),
                    responseHandler);
        } else {
            LearningUtil.broadCastUnMaskAction(context);
        }
    }

}
