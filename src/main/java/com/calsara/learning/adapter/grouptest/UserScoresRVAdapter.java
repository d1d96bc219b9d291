/*
 * Renders one score row per UserScoresModel in a RecyclerView, choosing between a section row and
 * a whole-test row by whether the model has a section. onBindViewHolder first switches the
 * whole-test-only views on or off through hideAndShowViews, then fills text for the chosen kind of
 * row. The whole-test path formats time strings, shows or hides grace marks, and wires a numerical
 * switch whose listener refills the same holder through bindValues with either numerical or
 * overall figures. bindValues and showHideGraceMarks are shared by the first bind and by that
 * listener. setSetAppBackgroundColor only takes effect if called before rows are inflated.
 */
package com.calsara.learning.adapter.grouptest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.model.UserScoresModel;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

/**
 * The type parameter lets callers pass a list of any UserScoresModel subtype, but binding reads
 * only UserScoresModel getters.
 */
public class UserScoresRVAdapter<T extends UserScoresModel> extends RecyclerView.Adapter<UserScoresRVAdapter.ViewHolder> {
    protected List<T> scores;

    protected Context context;
    /**
     * Read only in onCreateViewHolder, so changing it affects rows inflated afterwards; views
     * already created and being recycled keep their earlier background.
     */
    private boolean setAppBackgroundColor;

    // data is passed into the constructor
    public UserScoresRVAdapter(Context context, List<T> scores) {
        this.context = context;
        // The caller's list is kept by reference and read on every bind and count, so changes to
        // it need a matching notify call on the adapter.
        this.scores = scores;
    }

