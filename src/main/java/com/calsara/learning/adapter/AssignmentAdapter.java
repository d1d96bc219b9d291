/*
 * Reuses the live-class list adapter for assignments, overriding only the per-row binding and the
 * detail navigation. When the enable.upload.assignment setting is on, a row shows the submit
 * button only while no user assignment exists and the server time is before the valid-until date.
 * Menu entry 38 is added only when a user assignment exists and that date has not passed. The row
 * also shows the deadline and puts the subject name in the teacher name view. When the setting is
 * off, the subject layout is shown and the status line is hidden. Tapping submit passes the row's
 * event to the notes listener.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.AssignmentDetailFragment;
import com.calsara.learning.listeners.NotesListener;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;
import com.calsara.learning.util.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AssignmentAdapter extends MypalLiveClassesAdapter{

    public AssignmentAdapter(Context context) {
        super(context);
        // Gives the inherited event list an empty starting value.
        this.eventsModels = new ArrayList<>();
    }

    @Override
    protected void bindUnCommonData(MypalLive mypalLive, EventsModel eventsModel, List<MenuModel> menuModels) {
        // hide unwanted views
        LearningUtil.hideViews(mypalLive.videoLayout, mypalLive.videoSubjectName
                , mypalLive.timeLayout, mypalLive.joinLiveClass
                , mypalLive.videoImg);
        if(Settings.getInstance().getBoolean("enable.upload.assignment")) {
            LearningUtil.hideViews(mypalLive.subjectLayout);
            if(eventsModel.getUserAssignment() == null) {
                // A missing valid-until date counts as closed, so the button stays hidden.
                if(eventsModel.getValidUpTo() != null
                        && eventsModel.getServerTime().before(eventsModel.getValidUpTo())) {
                    LearningUtil.showViews(mypalLive.btnSubmitAssignment);
                } else {
                    LearningUtil.hideViews(mypalLive.btnSubmitAssignment);
                }
                menuModels.remove(Menus.getMenu(38));
            } else {
                LearningUtil.hideViews(mypalLive.btnSubmitAssignment);
                // With a user assignment present, entry 38 stays only while the deadline is still
                // ahead on the server clock.
                if(eventsModel.getValidUpTo() != null
                        && eventsModel.getServerTime().before(eventsModel.getValidUpTo()))
                {
                    menuModels.add(Menus.getMenu(38));
                } else {
                    menuModels.remove(Menus.getMenu(38));
                }
            }
            // Whether the status line appears depends on the days value being set, but the date it
            // shows comes from getValidUpTo, formatted as weekday, day, short month and year.
            if(eventsModel.getValidUpToDays() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
                String date = sdf.format(eventsModel.getValidUpTo());
                mypalLive.liveClassStatus.setText(context.getString(R.string.lvl_assignment_valid_upto
                        , date));
                LearningUtil.showViews(mypalLive.liveClassStatus);
            } else
                LearningUtil.hideViews(mypalLive.liveClassStatus);

            SubjectModel model = AssessmentSubjectsHolder.getInstance().getSubject(eventsModel.getSubjectId());
            // The teacher name view is used here to show the subject name from the assessment
            // subject holder.
            mypalLive.teacherName.setText(model.getName());
            // The lambda captures this row's event, so each button submits its own row's
            // assignment.
            mypalLive.btnSubmitAssignment.setOnClickListener(v -> {
                notesListener.onAddAssignment(eventsModel);
            });
        } else {
            LearningUtil.showViews(mypalLive.subjectLayout);
            LearningUtil.hideViews(mypalLive.liveClassStatus);
        }
    }

    /**
     * Opens assignment details in the main content area, under the same tag used for test details.
     */
    @Override
    protected void navigateToDetailsFragment(EventsModel eventsModel) {
        AssignmentDetailFragment testDetailFragment = new AssignmentDetailFragment();
        testDetailFragment.setEventsModel(eventsModel);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content,
                testDetailFragment, Tag.TestDetails);
    }

    public NotesListener getNotesListener() {
        return this.notesListener;
    }

    public void setNotesListener(NotesListener notesListener) {
        this.notesListener = notesListener;
    }
}
