/*
 * Shows case-study cards in a RecyclerView, one per model in the list passed to the constructor,
 * which the adapter keeps and edits in place. Each bind turns the model's loosely typed page map
 * into Page and Paragraph objects, renders only the first page in the card's math content view,
 * and wires the solve button to open a question dialog for that model. The add and remove methods
 * change the shared list and then call notifyDataSetChanged. The context is cast to
 * AppCompatActivity for the dialog and to Activity for the snackbar, so it has to be an activity.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.components.PageContentView;
import com.calsara.learning.enums.MediaType;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.QuestionDialogFragment;
import com.calsara.learning.model.EventCaseStudyModel;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassroomCaseStudyRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so add and remove also change the caller's list.
     */
    private List<EventCaseStudyModel> eventCaseStudyModels;
    private Context context;

    public ClassroomCaseStudyRVAdapter(Context context, List<EventCaseStudyModel> eventCaseStudyModels) {
        this.context = context;
        this.eventCaseStudyModels = eventCaseStudyModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_classroom_case_study_card, parent, false);
        return new CCSViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final EventCaseStudyModel model = eventCaseStudyModels.get(position);
        final CCSViewHolder cCSViewHolder = (CCSViewHolder) holder;
        // The page map is parsed again on every bind; only the first page is shown, so a content
        // list with no pages makes get(0) throw IndexOutOfBoundsException.
        final List<Page> pages = getPages((Map) model.getSprContent().getPageMap());
        setMainContent(cCSViewHolder.pageContentView, pages.get(0));

        // The listener captures this bind's model; on a recycled holder, setOnClickListener
        // replaces the listener from the earlier bind.
        cCSViewHolder.btnSolveCaseStudy.setOnClickListener((v)-> {

            // Throws ClassCastException if the adapter was built with a context that is not an
            // AppCompatActivity.
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            QuestionDialogFragment questionDialogFragment = new QuestionDialogFragment();
            questionDialogFragment.setEventCaseStudyModel(model);

            // The enum constant's name is used as the fragment tag, so the dialog can be found
            // again by that tag.
            questionDialogFragment.show(fm, Tag.QuestionsList.name());

        });

    }

    class CCSViewHolder extends RecyclerView.ViewHolder {

        private PageContentView pageContentView;
        private Button btnSolveCaseStudy;

        CCSViewHolder(View itemView) {
            super(itemView);
            pageContentView = (PageContentView) itemView.findViewById(R.id.sprMainContentId);
            btnSolveCaseStudy = (Button) itemView.findViewById(R.id.btnSolveCaseStudy);
        }

    }

    /**
     * Does nothing for a null page; otherwise it sets the page, passes the MathJax configuration
     * and renders, in that order, because render must come after every change to the view.
     */
    private void setMainContent(final PageContentView v, final Page p) {

        if (p != null) {
            v.setPage(p);
            // MathJax setup: TeX input with single dollar signs for inline math, HTML-CSS output
            // with TeX fonts, no preview and no math menu, and zero processing delays.
            String configString = "MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
                    "   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
                    "MathJax.Hub.processSectionDelay = 0\n" +
                    "MathJax.Hub.processUpdateTime = 0\n" +
                    "MathJax.Hub.processUpdateDelay = 0";
            v.config(configString);
            v.render();  // changes to webview should be made before this method is called.

        }
    }

    /**
     * Expects pageMap.content to be a list of maps, each with a numeric pageNo and a paragraphs
     * list; numbers arrive as Double and are truncated to int by intValue.
     */
    private List<Page> getPages(Map pageMap) {


        List<Map> listPageMap = (List<Map>) pageMap.get("content");

        List<Page> listPages = new ArrayList<>();

        for (Map aPageMap : listPageMap) {

            // A missing pageNo makes the unboxing throw NullPointerException, and a value that is
            // not a Double throws ClassCastException.
            Page page = new Page(((Double) aPageMap.get("pageNo")).intValue());

            List<Map> listParagraph = (List<Map>) aPageMap.get("paragraphs");

            List<Paragraph> listParagraphs = new ArrayList<>();

            for (Map aParagraph : listParagraph) {
                Paragraph paragraph = new Paragraph();
                paragraph.setParagraphNo(((Double) aParagraph.get("paragraphNo")).intValue());
                // String fields that are absent from the map are stored as null.
                paragraph.setContent((String) aParagraph.get("content"));
                paragraph.setContentType((String) aParagraph.get("contentType"));
                paragraph.setStyleId((String) aParagraph.get("styleId"));
                // MediaType.valueOf throws IllegalArgumentException for a name with no matching
                // constant and NullPointerException for a missing mediaType, which fails the whole
                // bind.
                paragraph.setMediaType(MediaType.valueOf((String) aParagraph.get("mediaType")));
                paragraph.setUrl((String) aParagraph.get("url"));
                paragraph.setMarkedBoundaries((String) aParagraph.get("markedBoundaries"));
                listParagraphs.add(paragraph);
            }

            page.setParagraphs(listParagraphs);
            listPages.add(page);
        }

        return listPages;
    }

    @Override
    public int getItemCount() {
        return eventCaseStudyModels.size();
    }


    /**
     * Linear search on the model id; returns the first match, or null when none matches.
     */
    public EventCaseStudyModel isItemAvailable(int id) {
        EventCaseStudyModel iEventCaseStudyModel = null;
        for (EventCaseStudyModel eventCaseStudyModel : eventCaseStudyModels)
            if (eventCaseStudyModel.getId() == id) {
                iEventCaseStudyModel = eventCaseStudyModel;
                break;
            }
        return iEventCaseStudyModel;
    }

    /**
     * Same search keyed on the case-study id; add uses it to reject duplicates.
     */
    public EventCaseStudyModel isCaseStudyAvailable(int caseStudyId) {
        EventCaseStudyModel iEventCaseStudyModel = null;
        for (EventCaseStudyModel eventCaseStudyModel : eventCaseStudyModels) {
            if (eventCaseStudyModel.getCaseStudyId() == caseStudyId) {
                iEventCaseStudyModel = eventCaseStudyModel;
                break;
            }

        }
        return iEventCaseStudyModel;
    }

    /**
     * Removes only the first model with that id and refreshes the whole list; an unknown id
     * changes nothing and triggers no refresh.
     */
    public void remove(int id) {
        EventCaseStudyModel eventCaseStudyModel = null;
        for (EventCaseStudyModel mat : eventCaseStudyModels)
            if (mat.getId() == id) {
                eventCaseStudyModel = mat;
                break;
            }
        if (eventCaseStudyModel != null) {
            eventCaseStudyModels.remove(eventCaseStudyModel);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Finds the element through indexOf, so matching depends on EventCaseStudyModel's equals, then
     * removes it by index.
     */
    public void remove(EventCaseStudyModel eventCaseStudyModel) {
        int r = eventCaseStudyModels.indexOf(eventCaseStudyModel);
        if (r > -1) {
            eventCaseStudyModels.remove(r);
            this.notifyDataSetChanged();
        }
    }

    /**
     * A new case study goes to the top at index 0 unless one with the same case-study id is
     * already listed, and the snackbar appears only when something was really added.
     * notifyDataSetChanged runs for every non-null argument, duplicates included.
     */
    public void add(EventCaseStudyModel eventCaseStudyModel, boolean showAlert) {
        if (eventCaseStudyModel != null) {
            if (isCaseStudyAvailable(eventCaseStudyModel.getCaseStudyId()) == null) {
                eventCaseStudyModels.add(0, eventCaseStudyModel);
                if (showAlert)
                    LearningUtil.showSnakbar((Activity) context, context.getString(R.string.new_case_study_title), context.getString(R.string.new_case_study_added_alert_msg), (Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            }
            this.notifyDataSetChanged();
        }
    }
}
