/*
 * Shows one titbit as MathJax-rendered text, with its chapter concept and two toggles that mark it
 * important or difficult. The text, concept, ids, current mark and both counters are read from
 * fields that callers fill through the setters before initializeUIComponents runs. A click on
 * either toggle changes the shared markId, persists it through insUserTitbits and then adjusts the
 * counters and button backgrounds to match. A titbit holds at most one mark, so choosing one mark
 * clears the other.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.components.ExtMathView;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.util.LearningUtil;

/**
* Fragment that displays the titbits.
*/
public class TitbitsDisplayFragment extends BaseFragment {

  LayoutInflater inflater;
  private TextView btnMarkDifficultId;
  private TextView btnMarkImportantId;
  /**
   * Counts shown on the difficult and important buttons; the click handlers move them up or down
   * by one as marks change.
   */
  private int     totalDifficultMarked;
  private int     totalImportantMarked;
  private String tbVal;
  private ExtMathView mvDisplay;
  private TextView tvDisplay;
  /**
   * Titbit id; -1 leaves the mark buttons without labels or listeners.
   */
  private int Id;
  private int utId;
  private TextView tvConcept;
  /**
   * Current mark: 1 for important, 2 for difficult, -1 once a mark is toggled off.
   */
  private int markId;
  private String chapterConcept;
  private int conceptId;
  private ScrollView titbitsScroll =null;

  public String getTitbitValue() {
    return tbVal;
  }

  public void setTitbitValue(String tbVal) {
    this.tbVal = tbVal;
  }

  public int getTitbitId() {
    return Id;
  }

  public void setTitbitId(int titbitId) {
    this.Id = titbitId;
  }

  public int getUtId() {
    return utId;
  }

  public void setUtId(int utId) {
    this.utId = utId;
  }

  public int getMarkId() {
    return markId;
  }

  public void setMarkId(int markId) {
    this.markId = markId;
  }

  public String getChapterConcept() {
    return chapterConcept;
  }

  public void setChapterConcept(String chapterConcept) {
    this.chapterConcept = chapterConcept;
  }

  public int getConceptId() {
    return conceptId;
  }

  public void setConceptId(int conceptId) {
    this.conceptId = conceptId;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = createLayoutView(R.layout.fragment_titbits_display, inflater, container);
    return view;
  }

  @Override
  public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
    final TitbitsDisplayFragment fragment = this;
    mvDisplay = (ExtMathView) view.findViewById(R.id.tb_mvDisplayId);

    // Sets TeX input with HTML-CSS output, $...$ as inline math, no preview, no math menu and zero
    // processing delays; all configuration and styling happen before the text is set and render is
    // called.
    String config = "MathJax.Hub.Config({ " +
      "jax: [\"input/TeX\",\"output/HTML-CSS\"]," +
      "tex2jax: { inlineMath: [['$','$']]," +
      "preview: 'none'}, " +
      "SVG: {\n" +
      "   preferredFont:\"TeX\"  " +
      "}, " +
      "\"HTML-CSS\" : {" +
      "   preferredFont:\"TeX\", " +
      "fonts: [\"TeX\"], " +
      "imageFont:null " +
      "}," +
      "showMathMenu : false, " +
      "})\n" +
      "MathJax.Hub.processSectionDelay = 0\n" +
      "MathJax.Hub.processUpdateTime = 0\n" +
      "MathJax.Hub.processUpdateDelay = 0";
    mvDisplay.config(config);
    mvDisplay.setCssClassValue(LearningUtil.getCssClassForText(view.getContext()));
    mvDisplay.setCssStyleValue(LearningUtil.getFontSizeStyle(view.getContext()));
    mvDisplay.setText(tbVal);
    mvDisplay.render();


    tvConcept = (TextView) view.findViewById(R.id.tb_concept);
    btnMarkDifficultId = (TextView) view.findViewById(R.id.btnMarkDifficultId);
    btnMarkImportantId = (TextView) view.findViewById(R.id.btnMarkImportantId);

    tvConcept.setText(chapterConcept);


