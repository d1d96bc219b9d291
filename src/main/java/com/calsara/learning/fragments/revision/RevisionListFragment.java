/*
 * Shows titbits or chapter-marked text in a RevisionView web component and lets the user unmark
 * chapter entries. A setter stores the list and the revision type before the view is built, and
 * initializeUIComponents hands them to the RevisionView and renders it. Page script calls unmark
 * through the bridge object, which leads to a confirm dialog and then a ContentClient request. The
 * REMOVE_CHAPTER_MARKED_TEXT reply returns through the ContentReceiver into renderUI, which tells
 * the page to drop the entry. Only the revision type survives a saved-instance restore.
 */
package com.calsara.learning.fragments.revision;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.components.RevisionView;
import com.calsara.learning.enums.RevisionType;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.UserChapterMarkedText;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//for both chapter markings and titbits
public class RevisionListFragment extends BaseFragment {

    private RevisionView revisionView;
    private RevisionType revisionType;
    private List<UserTitbits> titbits;
    private List<UserChapterMarkedText> chapterMarkers;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //retrieve the data from saved instance state and initialize reciever
        readSavedInstanceState(savedInstanceState);
        // The receiver routes replies tagged with this action name to renderUI, and
        // removeChapMarkedText is what sends such a request.
        registerReceiver(new ContentReceiver(this, getContext()), CallbackAction.REMOVE_CHAPTER_MARKED_TEXT.name());
        return createLayoutView(R.layout.fragment_revision_list, inflater, container);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
        revisionView = layoutView.findViewById(R.id.revisionView);
        // MathJax setup with TeX input, $...$ as inline math delimiters, HTML-CSS output using TeX
        // fonts, no math menu, and all processing delays set to zero.
        revisionView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\nMathJax.Hub.processSectionDelay = 0\nMathJax.Hub.processUpdateTime = 0\nMathJax.Hub.processUpdateDelay = 0");
        // The type and both lists are passed in before render, which is called last. After a
        // restore, both lists are empty here.
        revisionView.setRevisionType(revisionType);
        revisionView.setChapterMarkers(chapterMarkers);
        revisionView.setTitbits(titbits);
        // The page script reaches this bridge as the global object qapp, so it calls
        // qapp.unmark(id, chapterId).
        revisionView.setJavascriptInterface(new ChapterMarkersJavaScriptInterface(getContext()),
                "qapp");
        revisionView.render();
    }

    @Override
    public void renderUI(String json, String callbackAction) {
        // valueOf throws IllegalArgumentException for a string that is not a CallbackAction
        // constant name.
        if(CallbackAction.REMOVE_CHAPTER_MARKED_TEXT == CallbackAction.valueOf(callbackAction))
        {
            Type integerType = new TypeToken<Integer>(){}.getType();
            // The reply body is the removed entry id, and it is concatenated into a javascript:
            // URL. So id 42 runs updateChaRevContList('42') in the page, while a null id would
            // pass the text 'null'.
            Integer id = JsonUtils.fromJson(json, integerType);

            //RE-RENDER
            revisionView.loadUrl("javascript:updateChaRevContList('" + id + "')");
        }
    }

    /**
     * Also switches the type, so whichever setter ran last decides what render shows.
     */
    public void setTitbits(List<UserTitbits> titbits) {
        this.revisionType = RevisionType.TITBITS;
        this.titbits = titbits;
    }

    public void setChapterMarkers(List<UserChapterMarkedText> chapterMarkers) {
        this.revisionType = RevisionType.CHAPTERMARKERS;
        this.chapterMarkers = chapterMarkers;
    }

    //for chapter marked text text
    private void unmarkChapMarkedText(final int id, final int chapterId)
    {
        // Only the OK button gets a listener. Cancel passes null, so nothing is sent.
        LearningUtil.showMessageDialog(getContext(), "Are you sure to unmark this content..?",
                R.string.btnOk, R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeChapMarkedText(id, chapterId);
                    }
                }, null);
    }

    /**
     * Shows the waiting mask, then sends the request with a callback tagged
     * REMOVE_CHAPTER_MARKED_TEXT, so the result comes back via the receiver to renderUI.
     */
    private void removeChapMarkedText(final int id, final int chapterId)
    {
        //show waiting for progress
        LearningUtil.broadCastMaskAction(getContext());
        BaseCallback callback = CallbackFactory.getCallback(getContext(),
                CallbackAction.REMOVE_CHAPTER_MARKED_TEXT);
        new ContentClient(getContext()).removeChapMarkedText(id, chapterId, callback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //save revision type
        super.onSaveInstanceState(outState);
        // Only the type name is written to the bundle, never the lists.
        if(revisionType != null)
            outState.putString("revisionType", revisionType.name());
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        // On restore the type comes back but both lists start empty. A recreated fragment
        // therefore renders that revision type with no entries unless a setter supplies new data.
        if(savedInstanceState != null &&
                savedInstanceState.containsKey("revisionType")) {
            revisionType =
                    RevisionType.valueOf(savedInstanceState.getString("revisionType"));
            titbits = new ArrayList<>();
            chapterMarkers = new ArrayList<>();
        }
    }

    /**
     * Declared as an inner class, not static, so that unmark can call the fragment's private
     * unmarkChapMarkedText.
     */
    class ChapterMarkersJavaScriptInterface {

        private Context context;

        /** Instantiate the interface and set the context */
        public ChapterMarkersJavaScriptInterface(Context context)
        {
            this.context = context;
        }

        /**
         * Only methods carrying this annotation can be called from page script.
         */
        @JavascriptInterface
        public void unmark(final int id, final int chapterId)
        {
            unmarkChapMarkedText(id, chapterId);
        }

    }
}
