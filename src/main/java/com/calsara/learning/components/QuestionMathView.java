/*
 * Renders one test question as an HTML page inside a WebView, for answering it or for reviewing
 * the result. Callers set the question, the answer map, the don't-know list, the test type and the
 * flags, then call render(), which decides whether to add a "don't know" option and fills the
 * question template with HTML fragments built from those fields. When the interceptor client is
 * installed, a finished page in review mode triggers a request for related videos. The parsed
 * reply is then injected into the page through a JavaScript call on the UI thread.
 */
package com.calsara.learning.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.util.Config;
import com.calsara.learning.R;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.util.ContentFormatter;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.WebViewInterceptor;
import com.calsara.learning.util.WebViewUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The protected fields and fragment builders let subclasses change parts of the page while
 * loadData() still assembles the whole template.
 */
public class QuestionMathView extends WebView {

    protected String wrongColor;

    protected String rightColor;

    /**
     * Used with String.format, so each literal percent sign is doubled; the single %s takes an
     * asset file name under images.
     */
    protected static final String DRAWABLE_ANDROID_IMG_HTML = "<img style=\"width:90%%\" src=\"file:///android_asset/images/%s\"/>";

    private static final String STYLE = "style";

    /**
     * Filled with String.replace on #imgsrc#, not String.format, so its percent signs stay single.
     */
    private static final String IMAGE_TAG = "<img style=\"width:90%;height:90%\" src=\"#imgsrc#\"/>";

    private static final String SOL_BTN_HTML = "<input type=\"button\" value=\"%s\" onclick=\"getSolution(event)\" class=\"btn %s btn-peach\"/>";

    private static final String NUM_QUE_TV_STYLE = "num_que_tv_style";

    private static final String OPTSTYLE = "optstyle";

    private static final String TEXT_CLASS = "text_class";

    private static final String VIDEOS_HEADER = "videos_header";

    private static final String CORRECT_ANS_IMG_TAG = "<img style=\"width:30%%;height:30%%\" src=\"%s\"/>";

    private static final String MATH_FONT = "math_font";

    protected boolean readOnly;

    protected boolean showAnswers;

    /**
     * Arguments in order: option id, option id, disabled attribute, checked attribute, option id,
     * image URL. The %% become single percent signs after formatting.
     */
    private static final String RADIO_BUTTON_IMG = "<div class=\"margin-bottom:5%%\"><input type=radio name=q_opt id=q_optid_%s onclick=onoptselected(event) value=%s %s %s style=\"vertical-align:middle\"><img for=q_optid_%s onclick=onOptImgClick(event) style=\"vertical-align:middle;width:30%%;height:30%%\" src=\"%s\"/></div>";

    private static final String CHECKBOX_BUTTON_IMG = "<div class=\"margin-bottom:5%%\"><input type=checkbox name=q_opt id=q_optid_%s onclick=onoptselected(event) value=%s %s %s style=\"vertical-align:middle\"><img for=q_optid_%s onclick=onOptImgClick(event) style=\"vertical-align:middle\" src=\"%s\"/></div>";

    /**
     * Takes the same six arguments as the image form, with the option text as the last one.
     */
    protected static final String RADIO_BUTTON = "<label><input type=radio name=q_opt id=q_optid_%s onclick=onoptselected(event) value=%s %s %s><label for=q_optid_%s>%s</label></label><br>";

    protected static final String CHECKBOX_BUTTON = "<label><input type=checkbox name=q_opt id=q_optid_%s onclick=onoptselected(event) value=%s %s %s><label for=q_optid_%s>%s</label></label><br>";

    private static final String NUM_QUE_TV = "num_que_tv";

    /**
     * Arguments: the input id three times (label target, id and name), the stored answer, an
     * inline style and a disabled attribute; onkeyup passes each typed value back to page script.
     */
    private static final String NUMERICAL_QUE_HTML = "<label for=\"%s\" style=\"font-weight:bold\">Answer&nbsp; : &nbsp;</label><input type=\"number\" id=\"%s\" name=\"%s\" value=\"%s\" style=\"%s\" onkeyup=onnumqueanswered(event,this.value) %s/>";

    private static final String ANSWER = "answer";

    private static final String PREVIOUS_YEAR = "previous_year";

    private static final String QUESTION_TEXT = "question_text";

    private static final String OPTIONS = "options";

    private static final String QUESTION_IMG = "img";

    private static final String SOLUTION = "solution";

    private static final String SOL_BTN = "sol_btn";

    protected Question question;

    private boolean isBrowse;

    private TestRequest testRequest;

