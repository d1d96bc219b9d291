/*
 * Shows one SPR item and lets the user mark it or report errors in it. The item shows a concept, a
 * difficulty label, an evaluation type, an exam-appeared line and paged content, which is rendered
 * through PageContentView with a MathJax configuration. The content and type come from the setters
 * or from saved state. initializeUIComponents binds the views and listeners, then calls refreshUI
 * to fill the labels, build the page map and load the current mark. The important and difficult
 * buttons share the markId field and the counters in SPRData, and each change is persisted through
 * insUserSPRs. The error icon opens a dialog whose checkboxes drive the shared isChecked flag, and
 * the report is submitted through ContentClient with ErrorContentsCallback handling the reply.
 */
package com.calsara.learning.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.components.PageContentView;
import com.calsara.learning.enums.ErrorSectionType;
import com.calsara.learning.enums.MediaType;
import com.calsara.learning.enums.MyPalContentType;
import com.calsara.learning.enums.SPR;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.menu.MarkerPopupMenu;
import com.calsara.learning.menu.MyPalContextMenu;
import com.calsara.learning.model.ErrorContents;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.model.SPRData;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * sprType must be non-null whenever sprContent is set, because refreshUI calls setExamAppeared,
 * which switches on it.
 */
public class SPRDisplayFragment extends BaseFragment {

    /**
     * Key in the content page map whose value is the list of raw page maps that getPages converts.
     */
    private static final String CONTENT_KEY = "content";

    private SPRContent sprContent;

    private MyPalContextMenu myPalContextMenu;

    private ImageView errorInContent;

    /**
     * Current mark of the shown item: 1 is important, 2 is difficult and -1 is unmarked after a
     * toggle. refreshUI treats any other value as unmarked.
     */
    private int markId;

    private TextView tvConcept;
    private TextView tvDifficultyLevel ;
    private TextView tvEvaluationType ;
    private TextView tvExamAppeared;

    private Button btnMarked ;

    private TextView btnMarkImportantId ;
    private TextView btnMarkDifficultId ;

    private PageContentView pageContentView;
    /**
     * Maps a segment number to a SparseArray of pages keyed by page number; loadPageContent only
     * ever fills segment 1.
     */
    private SparseArray<SparseArray<Page>> pageSegments;

    private LinearLayout sprMainContent;

    private ImageView sprContextMenu;

    private SPR sprType;

    /**
     * Written to and restored from the saved-state bundle along with the content and type.
     */
    int chapterId;
    String concept;
    LayoutInflater inflater;
    /**
     * True while at least one checkbox in the error dialog is checked; it is reset to false each
     * time the dialog opens, so Post needs a fresh selection.
     */
    boolean isChecked;

