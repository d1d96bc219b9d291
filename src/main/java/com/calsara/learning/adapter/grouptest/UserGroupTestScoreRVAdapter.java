/*
 * Extends the shared user-score list adapter for group-test scores, letting the base class bind
 * the common fields and then adding two links to each row. The details link merges the row's test
 * scores by subject before opening them as sub-tests, while the section-wise link opens the
 * section scores as they are and shows only when they exist. Subject names appear as initials,
 * each followed by a separator.
 */
package com.calsara.learning.adapter.grouptest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.UserScoresModel;
import com.calsara.learning.model.UserTestGroupScoreModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

import static com.calsara.learning.util.LearningUtil.hideViews;
import static com.calsara.learning.util.LearningUtil.mergeScoresBySubject;
import static com.calsara.learning.util.LearningUtil.showViews;

public class UserGroupTestScoreRVAdapter extends UserScoresRVAdapter<UserTestGroupScoreModel> {

    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    public UserGroupTestScoreRVAdapter(Context context, List<UserTestGroupScoreModel> scores) {
        super(context, scores);
    }

    @NonNull
    @Override
    public UserScoresRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_user_scores_item, parent, false);
        return new UserGroupTestScoreRVAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserScoresRVAdapter.ViewHolder holder, int position) {
        // Base binding runs first so the shared score fields are filled before the group-specific
        // links are set.
        super.onBindViewHolder(holder, position);
        ViewHolder viewHolder = (ViewHolder) holder;
        UserTestGroupScoreModel scoreModel = scores.get(position);
        // Null section scores hide the link, so it is only clickable when there is a list to open.
        if (scoreModel.getSectionScores() != null) {
            showViews(viewHolder.sectionWiseScores);
        } else {
            hideViews(viewHolder.sectionWiseScores);
        }
        showViews(viewHolder.details);
        // Both listeners are reassigned on every bind so a recycled holder opens this row's
        // scores, not an earlier row's.
        viewHolder.details.setOnClickListener(view -> {
            List<UserScoresModel> userScoresModels = mergeScoresBySubject(scoreModel.getTestScores());
            LearningUtil.openSubTests(context, userScoresModels);
        });
        viewHolder.sectionWiseScores.setOnClickListener(view ->
                LearningUtil.openSubTests(context, scoreModel.getSectionScores()));
    }

    @Override
    protected String getSubjectName(UserScoresModel scoreModel) {
        // The cast requires every score given to this method to be a UserTestGroupScoreModel.
        List<SubjectModel> subjectModels = ((UserTestGroupScoreModel) scoreModel).getSubjects();
        StringBuilder subjectName = new StringBuilder();
        // Each subject adds its initial plus " | ", so "Maths" and "Physics" give "M | P | " with
        // a trailing separator; an empty name adds only the separator.
        for (SubjectModel subjectModel: subjectModels) {
            if (!subjectModel.getName().isEmpty()) {
                subjectName.append(subjectModel.getName().charAt(0));
            }
            subjectName.append(" | ");
        }
        return subjectName.toString();
    }

    class ViewHolder extends UserScoresRVAdapter.ViewHolder {

        private TextView details;
        private TextView sectionWiseScores;
        private RecyclerView groupTestRV;

        ViewHolder(View view) {
            super(view);
            details = view.findViewById(R.id.details);
            sectionWiseScores = view.findViewById(R.id.sectionWiseScore);
            groupTestRV = view.findViewById(R.id.groupTestRV);
        }

    }
}
