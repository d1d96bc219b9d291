/*
 * Builds and drives a cascading filter panel: class, then subject, then chapters, then concepts,
 * each shown in its own RecyclerView grid. Picking at one level resets and reloads every level
 * below it. Chapters come from the chosen subject, and concepts are fetched from the server for
 * the current set of selected chapters. The choices live in the selected* fields, which the button
 * listeners and the inner change handlers share. Apply turns them into a key-to-ids map for the
 * listener, and Clear resets them. The constructor inflates the layout, and init() must run before
 * any view or adapter field is used.
 */
package com.calsara.learning.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.ClassModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.items.ChapterItem;
import com.calsara.learning.model.items.ClassItem;
import com.calsara.learning.model.items.ConceptItem;
import com.calsara.learning.model.items.SubjectItem;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiltersComponent {
    private View filterView;
    private Context context;
    private RecyclerView classRV;
    private ItemSelectRVAdapter classAdapter;
    private TextView subjectsHeaderTV;
    private RecyclerView subjectsRV;
    private RecyclerView chaptersRV;
    private ItemSelectRVAdapter chaptersAdapter;
    private TextView chaptersHeaderTV;
    private RecyclerView conceptsRV;
    private ItemSelectRVAdapter conceptsAdapter;
    private TextView conceptsHeaderTV;
    private ClassModel selectedClass;
    private Subject selectedSubject;
    /**
     * Chapters ticked in the chapter grid, in tick order; their ids form both the concept request
     * and the "ch" filter.
     */
    private List<Chapter> selectedChapters = new ArrayList<>();
    /**
     * Concepts ticked by the user; renderConcepts trims it to the latest concept response, and
     * clearConcepts replaces it with a new list.
     */
    private List<ChapterConceptModel> selectedConcepts = new ArrayList<>();
    /**
     * Comma-joined chapter ids of the latest concept request, or null once concepts are cleared;
     * responses for any other value are ignored.
     */
    private String conceptsRequestIds;
    /**
     * Replaced with a fresh adapter every time the subject list changes, so the handlers always
     * reach the current one through this field.
     */
    private ItemSelectRVAdapter subjectAdapter;
    private TextView closeBtn;
    private OnFilterApplyListener onFilterApplyListener;
    private LinearLayout classesLayout;


    public FiltersComponent(Context context, ViewGroup parentView, @NonNull OnFilterApplyListener onFilterApplyListener) {
        this.context = context;
        // With attachToRoot true, inflate returns parentView itself, so later findViewById calls
        // search the whole parent.
        this.filterView = LayoutInflater
                .from(context)
                .inflate(R.layout.fragment_filters_1, parentView, true);
        this.onFilterApplyListener = onFilterApplyListener;
    }

    /**
     * Wires the views and adapters and must be called once after the constructor. The context is
     * cast to Activity here and in renderConcepts, so it must be an Activity.
     */
    public void init() {
        classesLayout = (LinearLayout) this.filterView.findViewById(R.id.classesLayout);
        subjectsHeaderTV = (TextView) this.filterView.findViewById(R.id.subjectsHeader);
        classRV = (RecyclerView) this.filterView.findViewById(R.id.classRV);
        SparseArray<ClassModel> classesMap = AssessmentUserSubjectsHolder.getInstance().getClassesMap();
        List<ItemSelectRVAdapter.Item> items = new ArrayList<>();
        // Builds one class item per entry of the holder's map, in key order.
        for (int i = 0; i < classesMap.size(); i++) {
            ClassModel classModel = classesMap.get(classesMap.keyAt(i));
            items.add(new ClassItem(classModel));
        }
        ItemSelectRVAdapter.OnItemChange classItemChange = new ClassItemChange();
        classAdapter = new ItemSelectRVAdapter(context, items, classItemChange);
        classRV.setAdapter(classAdapter);
        // -1 leaves no class selected at start.
        classAdapter.setSelectedPosition(-1);
        // Subjects use 3 columns on tablets and 2 elsewhere; chapters and concepts stay at 2.
        int columns = LearningUtil.isTablet((Activity) context) ? 3 : 2;
        subjectsRV = (RecyclerView) this.filterView.findViewById(R.id.subjectsRV);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        subjectsRV.setLayoutManager(layoutManager);
        // This also creates subjectAdapter, which the Clear and class handlers rely on.
        hideShowSubjectsLayout(classesMap);
        initializeChaptersRV(filterView);
        // The chapter and concept adapters start without items and are filled later through
        // setItems.
        chaptersAdapter = new ItemSelectRVAdapter(context, null, new ChapterItemChange(), true);
        chaptersRV.setAdapter(chaptersAdapter);
        chaptersHeaderTV = (TextView) filterView.findViewById(R.id.chaptersHeader);
        initializeConceptsRV(filterView);
        conceptsAdapter = new ItemSelectRVAdapter(context, null, new ConceptItemChange(), true);
        conceptsRV.setAdapter(conceptsAdapter);
        conceptsHeaderTV = (TextView) filterView.findViewById(R.id.conceptsHeader);

        TextView applyBtn = (TextView) this.filterView.findViewById(R.id.btnApply);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only levels with a choice are added, so with nothing selected the map is empty.
                // Ids are comma-joined; for example, chapters 4 and 9 give "ch" -> "4,9".
                Map<String, Object> filters = new HashMap<>();
                if (selectedClass != null) {
                    filters.put("cl", selectedClass.getId());
                }
                if (selectedSubject != null) {
                    filters.put("s", selectedSubject.getActualSubId());
                }
                if (selectedChapters.size() > 0) {
                    filters.put("ch", getChapterIdsStr());
                }
                if (selectedConcepts.size() > 0) {
                    filters.put("co", getConceptIdsStr());
                }
                onFilterApplyListener.onApply(filters);
            }
        });
        closeBtn = (TextView) this.filterView.findViewById(R.id.btnClear);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is reset first, then the views. Rebuilding subjects restores the
                // single-class subject list, and emptying chapters also clears concepts and drops
                // any pending concept response.
                selectedSubject = null;
                selectedClass = null;
                selectedChapters.clear();
                selectedConcepts.clear();
                classAdapter.setSelectedPosition(-1);
                classAdapter.notifyDataSetChanged();
                subjectAdapter.setSelectedPosition(-1);
                subjectAdapter.notifyDataSetChanged();
                hideShowSubjectsLayout(classesMap);
                setChaptersToAdapter(new ArrayList<Chapter>());
                setConceptItems(new ArrayList<ItemSelectRVAdapter.Item>(), new SparseArray<ItemSelectRVAdapter.Item>());
                onFilterApplyListener.onClear();
            }
        });
    }

    /**
     * With more than one class, the class picker is shown and subjects stay empty until a class is
     * picked. With one, the picker is hidden and that class's subjects load at once.
     */
    private void hideShowSubjectsLayout(SparseArray<ClassModel> classesMap) {
        if (classesMap.size() > 1) {
            LearningUtil.hideViews(subjectsHeaderTV);
            LearningUtil.showViews(classesLayout);
            setClassSubjectsToAdapter(new ArrayList<ItemSelectRVAdapter.Item>());
        } else {
            LearningUtil.showViews(subjectsHeaderTV);
            LearningUtil.hideViews(classesLayout);
            // keyAt(0) needs the map to hold at least one class.
            setClassSubjectsToAdapter(getClassSubjects(classesMap.keyAt(0)));
        }
    }

    private void setClassSubjectsToAdapter(List<ItemSelectRVAdapter.Item> items) {
        ItemSelectRVAdapter.OnItemChange subjectsItemChange = new SubjectItemChange();
        subjectAdapter = new ItemSelectRVAdapter(context, items, subjectsItemChange);
        subjectsRV.setAdapter(subjectAdapter);
        subjectAdapter.setSelectedPosition(-1);
    }

    /**
     * Looks up the class's subjects in UserSubjectsHolder and wraps each in a SubjectItem, keeping
     * their order.
     */
    private List<ItemSelectRVAdapter.Item> getClassSubjects(int id) {
        List<Subject> subjects = UserSubjectsHolder.getInstance().getClassSubjectsMap(id);
        List<ItemSelectRVAdapter.Item> list = new ArrayList<>();
        for (Subject subject : subjects) {
            list.add(new SubjectItem(subject));
        }
        return list;
    }

    private void fetchConcepts() {
        final String chapterIdsStr = getChapterIdsStr();
        // Stamps the request with its chapter id string. A response that arrives after a newer
        // selection fails the equals check below and is dropped, so only the latest chapter set is
        // rendered.
        conceptsRequestIds = chapterIdsStr;
        new Get().with(context).withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                .withAuthHeader().url("/chapters/concepts?chapterIds=" + chapterIdsStr)
                .onSuccess(new Get.SuccessCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (chapterIdsStr.equals(conceptsRequestIds)) {
                            renderConcepts(responseBody);
                        }
                    }
                })
                .onFailure(new Get.FailureCallback() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failures are not shown here; they are turned into an error bundle and
                        // broadcast as a server error.
                        Bundle errBundle = LearningUtil.getErrorBundle(statusCode, responseBody, error);
                        LearningUtil.broadCastServerError(context, errBundle);
                    }
                })
                .call();
    }

    /**
     * Parses the body as a list of ChapterConceptModel, then rebuilds the concept grid on the UI
     * thread.
     */
    private void renderConcepts(byte[] responseBody) {
        final List<ChapterConceptModel> conceptModels = JsonUtils.fromJson(new String(responseBody), new TypeToken<List<ChapterConceptModel>>() {
        }.getType());
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clearConcepts may have run between the response and this runnable; a null stamp
                // means concepts were cleared, so nothing is drawn.
                if (conceptsRequestIds == null) {
                    return;
                }
                // Keeps only the selected concepts still present in the new response, compared by
                // equals, so unticking a chapter drops its concepts from the selection.
                selectedConcepts.retainAll(conceptModels);
                SparseArray<ItemSelectRVAdapter.Item> selectedStates = new SparseArray<>();
                List<ItemSelectRVAdapter.Item> conceptItems = new ArrayList<>();
                for (int i = 0; i < conceptModels.size(); i++) {
                    ChapterConceptModel conceptModel = conceptModels.get(i);
                    ConceptItem item = new ConceptItem(conceptModel);
                    // Selection state is keyed by position in the new list; for example, if the
                    // second concept was already selected, index 1 maps to its item.
                    if (selectedConcepts.contains(conceptModel)) {
                        selectedStates.put(i, item);
                    }
                    conceptItems.add(item);
                }
                setConceptRVHeight(conceptItems.size());
                setConceptItems(conceptItems, selectedStates);
            }
        });
    }

    /**
     * Joins ids with commas and strips the trailing one; for example, ids 4 and 9 give "4,9". The
     * list must not be empty, because an empty builder would give substring(0, -1); both callers
     * check the size first.
     */
    private String getChapterIdsStr() {
        StringBuilder sb = new StringBuilder();
        for (Chapter chapter : selectedChapters) {
            sb.append(chapter.getId()).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Same joining as getChapterIdsStr; Apply only calls it with at least one selected concept.
     */
    private String getConceptIdsStr() {
        StringBuilder sb = new StringBuilder();
        for (ChapterConceptModel concept : selectedConcepts) {
            sb.append(concept.getId()).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }


    protected void initializeConceptsRV(View parent) {
        conceptsRV = (RecyclerView) parent.findViewById(R.id.conceptsRV);
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        conceptsRV.setLayoutManager(layoutManager);
    }

    /**
     * Both grid setups run in init() before their adapters are attached to the RecyclerViews these
     * fields hold.
     */
    protected void initializeChaptersRV(View parent) {
        chaptersRV = (RecyclerView) parent.findViewById(R.id.chaptersRV);
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        chaptersRV.setLayoutManager(layoutManager);
    }



    /**
     * Replaces the chapter items with none preselected and hides the header when the list is
     * empty. It always ends by clearing concepts, since any old concept list belongs to the
     * previous chapter set.
     */
    protected void setChaptersToAdapter(List<Chapter> chapterArrayList) {
        if (chapterArrayList.size() == 0) {
            LearningUtil.hideViews(chaptersHeaderTV);
        } else {
            LearningUtil.showViews(chaptersHeaderTV);
        }
        List<ItemSelectRVAdapter.Item> items = new ArrayList<>();
        for (Chapter chapter : chapterArrayList) {
            items.add(new ChapterItem(chapter));
        }
        ((ItemSelectRVAdapter) chaptersRV.getAdapter()).setItems(items, new SparseArray<ItemSelectRVAdapter.Item>());
        clearConcepts();
    }

    /**
     * Nulling conceptsRequestIds makes any concept response still in flight be ignored. Going back
     * to wrap_content undoes the fixed height set by setConceptRVHeight.
     */
    private void clearConcepts() {
        selectedConcepts = new ArrayList<>();
        conceptsRequestIds = null;
        setConceptItems(new ArrayList<ItemSelectRVAdapter.Item>(), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        conceptsRV.setLayoutParams(layoutParams);
    }

    /**
     * The header is hidden for a null or empty list, so an empty section shows no title.
     */
    private void setConceptItems(List<ItemSelectRVAdapter.Item> items, SparseArray<ItemSelectRVAdapter.Item> selectedStates) {
        if (items == null || items.size() == 0) {
            LearningUtil.hideViews(conceptsHeaderTV);
        } else {
            LearningUtil.showViews(conceptsHeaderTV);
        }
        conceptsAdapter.setItems(items, selectedStates);
    }

    /**
     * Fewer than 4 concepts get half the default height. For example, with a 200px default, 3
     * concepts give 100px, while 4 or more keep 200px. The dimension is converted from dp to
     * pixels first.
     */
    protected void setConceptRVHeight(int conceptslength) {
        int defaultHeight = (int) LearningUtil.convertDpToPixel(LearningUtil.getDimension(context, R.dimen.rv_default_height), context);
        int conHeight = defaultHeight;
        if (conceptslength < 4) {
            conHeight = defaultHeight / 2;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, conHeight);
        conceptsRV.setLayoutParams(layoutParams);
    }

    class ClassItemChange implements ItemSelectRVAdapter.OnItemChange<ClassModel> {
        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<ClassModel> item) {
            // Acts only when a different class id is picked; re-tapping the current class keeps
            // all lower choices.
            if (selectedClass == null || item.getItem().getId() != selectedClass.getId()) {
                selectedClass = item.getItem();
                selectedSubject = null;
                // Everything below the class is reset before its subjects load, so no subject,
                // chapter or concept from the old class survives.
                selectedChapters.clear();
                selectedConcepts.clear();
                subjectAdapter.setSelectedPosition(-1);
                subjectAdapter.notifyDataSetChanged();
                setChaptersToAdapter(new ArrayList<Chapter>());
                setConceptItems(new ArrayList<ItemSelectRVAdapter.Item>(), new SparseArray<ItemSelectRVAdapter.Item>());
                setClassSubjectsToAdapter(getClassSubjects(item.getItem().getId()));
                LearningUtil.showViews(subjectsHeaderTV);
            }
        }

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<ClassModel> item, boolean selected) {

        }
    }

    /**
     * A subject pick clears the chapter choices and shows that subject's chapters;
     * setChaptersToAdapter then clears concepts too.
     */
    class SubjectItemChange implements ItemSelectRVAdapter.OnItemChange<Subject> {
        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<Subject> item) {
            selectedSubject = item.getItem();
            selectedChapters.clear();
            setChaptersToAdapter(selectedSubject.getChapters());
        }

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<Subject> item, boolean selected) {

        }
    }

    /**
     * The chapter and concept handlers fill in the two-argument form with the selection flag and
     * leave the one-argument form empty, the reverse of the class and subject handlers.
     */
    class ChapterItemChange implements ItemSelectRVAdapter.OnItemChange<Chapter> {
        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<Chapter> item, boolean selected) {
            if (selected) {
                selectedChapters.add(item.getItem());
            } else {
                selectedChapters.remove(item.getItem());
            }
            // Each tick change either clears concepts when no chapter is left or refetches
            // concepts for the whole current set.
            if (selectedChapters.size() == 0) {
                clearConcepts();
            } else {
                fetchConcepts();
            }
        }

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<Chapter> item) {
        }
    }

    class ConceptItemChange implements ItemSelectRVAdapter.OnItemChange<ChapterConceptModel> {

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<ChapterConceptModel> item) {

        }

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item<ChapterConceptModel> item, boolean selected) {
            // Concept choices are only recorded here; they take effect when Apply builds the
            // filter map.
            if (selected) {
                selectedConcepts.add(item.getItem());
            } else {
                selectedConcepts.remove(item.getItem());
            }
        }
    }

    /**
     * onApply receives the map built by the Apply button; onClear is called after Clear has reset
     * every level.
     */
    public static interface OnFilterApplyListener {
        void onApply(Map<String, Object> filters);

        void onClear();
    }
}
