/*
 * Shows a full-screen dialog with one random question at a time, filtered by a subject picked from
 * a grid and by a type id. It checks the picked options against the question's correct flags and
 * sends the answer to the server. onCreateView inflates the layout, registers a receiver for
 * GET_QUESTION broadcasts and builds the subject grid, then starts the first fetch with the "any"
 * subject. The fetched question comes back through QuestionReceiver, which calls render to parse
 * it and swap in a child QuestionFragment that gets the same userAnswer map. Submit, next,
 * check-solution and subject taps then switch which of the result view, the content, the solution
 * area and the buttons are visible, and inResultsView decides whether a subject change fetches
 * again at once.
 */
package com.calsara.learning.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.recievers.BaseBroadCastReceiver;
import com.calsara.learning.util.AnswerTextGetter;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class QuickQuestionDialogFragmentWindow extends DialogFragment{
    /**
     * Its id goes into the fetch query. It starts as the synthetic subject with id -1 and changes
     * only when a different grid cell is tapped.
     */
    private Subject selectedSubject;
    private Question question;
    private Button submitBtn;

    private Button nextQuestionBtn;
    private Button checkSolutionBtn;

    /**
     * Sent as the typeId query parameter. It is set through setTypeId and restored from saved
     * state in onCreateView.
     */
    private int typeId;
    private View closeBtn;
    private LinearLayout queSolutionLayout;

    /**
     * Root of the inflated layout. initializeComponents finds every child view through it, so it
     * must be set before that call.
     */
    private View view = null;
    private View contentView;
    private GridLayout subjectsGrid;
    private TextView prevSubjectTV;
    private View resultView;
    /**
     * Registered in onCreateView, then unregistered and nulled in onDestroyView, so each view
     * lifetime holds one registration.
     */
    private BroadcastReceiver receiver = null;
    private TextView ansText;
    /**
     * Static, so one instance is shared by every dialog of this class.
     */
    private static AnswerTextGetter answerTextGetter = new AnswerTextGetter();
    /**
     * Keyed by question id. The same map goes to each QuestionFragment, and submit looks up the
     * current question's id in it. It is cleared before each next question so old selections do
     * not carry over.
     */
    private SparseArray<UserTestAnswer> userAnswer = new SparseArray<>();

    /**
     * Child fragment for the current question, replaced on every render.
     */
    private QuestionFragment questionFragment = null;
    /**
     * True after submit and false after next. While true, a subject tap only restyles the grid and
     * records the subject, and the shown result stays until next is pressed.
     */
    private boolean inResultsView = false;
    /**
     *  Called to do initial creation of a fragment . That is called once when the
     *  fragment is created ( yes! after the constructor not before! )
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // typeId is restored here, before initializeComponents starts the first fetch, which reads
        // it through getTypeId.
        if(savedInstanceState != null){
            typeId = savedInstanceState.getInt("typeId");
        }
        view = inflater.inflate(R.layout.fragment_question,
                container, false);

        // Registered before initializeComponents starts the first fetch, so the receiver is in
        // place for the GET_QUESTION broadcast that carries the result.
        receiver = new QuestionReceiver(this, getContext());
        LearningUtil.registerReceiver(getContext(), receiver, new IntentFilter(CallbackAction.GET_QUESTION.name()));

        initializeComponents();
        return view;
    }

    private void initializeComponents(){
        // Subjects are read as a JSON list from the usr_subs preference. The list must be mutable
        // because a synthetic entry is inserted at index 0.
        String subjectStr = LearningUtil.getPreference(getContext(),
                "com.learning.calsara.UserPrefrences", "usr_subs");
        List<Subject> subjects = JsonUtils.fromJson(subjectStr,
                new TypeToken<List<Subject>>(){}.getType());

        // Synthetic "any subject" entry with id -1. It is placed first, so it becomes grid child 0
        // and the initial selection, and the fetch sends subjectId=-1 for it.
        Subject anySubject = new Subject();
        anySubject.setId(-1);
        anySubject.setName(getString(R.string.any_subject_name));
        subjects.add(0, anySubject);

        resultView = view.findViewById(R.id.questionResultId);
        contentView = view.findViewById(R.id.questionContentId);
        submitBtn = view.findViewById(R.id.questionSubmitBtnId);
        ansText = view.findViewById(R.id.questionAnsId);
        nextQuestionBtn = view.findViewById(R.id.questionNextBtn);
        checkSolutionBtn = view.findViewById(R.id.questionCheckSolBtn);
        queSolutionLayout = view.findViewById(R.id.queSolLayout);

        subjectsGrid = view.findViewById(R.id.queSubGridLayoutId);
        renderSubjects(subjects);
        // Tracks the highlighted cell. Child 0 is the "any" entry, which renderSubjects already
        // styles as selected.
        prevSubjectTV = (TextView) subjectsGrid.getChildAt(0);

        selectedSubject = anySubject;
        _loadNextQuestion();

        nextQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets for a new question: drops the prior answer, clears and hides the solution
                // area, shows check-solution again and leaves results mode before fetching.
                userAnswer.clear();
                queSolutionLayout.removeAllViews();
                LearningUtil.hideViews(queSolutionLayout);
                LearningUtil.showViews(checkSolutionBtn);
                inResultsView = false;

                _loadNextQuestion();
            }
        });

        checkSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button, has the child fragment show its solution in read-only mode,
                // and shows again the question content that submit hid.
                LearningUtil.hideViews(checkSolutionBtn);
                questionFragment.showSolution();
                questionFragment.markReadOnly();
                LearningUtil.showViews(contentView);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No question was parsed in render, so there is nothing to grade.
                if(question == null){
                    return;
                }
                // No entry for this question id means no option was chosen yet. The user is
                // prompted and the question stays on screen.
                UserTestAnswer ansFound =  userAnswer.get(question.getId());
                if(ansFound == null){
                    LearningUtil.showMessageDialog(getContext(), getString(R.string.select_option_text));
                    return;
                }

                List<Integer> selOptions = ansFound.getOptions();
                boolean isCorrectAns = true;
                // The answer counts as correct when every option with isCorrect == 1 is among the
                // selected ids and no other option is selected.
                for(Option opt : question.getOptions()){
                    // The flag only ever turns false and the loop does not stop early. Example:
                    // options 1 and 2 are correct and 3 is not; selecting [1,2] is correct, [1] is
                    // wrong because 2 is missing, and [1,2,3] is wrong because 3 is extra.
                    if(opt.getIsCorrect() == 1){
                        int index = selOptions.indexOf(opt.getId());
                        if(index == -1){ // found incorrect answer
                            isCorrectAns = false;
                        }
                    }else if(selOptions.indexOf(opt.getId()) != -1){
                        isCorrectAns = false;
                    }
                }

                // Switches to results: shows the result view, hides check-solution when the
                // question has no solution URL, and hides the content and submit.
                LearningUtil.showViews(resultView);
                if(LearningUtil.isEmpty(question.getSolutionUrl())){
                    LearningUtil.hideViews(checkSolutionBtn);
                }
                LearningUtil.hideViews(contentView,submitBtn);

                // Correct and wrong answers differ in colour, text and leading icon, and both use
                // the normal text size.
                if(isCorrectAns){
                    ansText.setTextColor(getResources().getColor(R.color.new_blue_1));
                    ansText.setText(answerTextGetter.getCorrectAnswerText(v.getContext()));
                    ansText.setTextSize(LearningUtil.getDimension(v.getContext(), R.dimen.normal_text_size));
                    ansText.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.n_check_correct), null, null, null);
                }else{
                    ansText.setTextColor(getResources().getColor(R.color.new_peach_1));
                    ansText.setText(answerTextGetter.getWrongAnswerText(v.getContext()));
                    ansText.setTextSize(LearningUtil.getDimension(v.getContext(), R.dimen.normal_text_size));
                    ansText.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.n_clear), null, null, null);
                }

                //Save the user's answer
                final String qpath = "/learning/api/randomquestions/"+ question.getActualQId();
                BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.SAVE_USERANSWER);
                new CommonsClient(getContext()).saveUserAnswer(qpath, ansFound, callback);
                // From here on, subject taps no longer fetch until next is pressed.
                inResultsView = true;
            }
        });

        closeBtn = view.findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the whole dialog.
                getDialog().cancel();
            }
        });
    }
    /**
     * Set the window size explicitly in code
     */
    @Override
    public void onStart() {
        super.onStart();
        // The window is stretched to match its parent in both directions. This is skipped when
        // there is no dialog or window yet.
        Dialog dialog = getDialog();
        if(dialog == null || dialog.getWindow() == null){
            return;
        }

        final int width = WindowManager.LayoutParams.MATCH_PARENT;
        final int height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the view created by this fragment is being removed from the
     * view hierarchy. This happens when either the fragment is removed or
     * its view has been detached . The next callback will be onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep the receiver from being unregistered twice.
        if (receiver != null) {
            LearningUtil.unregisterReceiver(getContext(),receiver);
            receiver = null;
        }
    }

    private void fetchQuestion(){
        LearningUtil.broadCastMaskAction(getContext());
        // Example: subject -1 with type 3 gives
        // "/learning/api/randomquestions?subjectId=-1&typeId=3". The reply is handled by the
        // GET_QUESTION callback.
        final String qpath = "/learning/api/randomquestions?subjectId="+selectedSubject.getId()+"&typeId="+getTypeId();
        BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.GET_QUESTION);
        new ContentClient(getContext()).fetchQuestion(qpath, callback);
    }

    public void render(String data) {
        // Called from QuestionReceiver with the broadcast's data. The question may be null, in
        // which case the fragment is still installed with the no-questions error string and submit
        // is hidden.
        question = JsonUtils.fromJson(data, new TypeToken<Question>(){}.getType());
        questionFragment = new QuestionFragment();
        questionFragment.setErrorStringId(R.string.err_no_questions_in_chapter);

        // The same map instance is shared, so submit reads the answers stored under this
        // question's id.
        questionFragment.setUserAnswerMap(userAnswer); //pass already processed map
        questionFragment.setQuestion(question);
        questionFragment.setShowAnswers(false);
        questionFragment.setReadOnly(false);
        // The content is shown only for a real question. Otherwise only submit is hidden and the
        // content keeps its previous visibility.
        if(question != null){
            LearningUtil.showViews(contentView ,submitBtn);
        }else{
            LearningUtil.hideViews(submitBtn);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replacing under Tag.Question keeps a single question fragment in the container.
        // commitAllowingStateLoss lets the swap go through even if the broadcast arrives after
        // state has been saved.
        ft.replace(R.id.questionContentId, questionFragment, Tag.Question.name());
        ft.disallowAddToBackStack();
        ft.commitAllowingStateLoss();
    }

    private void _loadNextQuestion(){
        // Hides any previous result before the request goes out.
        LearningUtil.hideViews(resultView);
        fetchQuestion();
    }

    private void renderSubjects(List<Subject> subjects){
        // Adds one TextView per subject in list order. Index 0 is styled as selected (white on
        // orange, or peach below Jelly Bean) and the rest get blue text with a border.
        int buttonMargins = (int)LearningUtil.getDimension(getContext(),
                R.dimen.think_subjects_margin);
        LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        defaultParams.gravity = Gravity.CENTER;
        defaultParams.setMargins(buttonMargins,buttonMargins,buttonMargins,buttonMargins);

        int padding = (int)LearningUtil.getDimension(getContext(), R.dimen.think_subjects_padding);
        for (int i =0;i<subjects.size();i++) {
            // Each cell gets its own GridLayout params, copied from the shared centred,
            // equal-margin defaults.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(defaultParams);
            final Subject subject = subjects.get(i);
            final TextView textView = new TextView(getContext());
            textView.setText(subject.toString());
            textView.setLayoutParams(params);
            textView.setPadding(padding,padding,padding,padding);
            textView.setGravity(Gravity.CENTER);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                textView.setBackground(getResources().getDrawable(R.drawable.n_layout_border_blue));
            }
            if(i == 0){
                textView.setTextColor(getResources().getColor(R.color.white));
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    textView.setBackground(getResources().getDrawable(R.drawable.n_orange_background_lr));
                }else{
                    textView.setBackgroundColor(getResources().getColor(R.color.new_peach_2));
                }
            } else {
                textView.setTextColor(getResources().getColor(R.color.new_blue));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView newTV = (TextView) v;
                    // A tap on the already selected subject does nothing. Otherwise the previous
                    // cell is restyled as unselected, this one is highlighted, and a new question
                    // is fetched unless results are showing.
                    if(subject.getId() != selectedSubject.getId()) {
                        selectedSubject = subject;
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                            prevSubjectTV.setBackground(getResources().getDrawable(R.drawable.n_layout_border_blue));
                            prevSubjectTV.setTextColor(getResources().getColor(R.color.new_blue));
                            newTV.setBackground(getResources().getDrawable(R.drawable.n_orange_background_lr));
                        }else{
                            prevSubjectTV.setBackgroundResource(0);
                            prevSubjectTV.setTextColor(getResources().getColor(R.color.new_blue));
                            newTV.setBackgroundColor(getResources().getColor(R.color.new_peach_2));
                        }
                        newTV.setTextColor(getResources().getColor(R.color.white));
                        if(!inResultsView) {
                            _loadNextQuestion();
                        }
                        // Remembered so the next tap can restyle this cell back to unselected.
                        prevSubjectTV = textView;
                    }
                }
            });
            subjectsGrid.addView(textView);
        }
    }


    /**
     * Resolves the icon by drawable name through getIdentifier. An empty icon name falls back to
     * ic_label_outline.
     */
    private void setIcon(TextView textView, Subject subject) {
        if(!LearningUtil.isEmpty(subject.getDrawableIcon())){
            String drawable = "@drawable/"+subject.getDrawableIcon();
            int imageResId = getResources().getIdentifier(drawable, null, getContext().getPackageName());
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imageResId),null,null,null);
        }else{
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_label_outline),null,null,null);
        }
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Must be called before the view is created to affect the first fetch, since onCreateView
     * starts that fetch unless typeId is restored from state.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated dialog fetches questions of the same type.
        outState.putInt("typeId", typeId);
    }

    /**
     * Forwards each GET_QUESTION broadcast to the window it was built with.
     */
    class QuestionReceiver extends BaseBroadCastReceiver {
        private QuickQuestionDialogFragmentWindow fragmentWindow;

        QuestionReceiver(QuickQuestionDialogFragmentWindow fragmentWindow, Context ctx){
            super(ctx);
            this.fragmentWindow = fragmentWindow;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra holds the question JSON that render parses.
            String data = intent.getStringExtra("data");
            fragmentWindow.render(data);

        }
    }
}
