/*
 * Backs a revision list with an ArrayAdapter whose rows and items both come from a pluggable
 * renderer. The renderer's list becomes the adapter's data, so count and getItem follow it, while
 * every row view comes from the renderer's getView. One renderer shows a titbit as a concept label
 * above its description typeset with MathJax. The other shows each chapter marker as a single
 * typeset math view.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.components.ExtMathView;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class RevisionListAdapter extends ArrayAdapter<UserTitbits> {

    private RevisionItemRenderer revisionItemRenderer;


    public RevisionListAdapter(@NonNull Context context,
                               RevisionItemRenderer revisionItemRenderer) {
        // The layout id is never used to build rows here, because getView is overridden and always
        // delegates to the renderer.
        super(context, R.layout.fragment_titbits_revision_item, revisionItemRenderer.getItems());
        this.revisionItemRenderer = revisionItemRenderer;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return revisionItemRenderer.getView(position, convertView, parent);
    }

    public interface RevisionItemRenderer {
        /**
         * A raw List, so each renderer can supply its own element type.
         */
        List getItems();
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent);
    }

    /**
     * Renders UserTitbits rows: a formatted concept label and a math description.
     */
    public static class TitbitsRevisionItemRenderer implements RevisionItemRenderer {

        private Context context;
        private List<UserTitbits> titbits;

        public TitbitsRevisionItemRenderer(@NonNull Context context, @NonNull List<UserTitbits> titbits){
            this.context = context;
            this.titbits = titbits;
        }


        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated only when no convertView is passed in; content is set on every
            // call.
            UserTitbits titbitsRevision = titbits.get(position);
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.fragment_titbits_revision_item, null);
            }

                // Fills the revision_concept_text format string with the titbit's chapter concept.
                String revConc = context.getString(R.string.revision_concept_text, titbitsRevision.getChapterConcept());

                TextView conceptView = convertView.findViewById(R.id.titbitRevisionConcept);
                conceptView.setText(revConc);
                conceptView.setTextSize(LearningUtil.getDimension(context,R.dimen.d_cha_titbits_concept));

                ExtMathView valueView = convertView.findViewById(R.id.titbitRevisionValueMV);
                // Sets up MathJax for TeX input with $...$ inline math, HTML-CSS output with TeX
                // fonts, no math menu, and zero processing delays.
                valueView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\nMathJax.Hub.processSectionDelay = 0\nMathJax.Hub.processUpdateTime = 0\nMathJax.Hub.processUpdateDelay = 0");
                // The CSS class is chosen from the parent's context.
                valueView.setCssClassValue(LearningUtil.getCssClassForText(parent.getContext()));
                valueView.setText(titbitsRevision.getDescription());
                // render runs after setText so the view typesets the new description.
                valueView.render();
            return convertView;
        }

        @Override
        public List getItems() {
            return titbits;
        }
    }

    /**
     * Renders plain chapter-marker strings, one math view per row.
     */
    public static class ChapterMarkersRevisionItemRenderer implements RevisionItemRenderer {

        private Context context;
        private List<String> chapterMarkers;

        public ChapterMarkersRevisionItemRenderer(@NonNull Context context, @NonNull List<String> chapterMarkers){
            this.context = context;
            this.chapterMarkers = chapterMarkers;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                String chapterMarker = chapterMarkers.get(position);
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_chaptermarker_revision_item, null);
                // The inflated layout's root is the ExtMathView itself, hence the direct cast.
                ExtMathView extMathView = (ExtMathView) convertView;
                extMathView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\nMathJax.Hub.processSectionDelay = 0\nMathJax.Hub.processUpdateTime = 0\nMathJax.Hub.processUpdateDelay = 0");
                extMathView.setCssClassValue(LearningUtil.getCssClassForText(parent.getContext()));
                // A newline is appended after each marker before rendering.
                extMathView.setText(chapterMarker+"\n");
                extMathView.render();
            }
            return convertView;
        }

        @Override
        public List getItems() {
            return chapterMarkers;
        }
    }
}