    /**
     * Keyed by question id. getOptionsHtml and getAnswerHtml read it without a null check, so it
     * must be set before render().
     */
    private SparseArray<UserTestAnswer> userAnswerMap;

    /**
     * Same six arguments as RADIO_BUTTON, but its click handler is onSelectedDontKnow instead of
     * onoptselected.
     */
    protected static final String RADIO_BUTTON_DNT_KNOW = "<label><input type=radio name=q_opt id=q_optid_%s onclick=onSelectedDontKnow(event) value=%s %s %s><label for=q_optid_%s>%s</label></label><br>";

    protected boolean dontKnowRadioFlag = false;

    /**
     * Holds the actual question ids that the user marked as "don't know".
     */
    private List<Integer> qdontKnowList;

    private int testTypeId;

    private String mConfig;

    private String NULL = null;

    private String textCssClass;

    private String sizeSuffix;

    private String baseUrl;

    /**
     * Assumes the context is an Activity, because the page-finished listener casts it to one.
     */
    public QuestionMathView(Context context, AttributeSet attrs) {

        super(context, attrs);
        //disable cache on load

        File file = context.getCacheDir();
        // Makes sure the cache directory exists before it is handed to the WebView as the app
        // cache path.
        if (!file.exists()) {
            Log.d("QuestionMathView" ,"cache directory does not exist : " + file.getAbsolutePath());
            boolean created = file.mkdirs();
            Log.d("QuestionMathView","isCacheDir created? " + created);
        }

        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(file.getAbsolutePath());

        // LOAD_NO_CACHE together with clearCache(true) at the end means each render fetches its
        // resources again.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setLoadWithOverviewMode(true);
        // The template and its assets are loaded from file URLs, so file access is switched on
        // here and below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(true);
        }
        getSettings().setUseWideViewPort(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");
        this.setBackgroundColor(Color.TRANSPARENT);
        // Hardware layers are used from KitKat on; older versions fall back to software rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        this.setHorizontalScrollBarEnabled(true);
        // This later setBuiltInZoomControls(true) overrides the false set above, so pinch zoom
        // works while the on-screen buttons stay hidden.
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        sizeSuffix = LearningUtil.getSizeSuffix(context);

        // A color resource read as a string has the form #AARRGGBB. Dropping the first three
        // characters removes the hash and the alpha, so "#ff0a7bd6" becomes "#0a7bd6" for use in
        // CSS.
        rightColor = getResources().getString(R.color.new_blue);
        rightColor = "#" + rightColor.substring(3);
        wrongColor = getResources().getString(R.color.new_peach_1);
        wrongColor = "#" +  wrongColor.substring(3);
        baseUrl = Config.getProperty("learning.app.url");
        // The interceptor, and with it the video lookup after a page loads, is only installed when
        // the device is online.
        if (!LearningUtil.isOffline(getContext())) {
            WebViewInterceptor interceptor = new WebViewInterceptor(getContext());
            interceptor.setOnPageFinishedListener(new QuestionPageFinishedListener());
            this.setWebViewClient(interceptor);
        }
        this.clearCache(true);
        this.setWebChromeClient(new WebViewUtils.MyChrome(getContext()));
    }

    @SuppressLint("JavascriptInterface")
    public void setJavascriptInterface(Object ctx, String intfName) {
        addJavascriptInterface(ctx, intfName);
    }

    /**
     * Each fragment is added as a named template parameter. Fragments that return null, such as a
     * missing image or solution button, are passed as null.
     */
    protected void loadData() {

        ContentFormatter parser = new ContentFormatter(getContext());
        parser.addParam("config", mConfig);
        parser.addParam("id", String.valueOf(question.getId()));
        parser.addParam(QUESTION_TEXT, LearningUtil.replaceUnicodeChars(question.getDescription()));
        if(showAnswers) {
            // The exam label is shown in brackets only in review mode. For example, "JEE 2019" is
            // shown as "[JEE 2019]".
            parser.addParam(PREVIOUS_YEAR, question.getExamAppeared() != null ? "[" + question.getExamAppeared() + "]" : NULL);
        } else {
            parser.addParam(PREVIOUS_YEAR, NULL);
        }
        parser.addParam(OPTIONS, getOptionsHtml());
        parser.addParam(OPTSTYLE, getOptionStyle());

        parser.addParam(NUM_QUE_TV, getNumericalQueHtmlTV());
        parser.addParam(NUM_QUE_TV_STYLE, getNumQueTVStyle());
        parser.addParam(QUESTION_IMG, getQuestionImageHtml());
        parser.addParam(ANSWER, getAnswerHtml());
        parser.addParam(SOL_BTN, getSolutionBtn());
        parser.addParam(SOLUTION, NULL);

        parser.addParam(STYLE, LearningUtil.getFontSizeStyle(getContext()));
        parser.addParam(TEXT_CLASS, LearningUtil.getCssClassForText(getContext()));
        parser.addParam(MATH_FONT, getMathFontSize());
        // The videos header is only filled in outside browse mode, which matches when the
        // page-finished listener asks for videos.
        if (!isBrowse) {
            parser.addParam(VIDEOS_HEADER, getContext().getString(R.string.videos_header_in_test));
        }

        String html = parser.parse("question_template.chtml");
        // With no base URL the page gets the WebView's default origin; "about:blank" is recorded
        // as the history URL.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");

    }