    // The local copy only picks the initial look; the click handlers read and write
    // fragment.markId so that each click sees the previous click's result.
    int markId = getMarkId();
    if(getTitbitId() != -1) {
      // A zero count is passed as an empty string, so the label shows no number instead of 0.
      btnMarkImportantId.setText(getString(R.string.tb_imp_figure,(totalImportantMarked == 0 ? "" : totalImportantMarked)));
      btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,(totalDifficultMarked == 0 ? "" : totalDifficultMarked)));
      // 1 = important, 2 = difficult, anything else = unmarked
      if (markId == 1) {
        modifyMarking(btnMarkImportantId, R.drawable.n_important_background_lr, R.color.new_peach);
      } else if (markId == 2) {
        modifyMarking(btnMarkDifficultId, R.drawable.n_difficult_background_lr, R.color.new_blue_1);
      } else {
        modifyMarking(btnMarkImportantId,R.drawable.n_unmark_background_lr, R.color.lightestgrey);
        modifyMarking(btnMarkDifficultId, R.drawable.n_unmark_background_lr, R.color.lightestgrey);
      }


      // Worked case: markId 2, important count 3, difficult count 5; a tap lowers difficult to 4,
      // sets markId to 1, raises important to 4 and highlights only the important button.
      btnMarkImportantId.setOnClickListener(v -> {

        // Moving from difficult to important releases the difficult mark first, because only one
        // mark can be held.
        if(fragment.markId == 2) {
          btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,(--totalDifficultMarked == 0 ? "" : totalDifficultMarked)));
        }

        // Toggles between important and unmarked; any value other than 1 becomes 1.
        fragment.markId =((fragment.markId == 1) ? -1 : 1);
        // Must follow the markId change, since insUserTitbits saves the field's current value.
        insUserTitbits(btnMarkImportantId);

        if (fragment.markId == 1) {
          btnMarkImportantId.setText(getString(R.string.tb_imp_figure, (String.valueOf(++totalImportantMarked))));
          modifyMarking(fragment.btnMarkImportantId, R.drawable.n_important_background_lr, R.color.new_peach);
          // The difficult button is reset because setting the important mark clears any difficult
          // one.
          modifyMarking(fragment.btnMarkDifficultId, R.drawable.n_unmark_background_lr, R.color.lightestgrey);

        }
        else{
          btnMarkImportantId.setText(getString(R.string.tb_imp_figure,(--totalImportantMarked == 0 ? "" : totalImportantMarked)));
          modifyMarking(fragment.btnMarkImportantId,R.drawable.n_unmark_background_lr, R.color.lightestgrey);
        }
      });
      btnMarkDifficultId.setOnClickListener(v -> {
        // Mirror of the important handler: an existing important mark is counted off before the
        // difficult mark is toggled.
        if(fragment.markId == 1) {
          btnMarkImportantId.setText(getString(R.string.tb_imp_figure,(--totalImportantMarked == 0 ? "" : totalImportantMarked)));
        }
          // Any value other than 2 becomes 2; 2 becomes -1.
          fragment.markId = ((fragment.markId == 2) ? -1 : 2);
        insUserTitbits(btnMarkDifficultId);

        if(fragment.markId == 2) {
          btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,(String.valueOf(++totalDifficultMarked))));
          modifyMarking(fragment.btnMarkDifficultId, R.drawable.n_difficult_background_lr, R.color.new_blue_1);
          modifyMarking(fragment.btnMarkImportantId, R.drawable.n_unmark_background_lr, R.color.lightestgrey);

        }
        else{
          btnMarkDifficultId.setText(getString(R.string.tb_difficult_figure,(--totalDifficultMarked == 0 ? "" : totalDifficultMarked)));
          modifyMarking(fragment.btnMarkDifficultId, R.drawable.n_unmark_background_lr, R.color.lightestgrey);
        }

      });
    }
  }

  /**
   * After Jelly Bean the drawable becomes the background; the color argument only takes effect on
   * older releases.
   */
  private void modifyMarking(View markingFlag, int drawableId, int color) {

    if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.JELLY_BEAN) {
      markingFlag.setBackground(getResources().getDrawable(drawableId));
    } else {
      markingFlag.setBackgroundColor(getResources().getColor(color));
    }
  }


  /**
   * Builds a record from the titbit id, user titbit id and current markId and hands it to
   * LearningUtil; the cast requires the view's context to be a FragmentActivity.
   */
  private void insUserTitbits(View markTitbit) {
    Context context = markTitbit.getContext();
      UserTitbits userTitbits = new UserTitbits();
      userTitbits.setId(getTitbitId());
      userTitbits.setUserTitbitId(getUtId());
      setMarkId(markId);
      userTitbits.setMarkId(markId);
    LearningUtil.insUserTitbits(((FragmentActivity)context), userTitbits);

  }



  @Override
  public void setTitle() {

  }

  @Override
  public void renderUI(String response, String resource) {

  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Read and written by callers that seed the counts before the view is built.
   */
  public int getTotalImportantMarked() {
    return totalImportantMarked;
  }

  public void setTotalImportantMarked(int totalImportantMarked) {
    this.totalImportantMarked = totalImportantMarked;
  }

  public int getTotalDifficultMarked() {
    return totalDifficultMarked;
  }

  public void setTotalDifficultMarked(int totalDifficultMarked) {
    this.totalDifficultMarked = totalDifficultMarked;
  }
}
