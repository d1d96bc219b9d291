/*
 * Shows a list of tests as cards, each with its subject, name, question count, author and a linked
 * or unlinked status; tapping a card opens a detail screen for that test. onCreateViewHolder
 * inflates the item layout into a LinkTestHolder, which looks up its views once. onBindViewHolder
 * fills those views from the TestModel at the position and from the subject that the
 * AssessmentSubjectsHolder singleton returns for the test's subject id. The context is cast to
 * FragmentActivity when a card is clicked, so it must be one for the detail screen to open.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.LinkTestDetailFragment;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class LinkTestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used for strings, colors and drawables while binding, and cast to FragmentActivity in the
     * click handler to replace the main content.
     */
    private Context context;
    /**
     * Held by reference; a null list gives an item count of 0.
     */
    private List<TestModel> testModels;
    private boolean isPublish;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the layout params of the row resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_link_test_item, parent, false);
        LinkTestHolder upcomingLiveEventsHolder = new LinkTestHolder(v);
        return upcomingLiveEventsHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Final so the click listener below can capture the test of this row.
        final TestModel testModel = testModels.get(position);
        LinkTestHolder testHolder = (LinkTestHolder) holder;
        // Subject name and icon are set only when a subject is found for the test's subject id.
        // With no subject, these two views are cleared in this bind.
        SubjectModel subjectModel = AssessmentSubjectsHolder.getInstance().getClassSubject(testModel.getSubjectId()).getSubject();
        if(subjectModel != null){
            testHolder.subjectName.setText(subjectModel.getName());
            // The resource name is the subject's icon name with "_bg" appended, e.g. icon "maths"
            // gives "@drawable/maths_bg", looked up by name in the app's package.
            String drawableName = "@drawable/" + subjectModel.getDrawableIcon() + "_bg";
            int drawableReference = context.getResources().getIdentifier(drawableName,null, context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(drawableReference);
            testHolder.subjectIcon.setImageDrawable(drawable);
        } else {
            // Holders are recycled, so without this reset a row with no subject would keep the
            // name and icon of the row it last showed.
            testHolder.subjectName.setText("");
            testHolder.subjectIcon.setImageDrawable(null);
        }
        testHolder.testName.setText(testModel.getName());
        // The header text and the count are joined with " - ", e.g. "<header> - 10".
        testHolder.noOfQuestions.setText(context.getString(R.string.no_of_questions_header) + " - " + testModel.getNoOfQuestions());
        // The author's display name fills the format argument of the string resource.
        testHolder.createdBy.setText(context.getString(R.string.createdby_header, testModel.getDisplayName()));
        // Linked tests get the linked label in peach, the rest the unlinked label in blue.
        if(testModel.getLinked()) {
            testHolder.statusTV.setText(context.getString(R.string.user_test_status_linked));
            testHolder.statusTV.setTextColor(context.getResources().getColor(R.color.new_peach));
        } else {
            testHolder.statusTV.setText(context.getString(R.string.user_test_status_unlinked));
            testHolder.statusTV.setTextColor(context.getResources().getColor(R.color.new_blue));
        }
        // Set on every bind, replacing the listener from an earlier bind, so a recycled row opens
        // the test it now shows.
        testHolder.testContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkTestDetailFragment linkTestDetailFragment = new LinkTestDetailFragment();
                linkTestDetailFragment.setTestBean(testModel);
                // The detail fragment replaces whatever is in the main_content container and is
                // tagged LinkTestDetails.
                LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, linkTestDetailFragment, Tag.LinkTestDetails);
            }
        });
    }

    @Override
    public int getItemCount() {
        return testModels == null ? 0 : testModels.size();
    }

    public LinkTestsAdapter(Context mContext, Boolean isPublish, List<TestModel> testModels) {
        this.context = mContext;
        this.testModels = testModels;
        this.isPublish = isPublish;
    }


    /**
     * Caches the row's views so each bind avoids repeated findViewById calls.
     */
    private class LinkTestHolder extends RecyclerView.ViewHolder {

        TextView subjectName;
        TextView testName;
        TextView noOfQuestions;
        TextView createdBy;
        ImageView subjectIcon;
        ViewGroup testContent;
        TextView statusTV;

        public LinkTestHolder(@NonNull View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.subjectName);
            testName = itemView.findViewById(R.id.testName);
            noOfQuestions = itemView.findViewById(R.id.noOfQuestions);
            createdBy = itemView.findViewById(R.id.createdBy);
            subjectIcon = itemView.findViewById(R.id.subjectIcon);
            testContent = itemView.findViewById(R.id.testContentLayout);
            statusTV = itemView.findViewById(R.id.status);
        }
    }


}