    public void config(String config) {
        mConfig = config;
    }

    /**
     * The flag must be set before loadData(), because getOptionsHtml reads it to decide whether to
     * add the extra option.
     */
    public void render() {

        setDontKnowRadioFlag();
        loadData();
    }

    protected void setDontKnowRadioFlag() {
        // Only single-answer questions in warm-up tests get the "don't know" option.
        if( !question.isHasMultiAns() && testTypeId == TestType.WARMUP.getType()){
            dontKnowRadioFlag = true;
        }
    }

    protected String getQuestionImageHtml() {
        if (!LearningUtil.isEmpty(question.getImageUrl())) {
            return IMAGE_TAG.replace("#imgsrc#", LearningUtil.getImageUrl(question.getImageUrl()));
        } else {
            return null;
        }
    }

    protected String getSolutionBtn() {
        if (showAnswers && !LearningUtil.isEmpty(question.getSolutionUrl())) {
            // Adds a size-specific button class such as "btn" plus the suffix, or no extra class
            // when there is no suffix.
            String sizeClass = !LearningUtil.isEmpty(sizeSuffix)?"btn"+ sizeSuffix : "";
            return String.format(SOL_BTN_HTML,
                    getResources().getString(R.string.btnChkQuestionSolution), sizeClass);
        } else {
            return null;
        }
    }

    private String getOptionStyle() {
        if (question.isNumerical()) {
            return "display:none";
        }
        return "";
    }

    /**
     * The answer box is shown only for numerical questions, and only when the user lacks the
     * teacher role and the view is not in browse mode.
     */
    private String getNumQueTVStyle() {
        if (question.isNumerical()) {
            if (LearningUtil.hasRole(getContext(), "teacher")) {
                return "display:none";
            } else if (isBrowse) {
                return "display:none";
            } else {
                return "";
            }
        } else {
            return "display:none";
        }
    }

    /**
     * Builds one wrapped div per option, in the iteration order of the option set. Options with an
     * image URL use the image template, and the value becomes the image URL instead of the text.
     */
    protected String getOptionsHtml() {
        UserTestAnswer userTestAnswer = userAnswerMap.get(question.getId());
        Set<Option> options = question.getOptions();
        StringBuilder htmlBuffer = new StringBuilder("<div>");
        String disabled = "";
        if (readOnly) {
            disabled = "disabled=\"disabled\"";
        }

        for (Option option : options) {
            // Questions with several correct answers use checkboxes; all others use radio buttons
            // in the shared q_opt group.
            String optionInnerHtml = question.isHasMultiAns() ? CHECKBOX_BUTTON : RADIO_BUTTON;
            String value = LearningUtil.replaceUnicodeChars(option.getDescription());
            if (!LearningUtil.isEmpty(option.getImgUrl())) {
                optionInnerHtml = question.isHasMultiAns() ? CHECKBOX_BUTTON_IMG : RADIO_BUTTON_IMG;
                value = LearningUtil.getImageUrl(option.getImgUrl());
            }

            String selected = "";
            // An option is pre-checked when the user's stored answer lists its id, so earlier
            // choices survive a re-render.
            if (userTestAnswer != null && userTestAnswer.getOptions() != null && userTestAnswer.getOptions().contains(option.getId())) {
                selected = "checked";
            }

            htmlBuffer.append("<div class=\"optdiv\">");
            htmlBuffer.append(String.format(optionInnerHtml, option.getId(), option.getId(), disabled, selected,
                    option.getId(), value));
            htmlBuffer.append("</div>");
        }
        if(dontKnowRadioFlag){

            String selected = "";

            // The extra option uses id and value -1, so it cannot collide with real option ids. It
            // is pre-checked when the question's actual id is in the don't-know list.
            if (qdontKnowList != null && qdontKnowList.contains(Integer.valueOf(question.getActualQId()))) {
                selected = "checked";
            }

            htmlBuffer.append("<div class=\"optdiv\">");
            htmlBuffer.append(String.format(RADIO_BUTTON_DNT_KNOW, -1, -1, disabled, selected,
                    -1, getResources().getString(R.string.radioBtnDontKnow)));
            htmlBuffer.append("</div>");
        }

        htmlBuffer.append("</div>");
        return htmlBuffer.toString();
    }