    // inflates the row layout from fragment_user_scores_item.xml
    // when needed
    @NonNull
    @Override
    public UserScoresRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_user_scores_item, parent, false);
        if (setAppBackgroundColor) {
            view.setBackgroundColor(context.getResources().getColor(R.color.new_background));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserScoresRVAdapter.ViewHolder holder, int position) {
        // bind data to UI
        UserScoresModel scoreModel = scores.get(position);


        // A null section marks a whole-test row, which shows the test name, answer rows, numerical
        // switch and time layout; section rows hide them. Both directions are applied on every
        // bind because a recycled holder may still have the other kind's visibility.
        this.hideAndShowViews(holder, scoreModel.getSection() == null);

        if (scoreModel.getSection() != null) {
            LearningUtil.showViews(holder.sectionName);
            // Section rows never show grace marks, and hiding them here clears what a recycled
            // whole-test row left visible.
            LearningUtil.hideViews(holder.graceMarksLine, holder.graceMarksRow);
            // Section rows take the name from getSubject, while whole-test rows use
            // getSubjectName; a null returned by the lookup would throw a NullPointerException on
            // getName.
            String subjectName = AssessmentSubjectsHolder.getInstance().getSubject(scoreModel.getSubjectId()).getName();
            // For example, section "A" is shown as "Section-A".
            holder.sectionName.setText(String.format("Section-%s", scoreModel.getSection()));
            holder.subjectNameTV.setText(subjectName);
            String marks = scoreModel.getScore() + "/" + scoreModel.getOutOf();
            holder.scoreTV.setText(marks);
            holder.totalQTV.setText(String.valueOf(scoreModel.getTotalQCnt()));
        } else {
            LearningUtil.hideViews(holder.sectionName);

            String str1 = getSubjectName(scoreModel);
            // Both time strings start as the not-available text and stay so whenever the total
            // time taken is 0, even if the average is nonzero.
            String timeStr = context.getResources().getString(R.string.not_available_text);
            String avgTimeStr = context.getResources().getString(R.string.not_available_text);

            if (scoreModel.getTotalTimeTaken() != 0) {

                // The test is strictly greater than 60, so exactly 60 shows "60 secs" while 135
                // becomes "2 mins 15 secs".
                if (scoreModel.getTotalTimeTaken() > 60) {
                    int mins = scoreModel.getTotalTimeTaken() / 60;
                    int secs = scoreModel.getTotalTimeTaken() % 60;
                    timeStr = String.format("%d mins %d secs", mins, secs);
                } else {
                    timeStr = scoreModel.getTotalTimeTaken() + " secs";
                }

                // The average is formatted by the same rule on its own value, e.g. 45 gives "45
                // secs" and 61 gives "1 mins 1 secs".
                if (scoreModel.getAvgTimePerQuestion() > 60) {
                    int mins = scoreModel.getAvgTimePerQuestion() / 60;
                    int secs = scoreModel.getAvgTimePerQuestion() % 60;
                    avgTimeStr = String.format("%d mins %d secs", mins, secs);
                } else {
                    avgTimeStr = scoreModel.getAvgTimePerQuestion() + " secs";
                }
            }

            holder.testNameTV.setText(scoreModel.getTestName());
            holder.subjectNameTV.setText(str1);
            // Aggregate map keys 1 and 2 supply the overall right and wrong counts; the switch
            // listener uses keys 10 and 11 for the numerical figures. A missing key yields null,
            // which bindValues shows as not available.
            bindValues(holder, scoreModel.getScore() + "/" + scoreModel.getOutOf(),
                    scoreModel.getTotalQCnt(), scoreModel.getAggrMap().get(1), scoreModel.getAggrMap().get(2));
            holder.totalTimeTV.setText(timeStr);
            holder.avgTimeTV.setText(avgTimeStr);

            showHideGraceMarks(holder, scoreModel);


            // The switch is only offered when the numerical question count is non-null and
            // nonzero. The old listener is removed before setChecked(false), so resetting a
            // recycled switch cannot fire a listener bound to another row's model.
            if (scoreModel.getNumericalQCnt() != null && scoreModel.getNumericalQCnt() != 0) {
                holder.numericalSwitch.setOnCheckedChangeListener(null);
                holder.numericalSwitch.setChecked(false);
                // The listener captures this bind's holder and model, and it is replaced each time
                // a row with numerical questions is bound.
                holder.numericalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The numerical view hides grace marks; switching back restores them
                            // through showHideGraceMarks along with the overall score and counts.
                            LearningUtil.hideViews(holder.graceMarksLine, holder.graceMarksRow);
                            String marks = scoreModel.getNumericalScore() + "/" + scoreModel.getNumericalOutOf();
                            bindValues(holder, marks, scoreModel.getNumericalQCnt(),
                                    scoreModel.getAggrMap().get(10), scoreModel.getAggrMap().get(11));
                        } else {
                            showHideGraceMarks(holder, scoreModel);
                            String marks = scoreModel.getScore() + "/" + scoreModel.getOutOf();
                            bindValues(holder, marks, scoreModel.getTotalQCnt(),
                                    scoreModel.getAggrMap().get(1), scoreModel.getAggrMap().get(2));
                        }
                    }
                });
            } else {
                // Overrides the visibility hideAndShowViews just gave the switch, for tests
                // without numerical questions.
                LearningUtil.hideViews(holder.numericalSwitch);
            }
        }
    }

    /**
     * true shows every whole-test-only view and false hides the same set, so a view added to one
     * list must be added to the other.
     */
    private void hideAndShowViews(UserScoresRVAdapter.ViewHolder holder, boolean show) {
        if (show) {
            LearningUtil.showViews(holder.testNameTV, holder.rightAsnRow, holder.rightAsnLine, holder.wrongAsnRow, holder.wrongAsnLine, holder.notAsnRow, holder.notAsnLine, holder.numericalSwitch, holder.timeTakenLayout);
        } else {
            LearningUtil.hideViews(holder.testNameTV, holder.rightAsnRow, holder.rightAsnLine, holder.wrongAsnRow, holder.wrongAsnLine, holder.notAsnRow, holder.notAsnLine, holder.numericalSwitch, holder.timeTakenLayout);
        }
    }

    private void showHideGraceMarks(UserScoresRVAdapter.ViewHolder holder, UserScoresModel userScoresModel) {
        // A grace-marks value of 0 hides the row; any other value shows it.
        if (userScoresModel.getGraceMarks() != 0) {
            LearningUtil.showViews(holder.graceMarksLine, holder.graceMarksRow);
            // Integer division, e.g. 6 grace marks at 4 per question gives 1;
            // getMarksPerQuestion() must be nonzero whenever grace marks are nonzero, or this
            // throws ArithmeticException.
            int noOfQsn = userScoresModel.getGraceMarks() / userScoresModel.getMarksPerQuestion();
            // With the numbers above the text reads "6(1)".
            holder.graceMarks.setText(String.valueOf(userScoresModel.getGraceMarks() + "(" + noOfQsn + ")"));
        } else {
            LearningUtil.hideViews(holder.graceMarksLine, holder.graceMarksRow);
        }
    }


    /**
     * Fills score, total, right, wrong and unanswered for either the overall or the numerical
     * figures; a null right or wrong count shows the not-available text instead.
     */
    private void bindValues(ViewHolder holder, String marks, int totalQuestions, Integer rightAsns, Integer wrongAsns) {
        holder.scoreTV.setText(marks);
        holder.totalQTV.setText(String.valueOf(totalQuestions));
        if (rightAsns != null) {
            holder.rightAnsTV.setText(String.valueOf(rightAsns));
        } else {
            holder.rightAnsTV.setText(context.getString(R.string.not_available_text));
        }
        if (wrongAsns != null) {
            holder.wrongAnsTV.setText(String.valueOf(wrongAsns));
        } else {
            holder.wrongAnsTV.setText(context.getString(R.string.not_available_text));
        }
        // Unanswered is derived only when both counts exist, e.g. 30 questions with 20 right and 6
        // wrong gives 4.
        if (rightAsns != null && wrongAsns != null) {
            holder.notAnsTV.setText(String.valueOf(totalQuestions - (rightAsns + wrongAsns)));
        } else {
            holder.notAnsTV.setText(context.getString(R.string.not_available_text));
        }
    }

    /**
     * Whole-test rows resolve the name through the class subject's subject; being protected,
     * subclasses can override the lookup.
     */
    protected String getSubjectName(UserScoresModel scoreModel) {
        return AssessmentSubjectsHolder.getInstance().getClassSubject(scoreModel.getSubjectId()).getSubject().getName();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return scores.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView testNameTV;
        private TextView subjectNameTV;
        private TextView scoreTV;
        private TextView totalQTV;
        private TextView rightAnsTV;
        private TextView wrongAnsTV;
        private TextView notAnsTV;
        private TextView totalTimeTV;
        private TextView avgTimeTV;
        private Switch numericalSwitch;

        private TextView graceMarks;

        private TableRow noOfQsnsRow;

        private TextView noOfQsnsLine;
        private TableRow rightAsnRow;
        private TextView rightAsnLine;
        private TableRow wrongAsnRow;
        private TextView wrongAsnLine;
        private TableRow notAsnRow;
        private TextView notAsnLine;
        private TableRow graceMarksRow;
        private TextView graceMarksLine;

        private LinearLayout timeTakenLayout;
        private TextView sectionName;

        /**
         * Each view is looked up once per inflated row and reused on every later bind of this
         * holder.
         */
        ViewHolder(View itemView) {
            super(itemView);
            testNameTV = itemView.findViewById(R.id.testNameId);
            subjectNameTV = itemView.findViewById(R.id.subjectName);
            scoreTV = itemView.findViewById(R.id.scoreId);
            totalQTV = itemView.findViewById(R.id.totalQId);
            rightAnsTV = itemView.findViewById(R.id.rightAnsId);
            wrongAnsTV = itemView.findViewById(R.id.wrongAnsId);
            notAnsTV = itemView.findViewById(R.id.notAnsId);
            totalTimeTV = itemView.findViewById(R.id.timeTakenId);
            avgTimeTV = itemView.findViewById(R.id.avgTimeSpentPerQ);
            numericalSwitch = itemView.findViewById(R.id.numericalSwitch);
            graceMarks = itemView.findViewById(R.id.graceMarks);

            noOfQsnsRow = itemView.findViewById(R.id.noOfQsnsRow);

            noOfQsnsLine = itemView.findViewById(R.id.noOfQsnsLine);
            rightAsnRow = itemView.findViewById(R.id.rightAnsRow);
            rightAsnLine = itemView.findViewById(R.id.rightAnsLine);
            wrongAsnRow = itemView.findViewById(R.id.wrongAnsRow);
            wrongAsnLine = itemView.findViewById(R.id.wrongAnsLine);
            notAsnRow = itemView.findViewById(R.id.notAnsRow);
            notAsnLine = itemView.findViewById(R.id.notAnsLine);
            graceMarksRow = itemView.findViewById(R.id.graceMarksRow);
            graceMarksLine = itemView.findViewById(R.id.graceMarksLine);
            timeTakenLayout = itemView.findViewById(R.id.timeTakenLayout);
            sectionName = itemView.findViewById(R.id.sectionName);
        }
    }


    public boolean isSetAppBackgroundColor() {
        return setAppBackgroundColor;
    }

    /**
     * Has effect only for rows inflated after the call, since the flag is read in
     * onCreateViewHolder.
     */
    public void setSetAppBackgroundColor(boolean setAppBackgroundColor) {
        this.setAppBackgroundColor = setAppBackgroundColor;
    }
}
