/*
 * Shows one page of chapter content in a PageContentView that renders TeX math through MathJax and
 * offers a custom text-selection menu. The page, chapter id and page number are handed in through
 * setters, and refreshUI applies them once both the page and the view exist. renderUI and
 * onFragmentLoad do nothing, so this fragment neither fetches nor receives data itself.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.selection.HtmlTextSelectionMenuCallback;
import com.calsara.learning.callbacks.selection.TextSelectionMenuCallback;
import com.calsara.learning.components.PageContentView;
import com.calsara.learning.model.Page;

public class ChapterContentFragment extends BaseFragment {

    private Page pageContent;

    private PageContentView pageContentView;

    private int chapterId;
    private int pageNo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createLayoutView(R.layout.fragment_chaptercontent_display, inflater, container);
    }

    @Override
    public void onFragmentLoad() {
        // do nothing
    }

    @Override
    public void renderUI(String response, String action) {
        // do nothing
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        pageContentView = view.findViewById(R.id.chapterMainContentId);
        // Rendering happens here as soon as the view reference exists, so a page set before the
        // view was created is shown now.
        refreshUI();
    }

    public void setPageContent(Page content) {
        pageContent = content;
    }

    /**
     * Content set after the view exists must be followed by an explicit call, since setPageContent
     * does not redraw.
     */
    public void refreshUI() {
        if (pageContent != null && pageContentView != null) {
            pageContentView.setPage(pageContent);

            // The MathJax configuration reads TeX, treats $...$ as inline math, outputs HTML-CSS
            // with TeX fonts, hides the math menu and sets processing delays to zero.
            pageContentView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"]," +
                    "tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
                    "   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"]," +
                    " imageFont:null },showMathMenu : false, })\n" +
                    "MathJax.Hub.processSectionDelay = 0\n" +
                    "MathJax.Hub.processUpdateTime = 0\n" +
                    "MathJax.Hub.processUpdateDelay = 0");

            // chapterId and pageNo are copied as ints at this moment, so setChapterId and
            // setPageNo must be called before refreshUI for the selection menu to see them.
            HtmlTextSelectionMenuCallback textSelectionMenuCallback = new HtmlTextSelectionMenuCallback(
                    getContext(),
                    pageContentView,
                    chapterId,
                    pageNo,
                    pageContent);

            pageContentView.setActionModeCallback(new TextSelectionMenuCallback(R.menu.text_selection_menu, textSelectionMenuCallback));
            // render is called last, after the page, the configuration and the selection callback
            // are in place.
            pageContentView.render();
        }
    }

    public PageContentView getPageContentView() {
        return pageContentView;
    }

    @Override
    public void setTitle() {
        // do nothing
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
}