    /**
     * Teachers get an empty fragment. Otherwise the previous numeric answer, if any, is placed in
     * the value attribute.
     */
    private String getNumericalQueHtmlTV() {

        if (LearningUtil.hasRole(getContext(), "teacher")) {
            return "";
        }

        String disabled = "";
        if (readOnly) {
            disabled = "disabled=\"disabled\"";
        }
        String answer = "";
        if (userAnswerMap != null) {
            UserTestAnswer userTestAnswer = userAnswerMap.get(question.getId());
            if (userTestAnswer != null) {
                if (userTestAnswer.getAnswer() != null) {
                    answer = userTestAnswer.getAnswer();
                }
            }
        }
        StringBuilder htmlBuffer = new StringBuilder("<div>");
        // For question 42 the input id and name become "que_42".
        String queId = "que_" + question.getId();
        String styleAttr = "font-size:" + getMathFontSize();
        htmlBuffer.append(String.format(NUMERICAL_QUE_HTML, queId, queId, queId, answer, styleAttr, disabled));
        htmlBuffer.append("</div>");
        return htmlBuffer.toString();

    }

    /**
     * Converts the dimension to pixels and truncates it. For example, 16dp at density 2.0 gives
     * "32px".
     */
    private String getMathFontSize() {
        int sizeInPx = (int) LearningUtil.convertDpToPixel(LearningUtil.getDimension(getContext(),
                R.dimen.normal_text_size_1), getContext());

        return sizeInPx + "px";
    }

    /**
     * On the first touch, the parent is told not to steal the gesture, so the page can scroll and
     * zoom inside scrolling containers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Once the content scrolls past its edge, the parent may intercept again, so the outer
     * container can take over the swipe.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Returns an empty string unless answers are shown. Otherwise it adds a correct banner, or a
     * not-answered or don't-know note followed by the list of correct options.
     */
    protected String getAnswerHtml() {
        StringBuilder html = new StringBuilder();
        if (showAnswers) {

            UserTestAnswer userAnswer = userAnswerMap.get(question.getId());

            // A numerical question counts as unanswered when there is no stored answer text. Any
            // other question counts as unanswered when no option ids are stored, including an
            // empty set.
            boolean notAnswered = question.isNumerical()
                    ? userAnswer == null || userAnswer.getAnswer() == null
                    : userAnswer == null || userAnswer.getOptions() == null
                            || userAnswer.getOptions().size() == 0;


            boolean answeredCorrect = !notAnswered && LearningUtil.isAnsweredCorrect(question, userAnswer);

            if (answeredCorrect) {

                String correctText = getResources().getString(R.string.correct_answer_text);
                html.append(String.format("<div class=center><img src=\"file:///android_asset/svg/%s\"/> <span style=\"color:%s\">%s</span>" +
                        "</div>", getSvgAssetFile("new_check_blue"), rightColor, correctText));
            } else {
                if (notAnswered) {
                    String wrongText = getResources().getString(R.string.wrong_answer_text);
                    html.append(String.format("<div class=center><img src=\"file:///android_asset/svg/%s\"/> <span style=\"color:%s\">%s</span>" +
                            "</div>", getSvgAssetFile("new_clear_peach"), wrongColor, wrongText));
                    html.append("<br/>");

                }
                else if (qdontKnowList != null && qdontKnowList.contains(question.getActualQId())) {
                    html.append(String.format("<div style=\"color:%s\">", wrongColor));
                    html.append("<div>" + getResources().getString(R.string.dontknow_question_text) + "</div>");
                    html.append("<br/></div>");
                }

                html.append(String.format("<div style=\"color:%s\">", rightColor));
                html.append("<div>" + getResources().getString(R.string.correct_answer_text_is) + "</div>");
                html.append("<div>" + String.format(DRAWABLE_ANDROID_IMG_HTML, "img_line.png") + "</div>");

                for (Option option : question.getOptions()) {
                    // Options flagged 1 are correct. Image options show the image at 30% size, and
                    // the others show their text.
                    if (option.getIsCorrect() == 1) {
                        String value = LearningUtil.replaceUnicodeChars(option.getDescription());
                        if (!LearningUtil.isEmpty(option.getImgUrl())) {
                            value = String.format(CORRECT_ANS_IMG_TAG, LearningUtil.getImageUrl(option.getImgUrl()));
                        }
                        html.append("<div>" + value + "</div>");
                    }
                }

                html.append("</div>");
            }
        }
        return html.toString();
    }

