/*
 * Lists the concepts of one chapter, loaded from the content API by chapter id, sorted by name and
 * handed to LearningUtil to fill the RecyclerView together with reminder data. A
 * DefaultBroadCastReceiver bound to this fragment is registered for three actions, and renderUI
 * switches on the action name: loading concepts, or confirming that a concept reminder was set or
 * removed. The chapter id and the concept list are kept in the saved instance state so both
 * survive re-creation.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.Concept;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChapterConceptsFragment extends BaseFragment {

    private RecyclerView conceptsRV;
    private TextView noConceptsTV;

    private List<Concept> concepts;

    private int chapterId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state is read first so a restored chapterId is in place before fetchConcepts
        // builds its URL.
        readSavedInstanceState(savedInstanceState);

        // One receiver covers all three action names, and renderUI tells them apart by the action
        // string.
        registerReceiver(new DefaultBroadCastReceiver(this, getContext()),
                CallbackAction.SET_CONCEPT_REMINDER.name(),
                CallbackAction.GET_CONCEPTS.name(),
                CallbackAction.CANCEL_CONCEPT_REMINDER.name());

        // The request starts before the layout is created.
        fetchConcepts();
        return createLayoutView(R.layout.fragment_concepts, inflater, container);
    }

    private void fetchConcepts() {
        // The chapter id fills the path, so chapterId 7 gives
        // "/learning/api/content/chapters/7/concepts"; if chapterId was never set or restored, the
        // int default 0 is used.
        String endpoint = String.format("/learning/api/content/chapters/%d/concepts", chapterId);
        DefaultCallback callback = new DefaultCallback(getContext(), CallbackAction.GET_CONCEPTS);
        new ContentClient(getContext()).fetchChapterContent(endpoint, callback);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        conceptsRV = view.findViewById(R.id.conceptsRV);
        noConceptsTV = view.findViewById(R.id.no_chapterConceptsId);
    }

    /**
     * Update the UI based on the action performed
     *
     * @param response String
     * @param action   String
     */
    @Override
    public void renderUI(String response, String action) {
        // CallbackAction.valueOf throws IllegalArgumentException for a string that names no
        // constant, and actions without a case here are ignored.
        switch (CallbackAction.valueOf(action)) {
            case GET_CONCEPTS:
                List<ChapterConceptModel> conceptModels = JsonUtils.fromJson(response,
                        new TypeToken<List<ChapterConceptModel>>() {
                }.getType());

                // An absent or empty list shows the empty-state text and leaves any earlier
                // concepts field unchanged.
                if (conceptModels != null && conceptModels.size() != 0) {
                    LearningUtil.hideViews(noConceptsTV);

                    concepts = new ArrayList<>();
                    // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive:
                    // "Zeta" sorts before "alpha".
                    Collections.sort(conceptModels, new Comparator<ChapterConceptModel>() {
                        @Override
                        public int compare(ChapterConceptModel s1, ChapterConceptModel s2) {
                            return s1.getName().compareTo(s2.getName());
                        }
                    });

                    // Only id and name are copied into each Concept, in sorted order.
                    for (ChapterConceptModel model : conceptModels) {
                        Concept concept = new Concept();
                        concept.setId(model.getId());
                        concept.setName(model.getName());
                        concepts.add(concept);
                    }
                    // The concept list is passed on so the RecyclerView is filled with reminder
                    // data for these concepts.
                    LearningUtil.getConceptReminderModels(getContext(), concepts, conceptsRV, false);
                } else {
                    LearningUtil.showViews(noConceptsTV);
                }
                break;

            // After a reminder is set or removed, the list is rebuilt from the stored concepts so
            // the reminder state shown is refreshed without refetching the chapter.
            case SET_CONCEPT_REMINDER:
                LearningUtil.showMessageDialog(getContext(), getString(R.string.concept_reminder_set_success_msg));
                LearningUtil.getConceptReminderModels(getContext(), concepts, conceptsRV, false);
                break;

            case CANCEL_CONCEPT_REMINDER:
                LearningUtil.showMessageDialog(getContext(), getString(R.string.concept_reminder_remove_success_msg));
                LearningUtil.getConceptReminderModels(getContext(), concepts, conceptsRV, false);
                break;
        }
    }

    @Override
    public void setTitle() {
        // do nothing
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chapterId", chapterId);
        // The cast holds because concepts is only ever assigned a new ArrayList or a value read
        // back from this key, and it stays null until concepts have loaded.
        outState.putSerializable("concepts", (Serializable) concepts);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        // With no saved bundle, fields keep the values given through setChapterId before the view
        // was created.
        if (savedInstanceState != null) {
            chapterId = savedInstanceState.getInt("chapterId");
            concepts = (List<Concept>) savedInstanceState.getSerializable("concepts");
        }
    }
}