    private MarkerPopupMenu markerPopupMenu = null;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createLayoutView(R.layout.fragment_spr_display, inflater, container);

    }

    /**
     * Content and type are written only when non-null, so readSavedInstanceState can use
     * containsKey to tell whether they were present; chapterId is always written.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(sprContent != null){
            outState.putSerializable("sprContent", sprContent);
        }

        outState.putInt("chapterId",chapterId);
        if(sprType != null){
            outState.putSerializable("sprType", sprType);
        }

    }

    /**
     * The keys here must match those written in onSaveInstanceState; if the key is missing, getInt
     * gives chapterId the value 0.
     */
    @Override
    public void readSavedInstanceState(Bundle bundle) {
        super.readSavedInstanceState(bundle);
        if (bundle != null) {
            if (bundle.containsKey("sprContent")) {
                sprContent = (SPRContent) bundle.getSerializable("sprContent");
            }

            chapterId = bundle.getInt("chapterId");
            if (bundle.containsKey("sprType")) {
                sprType = (SPR) bundle.getSerializable("sprType");
            }
        }
    }

    @Override
    public void initializeUIComponents(final LayoutInflater inflater, ViewGroup container, View rootView) {
        pageContentView = rootView.findViewById(R.id.sprMainContentId);
        // A new empty map is created each time the views are bound, so pages are rebuilt by the
        // refreshUI call at the end.
        pageSegments = new SparseArray<>();

        btnMarked = rootView.findViewById(R.id.spr_markBtn);
        tvConcept = rootView.findViewById(R.id.spr_tvConcept);
        tvDifficultyLevel = rootView.findViewById(R.id.spr_tvDifficultLevel);
        tvEvaluationType = rootView.findViewById(R.id.spr_tvEvaluationType);

        errorInContent = rootView.findViewById(R.id.spr_tvErrorQuestion);
        sprContextMenu = rootView.findViewById(R.id.spr_ContextMenuId);

        btnMarkDifficultId = rootView.findViewById(R.id.btnMarkDifficultId);
        btnMarkImportantId = rootView.findViewById(R.id.btnMarkImportantId);

        // Toggles the important mark, and clears the difficult mark first if it is set. Example:
        // with markId 2, important 3 and difficult 5, the difficult label becomes 4, markId
        // becomes 1, the important label becomes 4, and the stored counts become 4 and 4.
        btnMarkImportantId.setOnClickListener(c-> {

            int importantFigure = sprContent.getSprData().getTotalImportantMarked();
            int difficultFigure = sprContent.getSprData().getTotalDifficultMarked();

            if(markId == 2){
                btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,
                        --difficultFigure == 0 ? "" : String.valueOf(difficultFigure)));
                getSprContent().getSprData().setTotalDifficultMarked(difficultFigure);
            }

            // A second tap on an item already marked important unmarks it (-1); from any other
            // state it becomes important.
            markId = markId == 1 ? -1 : 1;

            sprContent.getSprData().setMarked(markId);
            // insUserSPRs builds its request from the markId field, so the new value has to be
            // assigned before this call.
            insUserSPRs(btnMarkImportantId);

            if (markId == 1) {
                // The pre-increment makes the label show the count after this mark is added.
                btnMarkImportantId.setText(getString(R.string.tb_imp_figure, String.valueOf(++importantFigure)));
                modifyMarking(btnMarkImportantId,
                        R.drawable.n_important_background_lr, R.color.new_peach);
                modifyMarking(btnMarkDifficultId,
                        R.drawable.n_unmark_background_lr, R.color.lightestgrey);
            } else {
                // Unmarking lowers the count, and a count of zero is passed as an empty string, so
                // the label shows no number.
                btnMarkImportantId.setText(getString(R.string.tb_imp_figure,
                        --importantFigure == 0 ? "" : String.valueOf(importantFigure)));
                modifyMarking(btnMarkImportantId,
                        R.drawable.n_unmark_background_lr, R.color.lightestgrey);
            }

            // The count is written back so the next tap or refreshUI starts from the updated
            // figure.
            getSprContent().getSprData().setTotalImportantMarked(importantFigure);

        });



        // Mirror of the important handler with the roles swapped: an existing important mark is
        // removed first, then the difficult mark toggles between 2 and -1.
        btnMarkDifficultId.setOnClickListener(c-> {

            int importantFigure = sprContent.getSprData().getTotalImportantMarked();
            int difficultFigure = sprContent.getSprData().getTotalDifficultMarked();

            if(markId == 1){
                btnMarkImportantId.setText(getString(R.string.tb_imp_figure,
                         --importantFigure == 0 ? "" : String.valueOf(importantFigure)));
                getSprContent().getSprData().setTotalImportantMarked(importantFigure);
            }

            // A second tap on an item already marked difficult unmarks it; from any other state it
            // becomes difficult.
            markId = markId == 2 ? -1 : 2;

            sprContent.getSprData().setMarked(markId);
            insUserSPRs(btnMarkDifficultId);

            if (markId == 2) {
                btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure, String.valueOf(++difficultFigure)));
                modifyMarking(btnMarkDifficultId,
                        R.drawable.n_difficult_background_lr, R.color.new_blue_1);
                modifyMarking(btnMarkImportantId,
                        R.drawable.n_unmark_background_lr, R.color.lightestgrey);
            } else {
                btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,
                        --difficultFigure == 0 ? "" : String.valueOf(difficultFigure)));
                modifyMarking(btnMarkDifficultId,
                        R.drawable.n_unmark_background_lr, R.color.lightestgrey);
            }

            // Stores the updated difficult count for later taps and refreshes.
            getSprContent().getSprData().setTotalDifficultMarked(difficultFigure);

        });


        tvExamAppeared = rootView.findViewById(R.id.spr_tvExamAppeared);


        errorInContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh inflater is taken from the current context for the dialog layout.
                LayoutInflater inflate = LayoutInflater.from(getContext());
                errorContentPost(inflate,v);
            }
        });


        // Runs last because it writes to the views and listeners bound above.
        refreshUI();
    }

    /**
     * Fills every label from sprContent, or does nothing when no content is set. A difficulty
     * level below 5 is easy, 5 to 7 is medium and 8 or above is difficult; for example, 6 gives
     * the medium text in orange.
     */
    public void refreshUI() {

        if(sprContent != null) {

            tvConcept.setText(sprContent.getSprData().getConceptName());
            int difficultyLevel = sprContent.getSprData().getDifficultyLevel();
            if (difficultyLevel < 5) {
                tvDifficultyLevel.setText(getString(R.string.difficulty_easy));
                tvDifficultyLevel.setTextColor(getResources().getColor(R.color.green));
            } else if (difficultyLevel < 8) {
                tvDifficultyLevel.setText(getString(R.string.difficulty_medium));
                tvDifficultyLevel.setTextColor(getResources().getColor(R.color.orange));
            } else {
                tvDifficultyLevel.setText(getString(R.string.difficulty_difficult));
                tvDifficultyLevel.setTextColor(getResources().getColor(R.color.red));
            }
            tvEvaluationType.setText(sprContent.getSprData().getEvaluationName());

            setExamAppeared();
            loadPageContent();

            // markId is reloaded from the data, which replaces any value left over from earlier
            // taps.
            markId = sprContent.getSprData().getMarked();

            // Mark backgrounds are only changed when the user SPR id is not -1; otherwise both
            // buttons keep the backgrounds from the layout.
            if (sprContent.getSprData().getUserSPRId() != -1) {

                if (markId == 1) {
                    modifyMarking(btnMarkImportantId, R.drawable.n_important_background_lr, R.color.new_peach);
                } else if (markId == 2) {
                    modifyMarking(btnMarkDifficultId, R.drawable.n_difficult_background_lr, R.color.new_blue_1);
                } else {
                    modifyMarking(btnMarkImportantId, R.drawable.n_unmark_background_lr, R.color.lightestgrey);
                    modifyMarking(btnMarkDifficultId, R.drawable.n_unmark_background_lr, R.color.lightestgrey);
                }
            }

            // Counters of zero are shown as an empty string instead of "0".
            int importantFigure = sprContent.getSprData().getTotalImportantMarked();
            int difficultFigure = sprContent.getSprData().getTotalDifficultMarked();


            btnMarkImportantId.setText(getString(R.string.tb_imp_figure,
                    importantFigure == 0 ? "" : String.valueOf(importantFigure)));

            btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,
                    difficultFigure == 0 ? "" : String.valueOf(difficultFigure)));


        }
    }

    /**
     * Above API 16 the button gets the full drawable background; at or below it, the button only
     * gets the plain fallback colour.
     */
    private void modifyMarking(View markingBtn, int renderDrawable, int colorRender) {
        if (Build.VERSION.SDK_INT > 16) {
            markingBtn.setBackground(getResources().getDrawable(renderDrawable));
        } else {
            markingBtn.setBackgroundColor(getResources().getColor(colorRender));
        }
    }

    /**
     * Builds and shows the error-report dialog, sized to the screen minus the margin on each side.
     * The dimension is converted from dp to pixels first; for example, a screen 1080 px wide with
     * a 40 px margin gives a width of 1000 px.
     */
    private void errorContentPost(LayoutInflater inflater,View view){

        FragmentActivity context = (FragmentActivity) getContext();
        isChecked = false;
        Point screenSize = LearningUtil.getScreenSize(context);
        float margin = LearningUtil.convertDpToPixel(LearningUtil.getDimension(getContext(),
                R.dimen.widget_intboard_popup_margin), getContext());

        float width = screenSize.x - (margin * 2);
        int height = (int) (screenSize.y - (margin * 2));

        View view1 = inflater.inflate(R.layout.fragment_error_content_post,null,false);
        final Dialog dialog = new Dialog(getContext());

        // The layout parameters carry the computed pixel width and height for the dialog content.
        dialog.addContentView(view1,new LinearLayout.LayoutParams((int) width, height));

        CheckBox cbQuestion = view1.findViewById(R.id.cbQuestion);
        CheckBox cbOptions = view1.findViewById(R.id.cbOptions);
        CheckBox cbSolution = view1.findViewById(R.id.cbSolution);
        CheckBox cbAnswer = view1.findViewById(R.id.cbAnswer);

        EditText errQsnDesc = view1.findViewById(R.id.etErrQsnDesc);
        EditText errOptDesc = view1.findViewById(R.id.etErrOptDesc);

        EditText errAnsDesc = view1.findViewById(R.id.etErrAnsDesc);
        EditText errSolDesc = view1.findViewById(R.id.etErrSolDesc);

        // Each checkbox shows its own description field. The shared isChecked flag is true while
        // any checkbox is checked.
        cbQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cbQuestion.isChecked()){
                    errQsnDesc.setVisibility(View.VISIBLE);
                    errQsnDesc.requestFocus();
                    isChecked=true;

                }else{
                    errQsnDesc.setVisibility(View.GONE);
                    isChecked = cbOptions.isChecked() || cbAnswer.isChecked() || cbSolution.isChecked();
                }

            }
        });

        cbOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cbOptions.isChecked()){
                    errOptDesc.setVisibility(View.VISIBLE);
                    errOptDesc.requestFocus();
                    isChecked=true;
                }else{
                    errOptDesc.setVisibility(View.GONE);
                    isChecked = cbQuestion.isChecked() || cbAnswer.isChecked() || cbSolution.isChecked();
                }

            }
        });

        cbAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cbAnswer.isChecked()){
                    errAnsDesc.setVisibility(View.VISIBLE);
                    errAnsDesc.requestFocus();
                    isChecked=true;
                }else{
                    errAnsDesc.setVisibility(View.GONE);
                    isChecked = cbQuestion.isChecked() || cbOptions.isChecked() || cbSolution.isChecked();
                }

            }
        });

        cbSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cbSolution.isChecked()){
                    errSolDesc.setVisibility(View.VISIBLE);
                    errSolDesc.requestFocus();
                    isChecked = true;
                }else{
                    errSolDesc.setVisibility(View.GONE);
                    isChecked = cbQuestion.isChecked() || cbOptions.isChecked() || cbAnswer.isChecked();
                }
            }
        });



        Button btnErrorPost = view1.findViewById(R.id.btnErrorContentPost);
        btnErrorPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when at least one section is checked; errorContentsSubmit is handed
                // the button and finds the other dialog views through its root view before the
                // dialog is cancelled.
                if(isChecked) {

                    errorContentsSubmit(v);
                    dialog.cancel();

                }
                else {
                    // With no box checked, the dialog stays open and a message asks the user to
                    // select a section.
                    LearningUtil.showMessageDialog(getContext(),"Please select the checkboxes..!");
                }


            }
        });

        ImageView btnErrClose = view1.findViewById(R.id.btnClose);
        btnErrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing discards the dialog without sending anything.
                dialog.dismiss();

            }
        });


        dialog.show();

    }

    /**
     * Reads the dialog's checkboxes and text fields from the root view of the clicked button, then
     * sends a report. sectionIds and descriptions are parallel lists built in the fixed order
     * question, options, answer, solution. For example, with options and solution checked, entry 0
     * is the options section with its text and entry 1 is the solution section with its text.
     */
    private void errorContentsSubmit(View view1){

        ErrorContents errorContents = new ErrorContents();
        FragmentActivity context = (FragmentActivity) getContext();

        CheckBox cbQsn;
        CheckBox cbOpt;
        CheckBox cbSol;
        CheckBox cbAns;

        EditText edtTxtQsn;
        EditText edtTxtOptn;
        EditText edtTxtAns;
        EditText edtTxtSol;




        cbQsn = view1.getRootView().findViewById(R.id.cbQuestion);
        cbOpt = view1.getRootView().findViewById(R.id.cbOptions);
        cbSol = view1.getRootView().findViewById(R.id.cbSolution);
        cbAns = view1.getRootView().findViewById(R.id.cbAnswer);

        edtTxtQsn = view1.getRootView().findViewById(R.id.etErrQsnDesc);
        edtTxtOptn = view1.getRootView().findViewById(R.id.etErrOptDesc);
        edtTxtAns = view1.getRootView().findViewById(R.id.etErrAnsDesc);
        edtTxtSol = view1.getRootView().findViewById(R.id.etErrSolDesc);

        List<Integer> sectionIds = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();

        if(cbQsn.isChecked()) {

            sectionIds.add(ErrorSectionType.QUESTION.getSectionType());
            descriptions.add(edtTxtQsn.getText().toString());

        }

        if(cbOpt.isChecked()){

            sectionIds.add(ErrorSectionType.OPTIONS.getSectionType());
            descriptions.add(edtTxtOptn.getText().toString());

        }

        if(cbAns.isChecked()){

            sectionIds.add(ErrorSectionType.ANSWER.getSectionType());
            descriptions.add(edtTxtAns.getText().toString());

        }

        if(cbSol.isChecked()){

            sectionIds.add(ErrorSectionType.SOLUTION.getSectionType());
            descriptions.add(edtTxtSol.getText().toString());
        }

        // The report carries the id of the SPR data on show and the PREVIOUS_QUESTIONS content
        // type.
        int contentId = sprContent.getSprData().getId();

        errorContents.setTypeId(MyPalContentType.PREVIOUS_QUESTIONS.getType());
        errorContents.setContentId(contentId);
        errorContents.setSectionId(sectionIds);
        errorContents.setDescription(descriptions);

        // The mask broadcast goes out before the request, and ErrorContentsCallback sends the
        // unmask broadcast when the reply arrives.
        LearningUtil.broadCastMaskAction(context);
        ResponseCallback callback = new ErrorContentsCallback();
        ContentClient client = new ContentClient(context);
        client.submitErrorContents(errorContents,callback);


    }


    /**
     * Handles the reply to an error report. It unmasks first so the mask clears whatever the
     * outcome. If hasError is set, it sends the server-error broadcast; otherwise only respCode
     * 200 sends the success message, and any other code produces no broadcast.
     */
    private class ErrorContentsCallback implements ResponseCallback {

        @Override
        public void processResponse(Context context, Bundle response) {

            LearningUtil.broadCastUnMaskAction(context);
            if(response.getBoolean("hasError")) {
                LearningUtil.broadCastServerError(context,response);
            }

            else{
                response.getBoolean("data");
                try{
                    int respCode = response.getInt("respCode");
                    if( respCode == 200){
                        String message = context.getResources().getString(R.string.errorInQuestion_submit_success);
                        LearningUtil.sendBroadcastMessage(context,response.getInt("respCode"),message);
                    }
                }
                catch (Exception e){
                    String errorMessage = context.getResources().getString(R.string.client_err)+  " - "+e.getMessage();
                    LearningUtil.sendBroadcastError(context, response.getInt("respCode"),errorMessage);
                }
            }



        }
    }

    /**
     * For solved examples and revision, the exam line is shown only when there is text for it. For
     * previous questions, it is always shown, with a fallback string when the text is empty.
     */
    private void setExamAppeared(){

        String examAppeared = sprContent.getSprData().getExamAppeared();

        switch (sprType){

            case SOLVED_EXAMPLES:
            case REVISION:
            if(!LearningUtil.isEmpty(examAppeared)) {
                LearningUtil.showViews(tvExamAppeared);
                tvExamAppeared.setText(examAppeared);
            }
            break;

            case PREVIOUS_QUESTIONS:
                LearningUtil.showViews(tvExamAppeared);
                if(!LearningUtil.isEmpty(examAppeared)) {
                    tvExamAppeared.setText(examAppeared);
                }else{
                    tvExamAppeared.setText(getString(R.string.exam_not_appeared));
                }
                break;
        }



    }


    /**
     * For Loading of Page content
     *
     * */
    private void loadPageContent() {

        // Puts every page into segment 1 keyed by its page number, then shows that segment; if two
        // pages share a number, the later one replaces the earlier.
        Map<String, Object> pages = sprContent.getPageMap();
        List<Page> pageList = getPages(pages);
        SparseArray<Page> pages1stSegment = new SparseArray<Page>();
        for(Page page : pageList){
            pages1stSegment.put(page.getPageNo(),page);
        }
        pageSegments.put(1, pages1stSegment);

        setMainContent(1);


    }

    /**
     * Converts the raw map tree into Page and Paragraph objects. Numbers are expected as Double
     * and cast to int, so 2.0 becomes page 2. A missing pageNo or paragraphNo throws
     * NullPointerException when unboxed. A mediaType that is null or does not match an enum
     * constant name makes valueOf throw.
     */
    private List<Page> getPages(Map<String, Object> content){
        List<Map> pages = (List<Map>)content.get(CONTENT_KEY);
        List<Page> result = new ArrayList<Page>();
        for(Map jPage: pages){
            Double pageNo = (Double)jPage.get("pageNo");
            Page page = new Page(pageNo.intValue());
            List<Map> jParagraphs = (List<Map>)jPage.get("paragraphs");
            List<Paragraph> paragraphs = new ArrayList<>();
            for(Map p : jParagraphs){
                Paragraph paragraph = new Paragraph();
                paragraph.setParagraphNo(((Double)p.get("paragraphNo")).intValue());
                paragraph.setContent(((String)p.get("content")));
                paragraph.setContentType(((String)p.get("contentType")));
                paragraph.setStyleId(((String)p.get("styleId")));
                paragraph.setMediaType(MediaType.valueOf((String)p.get("mediaType")));
                paragraph.setUrl(((String)p.get("url")));
                paragraph.setMarkedBoundaries((String)p.get("markedBoundaries"));
                paragraphs.add(paragraph);
            }
            page.setParagraphs(paragraphs);
            result.add(page);
        }
        return result;
    }


    /**
     * Clears the view and shows only page number 1 of the given segment; if there is no page 1,
     * the view stays empty. The MathJax configuration sets TeX input with $...$ as the inline
     * delimiters, HTML-CSS output with TeX fonts, no math menu and zero processing delays, and is
     * applied before render.
     */
    private void setMainContent(int segmentNo){

        pageContentView.removeAllViewsInLayout();
        Page page1 = pageSegments.get(segmentNo).get(1);
        if(page1 != null) {
            pageContentView.setPage(page1);
            pageContentView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: " +
                    "[['$','$']],preview: 'none'}, SVG: {\n" +
                    "   preferredFont:\"TeX\"  }," +
                    " \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
                    "MathJax.Hub.processSectionDelay = 0\n" +
                    "MathJax.Hub.processUpdateTime = 0\n" +
                    "MathJax.Hub.processUpdateDelay = 0");
            pageContentView.render();
        }

    }

    /**
     * Sends a new SPRData that carries only the user SPR id, the content id and the current
     * markId. Solved examples and previous questions each go to their own LearningUtil call, and
     * any other type, such as revision, is not persisted.
     */
    private void insUserSPRs(View target) {
        SPRData existingSprData = sprContent.getSprData();
        SPRData sprData = new SPRData();
        sprData.setUserSPRId(existingSprData.getUserSPRId());
        sprData.setId(existingSprData.getId());
        sprData.setMarked(markId);
        // The context comes from the clicked view and is cast to FragmentActivity for the
        // LearningUtil calls.
        FragmentActivity context = (FragmentActivity) target.getContext();
        switch (sprType){
            case SOLVED_EXAMPLES:
                LearningUtil.insUserSolvedExamples(context, sprData);
                break;
            case PREVIOUS_QUESTIONS:
                LearningUtil.insUserPreviousQuestionPaper(context, sprData);
                break;

        }
    }

    public SPRContent getSprContent() {
        return sprContent;
    }

    public void setSprContent(SPRContent sprContent) {
        this.sprContent = sprContent;
    }

    public void setSprType(SPR sprType) {
        this.sprType = sprType;
    }

    public SPR getSprType() {
        return sprType;
    }

    @Override
    public void onFragmentLoad(){

    }

    @Override
    public Tag getFragmentTag(){
        return Tag.SPRContentDisplay;
    }

    public PageContentView getPageContentView() {
        return pageContentView;
    }

    @Override
    public void setTitle(){

    }

    @Override
    public void renderUI(String body, String label){

    }

}