    /**
     * Prefers a size-specific asset, the name plus sizeSuffix plus ".svg", when the svg asset
     * folder contains it. If not, or if listing fails, it falls back to the plain name plus
     * ".svg".
     */
    private String getSvgAssetFile(String fileName) {
        AssetManager am = getContext().getResources().getAssets();
        try {
            List<String> arrayList = Arrays.asList(am.list("svg"));
            String pixelFileName = fileName + sizeSuffix + ".svg";
            if (arrayList.contains(pixelFileName)) {
                return pixelFileName;
            }
            return fileName + ".svg";
        } catch (Exception ex) {
            return fileName + ".svg";
        }
    }

    private void showVideos(List<VideoModel> videos) {
        StringBuilder resultBuffer = new StringBuilder();
        // The height is scaled by 2.5 and printed as a double, so 200 becomes "500.0px".
        int height = (int) LearningUtil.getDimension(getContext(),
                R.dimen.video_player_height);

        for (VideoModel video : videos) {
            ContentFormatter parser = new ContentFormatter(getContext());
            parser.addParam("id", video.getId());
            parser.addParam("url", LearningUtil.getYoutubeURL(video.getVideoId()));
            parser.addParam("thumbnailUrl", video.getThumbnailUrl());
            parser.addParam("ht", (height * 2.5) + "px");
            parser.addParam("videoId", video.getVideoId());
            resultBuffer.append(parser.parse("video_div_template.chtml"));
        }
        // All video fragments are joined and passed as a single-quoted string to the page's
        // updateVideos function.
        loadUrl("javascript:updateVideos('" + resultBuffer.toString() + "')");
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Question getQuestion() {
        return question;
    }

    public void setBrowse(boolean isBrowse) {
        this.isBrowse = isBrowse;
    }

    public void setTextCssClass(String textCssClass) {
        this.textCssClass = textCssClass;
    }

    public boolean isShowAnswers() {
        return showAnswers;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setUserAnswerMap(SparseArray<UserTestAnswer> userAnswerMap) {
        this.userAnswerMap = userAnswerMap;
    }

    public void setQdontKnowList(List<Integer> qdontKnowList) {
        this.qdontKnowList = qdontKnowList;
    }

    /**
     * Compared with TestType.WARMUP in setDontKnowRadioFlag; passing null here fails when the
     * value is unboxed.
     */
    public void setTestTypeId(Integer testTypeId) {
        this.testTypeId = testTypeId;
    }

    /**
     * Runs after the page finishes loading, so updateVideos already exists in the page when the
     * reply arrives.
     */
    class QuestionPageFinishedListener implements WebViewInterceptor.OnPageFinishedListener {

        @Override
        public void onPageFinished(WebView view, String filePath) {

            final Activity activity = (Activity)getContext();

            // Videos are requested only in review mode outside browse mode, for the concept of the
            // current question.
            if(showAnswers && !isBrowse){
                String conceptPath = "/videos?co=" + question.getConceptId() + "&vc=5&pageNo=1&pageSize=3";

                new Get().with(getContext()).withHttpClient(LearningHttpClient.getVideosHttpClient())
                        .withAuthHeader()
                        .url(conceptPath)
                        .onSuccess(new Get.SuccessCallback() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                try {

                                    // The TypeToken keeps the generic type, so Gson builds
                                    // VideoModel items rather than plain maps.
                                    final PageResponse<VideoModel> pageResponse = JsonUtils.fromJson(
                                            new String(responseBody),
                                            new TypeToken<PageResponse<VideoModel>>() {

                                            }.getType());
                                    if (pageResponse.getItems() != null) {

                                        // The HTTP callback may run off the main thread, and the
                                        // WebView must be used on the UI thread, so showVideos is
                                        // posted through the Activity.
                                        Runnable action = new Runnable() {
                                            @Override
                                            public void run() {

                                                List<VideoModel> videos = pageResponse.getItems();
                                                showVideos(videos);
                                            }
                                        };
                                        activity.runOnUiThread(action);

                                    }


                                } catch (Exception ex) {

                                }
                            }
                        }).call();


            }
        }
    }
}
