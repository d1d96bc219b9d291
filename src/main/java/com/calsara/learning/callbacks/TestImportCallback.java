package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.db.dao.SQLLiteTestDAO;
import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.http.LearningSyncHttpClient;
import com.calsara.learning.model.OptionModel;
import com.calsara.learning.model.QuestionModel;
import com.calsara.learning.model.TestDetailModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.notification.MypalNotificationManager;
import com.calsara.learning.util.BitmapUtils;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;

public class TestImportCallback extends BaseCallback {

    private int importId;

    public TestImportCallback(Context context, int importId) {
        super(context);
        this.importId = importId;
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        if (responseBundle.getBoolean("hasError")) {
            LearningUtil.updateImportStatus(context, importId, ImportExportStatus.DEVICE_FAILED);
        } else {
            String jsonData = responseBundle.getString("data");
            TestModel testModel = JsonUtils.fromJson(jsonData, new TypeToken<TestModel>(){}.getType());

            // now download test images and store locally
            downloadImages(context, testModel);

            // The connector is built on the application context rather than on the context passed
            // in.
            DatabaseConnector connector = new DatabaseConnector(context.getApplicationContext());
            try {
                // delete existing test from the database
                SQLLiteTestDAO dao = new SQLLiteTestDAO(connector);
                // Any stored test with the same id is removed before the insert, so importing a
                // test again replaces the earlier copy.
                dao.deleteTest(testModel.getId());

                // finally insert the test into the database
                dao.insertTest(testModel);
            } finally {
                connector.close();
            }

            // set the import status
            LearningUtil.updateImportStatus(context, importId, ImportExportStatus.DEVICE_SUCCESS);

            // notify the user that we have a new test scheduled
            notify(testModel);
        }
    }

    private void notify(TestModel testModel) {
        // The first format leaves one %s in the result, since "Next test is on %s" is inserted as
        // plain text. The second format then fills that placeholder with the formatted start time.
        String msg = String.format("Dear Student,%s, %s. All the best!!!", "Next test is on %s", "Please login to mypal app to check more details");
        // The pattern yields weekday, day, month, year and a 12-hour time with an AM/PM marker,
        // using the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy hh:mm aa");
        String message = String.format(msg, sdf.format(testModel.getStartTime()));
        
        MypalNotificationManager.getInstance().showNotification(getContext(), testModel.getName(), message);
    }

    private void downloadImages(Context context, TestModel testModel) {
        // Every detail is expected to have a question, and every question an option list, because
        // both are dereferenced without checks.
        for (TestDetailModel testDetail : testModel.getDetails()) {
            QuestionModel question = testDetail.getQuestion();
            if (!TextUtils.isEmpty(question.getImageUrl())) {
                // The question image is written as q_image.jpg in a directory derived from the
                // question id.
                SuccessCallback onSuccess = new SuccessCallback(LearningUtil.getQuestionImgDirPath(question.getId()), "q_image.jpg");
                new Get().with(context).url(question.getImageUrl())
                        .withHttpClient(LearningSyncHttpClient.getLearningSyncHttpClient())
                        .addHeader("X-SYS-ID-TOKEN", LearningUtil.getDeviceToken(context))
                        .onSuccess(onSuccess)
                        .call();

                // The download has ended when call returns. The URL is switched to the local path
                // only if SuccessCallback stored the file; a failed download keeps the server's URL.
                File questionImage = LearningUtil.getQuestionImgPath(context, question.getId());
                if (questionImage.isFile()) {
                    question.setImageUrl("file://" + questionImage.getAbsolutePath());
                }
            }

            for (OptionModel option : question.getOptions()) {
                if (!TextUtils.isEmpty(option.getImgUrl())) {
                    // Option images go to the question's option directory, named by option id; for
                    // example, option 7 is stored as 7.jpg.
                    SuccessCallback onSuccess = new SuccessCallback(LearningUtil.getOptionImgDirPath(question.getId()), option.getId() + ".jpg");
                    new Get().with(context).url(option.getImgUrl())
                            .withHttpClient(LearningSyncHttpClient.getLearningSyncHttpClient())
                            .addHeader("X-SYS-ID-TOKEN", LearningUtil.getDeviceToken(context))
                            .onSuccess(onSuccess)
                            .call();

                    // As with the question image, the URL is replaced only when the file actually
                    // exists after the call.
                    File optionImage = LearningUtil.getOptionImgPath(context, question.getId(), option.getId());
                    if (optionImage.isFile()) {
                        option.setImgUrl("file://" + optionImage.getAbsolutePath());
                    }
                }
                // clear the correct-option flag before storing the test on the device
                option.setIsCorrect(0);
            }
        }
    }

    /**
     * Writes downloaded bytes under the directory and file name fixed at creation. It is an inner
     * class so it can use the outer callback's context.
     */
    class SuccessCallback implements Get.SuccessCallback {

        private String dirToBeStored;
        private String fileName;

        SuccessCallback(String dirToBeStored, String fileName) {
            this.dirToBeStored = dirToBeStored;
            this.fileName = fileName;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            // The status code and headers are ignored; only the body bytes are saved.
            BitmapUtils.saveInternalStorage(getContext(), data, dirToBeStored, fileName);
        }
    }
}
