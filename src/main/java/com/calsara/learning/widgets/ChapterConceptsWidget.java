/*
 * Lets the user pick concepts of one chapter and start either a warm-up test or a revision screen
 * from them. loadData stores the chapter and subject from the request map and fetches the
 * chapter's concepts with an authenticated GET. On success it renders on the UI thread.
 * _renderWidget sorts the concepts by name and shows them in a multi-select flow list. It keeps
 * selectedConcepts in step with the adapter's add/remove callbacks. Both button listeners read
 * that shared list together with chapter and subject, and they go past the minimum check only
 * after a render, which in turn follows loadData.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.items.ConceptItem;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.xiaofeng.flowlayoutmanager.Alignment;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterConceptsWidget extends AbstractWidget {
    /**
     * This is the fewest selections either button accepts. The same number 3 is passed to
     * setMaxSelectItems in _renderWidget.
     */
    private static final int MINIUMUM_CONCEPTS = 3;
    private Chapter chapter;
    private Subject subject;

    private TextView noChapterConcepts;
    private RecyclerView chapterConceptsRV;
    private List<ChapterConceptModel> conceptModels = null;
    /**
     * This list is shared between the adapter callback, which edits it, and both buttons, which
     * read it. It is cleared at every render because a new adapter replaces the old one.
     */
    private List<ChapterConceptModel> selectedConcepts = new ArrayList<>();
    private ViewGroup actualContent;


    ChapterConceptsWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.CHAPTERCONCEPTS, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
        noChapterConcepts = getContainerView().findViewById(R.id.no_chapterConceptsId);
        chapterConceptsRV = getContainerView().findViewById(R.id.chapterConceptsRV);
        actualContent = getContainerView().findViewById(R.id.actualContent);
        TextView selectConceptHeader = getContainerView().findViewById(R.id.selectConceptsHeader);
        selectConceptHeader.setText(context.getString(R.string.select_n_concepts_text));
        TextView warmupBtn = getContainerView().findViewById(R.id.conceptWarmupBtn);
        TextView reviseBtn = getContainerView().findViewById(R.id.conceptReviseBtn);

        warmupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below the minimum, only a dialog is shown and no test is created or logged.
                if (selectedConcepts.size() < MINIUMUM_CONCEPTS) {
                    LearningUtil.showMessageDialog(context,
                            context.getString(R.string.minimum_number_of_concepts_msg, (MINIUMUM_CONCEPTS)));
                    return;
                }

                List<Integer> chapterIds = new ArrayList<>(1);
                chapterIds.add(chapter.getId());

                List<Integer> conceptIds = new ArrayList<>();
                // The name takes the first character of each selected concept in selection order,
                // each followed by " | ". For example, "Atoms", "Bonds" and "Cells" give "Concept
                // WarmUp - A | B | C | ".
                StringBuilder testNameDesc = new StringBuilder("Concept WarmUp - ");

                for (ChapterConceptModel conceptModel : selectedConcepts) {
                    conceptIds.add(conceptModel.getId());
                    testNameDesc.append(conceptModel.getName().charAt(0)).append(" | ");
                }

                TestRequest testRequest = new TestRequest();
                testRequest.setName(testNameDesc.toString());
                testRequest.setChapterIds(chapterIds);
                testRequest.setConceptIds(conceptIds);
                testRequest.setTypeId(TestType.WARMUP.getType());
                testRequest.setDisplayAnswers(1);

                testRequest.setIsPublish(1);

                //   Create the user test
                LearningUtil.createUserTest(context, testRequest);

                // The activity log runs after createUserTest. The ids are joined with commas in
                // selection order, so [12, 7, 30] becomes "12,7,30".
                Map<String, String> additionalParams = new HashMap<>();
                additionalParams.put("cids", TextUtils.join(",", conceptIds));
                UserActivityLogger.log(context, Action.CONCEPT_WARMUP_PL2, subject.getId(),
                        chapterIds, additionalParams);
            }
        });

        reviseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedConcepts.size() < MINIUMUM_CONCEPTS) {
                    LearningUtil.showMessageDialog(context,
                            context.getString(R.string.minimum_number_of_concepts_msg,
                                    MINIUMUM_CONCEPTS));
                    return;
                }

                ChapterRCFragment chapterRCFragment = new ChapterRCFragment();
                chapterRCFragment.setChapterId(chapter.getId());
                // The array is sized to the selection, so j fills every slot exactly once.
                int[] conceptIds = new int[selectedConcepts.size()];
                StringBuilder conceptIdsSb = new StringBuilder();

                int j = 0;
                for (ChapterConceptModel item : selectedConcepts) {
                    conceptIds[j] = item.getId();
                    j++;
                    conceptIdsSb.append(item.getId()).append(",");
                }

               // Drops the trailing comma, turning "12,7,30," into "12,7,30". The guard keeps
               // deleteCharAt away from index -1 on an empty builder.
               if(conceptIdsSb.length() > 0) {
                   // Remove last comma
                   conceptIdsSb.deleteCharAt(conceptIdsSb.length() - 1);
               }

                chapterRCFragment.setConceptIds(conceptIds);
                chapterRCFragment.setSubjectName(subject.getName());
                chapterRCFragment.setChapterName(chapter.getName());
                // The cast requires the widget's context to be a FragmentActivity. The revision
                // fragment replaces whatever is in main_content.
                LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content,
                        chapterRCFragment, Tag.ChapterContentRC);

                Map<String, String> additionalParams = new HashMap<>();
                additionalParams.put("cids", conceptIdsSb.toString());
                // This uses the same "cids" format as the warm-up log, built here by hand from the
                // StringBuilder.
                UserActivityLogger.log(context, Action.CONCEPT_REVISION_PL2, subject.getId(),
                        Arrays.asList(chapter.getId()), additionalParams);
            }
        });
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> requestParams) {
        // Both keys must be present. A missing "chapter" throws at chapter.getId(), and a missing
        // "subject" throws later when a button uses it.
        this.chapter = (Chapter) requestParams.get("chapter");
        this.subject = (Subject) requestParams.get("subject");
        // The chapter id fills the %d in getDataURL, so id 15 gives
        // "/learning/api/content/chapters/15/concepts".
        String urlPath = String.format(getDataURL(), chapter.getId());
        // The widget is kept in a local because inside the anonymous callbacks `this` refers to
        // the callback object.
        final ChapterConceptsWidget widget = this;
        new Get().with(context)
                .withAuthHeader()
                .url(urlPath)
                .onSuccess(new Get.SuccessCallback() {
                    // Rendering is posted through runOnUiThread so that view changes happen on the
                    // UI thread whatever thread calls back. This also requires the context to be
                    // an Activity.
                    public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                LearningUtil.renderWidget((Activity) context, widget, new String(response));
                            }
                        });
                    }
                })
                .onFailure(new Get.FailureCallback() {
                    public void onFailure(final int statusCode, final Header[] headers,
                                          final byte[] response, final Throwable failure) {
                        // A failure with a null or empty body shows nothing; only a body with
                        // content is passed to showWidgetError.
                        if (response != null && response.length != 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    LearningUtil.showWidgetError((Activity) context, widget, new String(response));
                                }
                            });
                        }
                    }
                })
                .call();
    }

    @Override
    void _renderWidget(String responseBody) {
        // Set the list of concepts to the RecyclerView
        selectedConcepts.clear();
        // Selections are cleared before the adapter is rebuilt so that stale picks don't count. A
        // null body leaves the views as they were.
        if (responseBody != null) {
            try {
                Type listType = new TypeToken<List<ChapterConceptModel>>() {
                }.getType();
                conceptModels = JsonUtils.fromJson(responseBody, listType);

                // A null or empty list shows the no-concepts text and hides the selector and
                // buttons.
                if (conceptModels == null || conceptModels.size() == 0) {
                    LearningUtil.showViews(noChapterConcepts);
                    LearningUtil.hideViews(actualContent);
                } else {
                    LearningUtil.hideViews(noChapterConcepts);
                    LearningUtil.showViews(actualContent);
                    // Sorts by name ignoring case, with null names last. For example, "beta", null
                    // and "Alpha" become "Alpha", "beta", null.
                    Collections.sort(conceptModels, new Comparator<ChapterConceptModel>() {
                        @Override
                        public int compare(ChapterConceptModel chapterConceptModel, ChapterConceptModel t1) {
                            if (chapterConceptModel.getName() != null && t1.getName() != null) {
                                return chapterConceptModel.getName().toLowerCase()
                                        .compareTo(t1.getName().toLowerCase());
                            } else if (chapterConceptModel.getName() == null && t1.getName() == null) {
                                return 0;
                            } else {
                                return chapterConceptModel.getName() == null ? 1 : -1;
                            }
                        }
                    });
                    // The height is set before the adapter is bound; fewer than four concepts get
                    // half height.
                    setConceptRVHeight(conceptModels.size());
                    List<ItemSelectRVAdapter.Item> itemList = new ArrayList<>();
                    for (ChapterConceptModel conceptModel : conceptModels) {
                        itemList.add(new ConceptItem(conceptModel));
                    }

                    ItemSelectRVAdapter conceptRVAdapter = new ItemSelectRVAdapter(context, itemList,
                            new ItemSelectRVAdapter.OnItemChange<ChapterConceptModel>() {
                                @Override
                                public void onItemChange(ItemSelectRVAdapter.Item<ChapterConceptModel> item) {

                                }

                                @Override
                                public void onItemChange(ItemSelectRVAdapter.Item<ChapterConceptModel> item,
                                                         boolean added) {
                                    // Items are added on selection and removed on deselection.
                                    // remove() drops the first element equal to the item, so
                                    // ChapterConceptModel equality decides which entry goes.
                                    if (added) {
                                        selectedConcepts.add(item.getItem());
                                    } else {
                                        selectedConcepts.remove(item.getItem());
                                    }
                                }
                            }, true);
                    // The cap matches MINIUMUM_CONCEPTS.
                    conceptRVAdapter.setMaxSelectItems(3);
                    chapterConceptsRV.setAdapter(conceptRVAdapter);
                    chapterConceptsRV.setLayoutManager(
                            LearningUtil.getFlowLayoutManager(Alignment.LEFT, 3));
                }

            } catch (Exception e) {
                // Any exception while parsing or binding writes an error text into a view found in
                // the fragment's layout, not in the widget container.
                TextView textView = fragment.getLayoutView().findViewById(R.id.err_chapterConceptsId);
                textView.setText(context.getString(R.string.widget_load_error));
            }
        }
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {

    }

    private void setConceptRVHeight(int conceptCount) {
        // The rv_default_height dimension is converted from dp to pixels. With 200 px and three
        // concepts, integer halving gives 100 px.
        int distance = (int) LearningUtil.convertDpToPixel(
                LearningUtil.getDimension(context, R.dimen.rv_default_height), context);
        if (conceptCount < 4) {
            distance /= 2;
        }
        ViewGroup.LayoutParams params = chapterConceptsRV.getLayoutParams();
        // Width is forced to MATCH_PARENT each time, along with the computed height.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = distance;
        chapterConceptsRV.setLayoutParams(params);
    }

    @Override
    public String getDataURL() {
        // The %d is filled by chapter id in loadData.
        return "/learning/api/content/chapters/%d/concepts";
    }
}
