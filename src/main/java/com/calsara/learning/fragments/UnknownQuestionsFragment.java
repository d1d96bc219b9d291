/*
 * Loads a list of questions from userTestUrl and pages through them in the inherited ViewPager,
 * with previous and next buttons shown only where a move is possible. When the view is created, a
 * ContentReceiver is registered for GET_UNKNOWN_QUESTIONS, a mask is broadcast and the request
 * starts, so userTestUrl must be set beforehand. renderUI parses the JSON response into Question
 * objects, fills the pager or shows an empty notice, and always broadcasts an unmask. On each page
 * change, currentQNum takes the actual id of the question on that page.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.UnknownQuestionsPagerAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.model.Question;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.List;

public class UnknownQuestionsFragment extends PaginationFragment  {

  private int currentQNum = 0;
  private Context context = null;
  private TextView tvNoRevisionExist = null;
  private View prev = null;
  private View next = null;
  private String userTestUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle data = getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = createLayoutView(R.layout.fragment_unknown_questions, inflater, container);
    // The receiver is registered before the request starts, so it is listening for the action by
    // the time the fetch runs.
    ContentReceiver base = new ContentReceiver(this, this.context);
    super.registerReceiver(base, CallbackAction.GET_UNKNOWN_QUESTIONS.name());
    this.fetchUnknownQuestions();
    return view;
  }

  @Override
  public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
    super.initializeUIComponents(inflater, container, view);
    // The pager stays without an adapter until renderUI gets data; the handlers below check for
    // null before using it.
    super.viewPager.setAdapter(null);
    super.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      private int position;
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
      }

      @Override
      public void onPageSelected(int position) {
        if (UnknownQuestionsFragment.super.viewPager.getAdapter() != null) {
          PagerAdapter adapter = UnknownQuestionsFragment.super.viewPager.getAdapter();
          int qSize = adapter.getCount();
          // Example with 5 questions: position 0 hides prev, position 4 meets 4 + 1 >= 5 and hides
          // next, and positions 1 to 3 show both.
          if (position == 0) {
            LearningUtil.hideViews(prev);
            LearningUtil.showViews(next);
          } else if(position + 1 >= qSize) {
            LearningUtil.hideViews(next);
            LearningUtil.showViews(prev);
          } else {
            LearningUtil.showViews(prev, next);
          }
        }
        onPageChange(position);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

    this.tvNoRevisionExist = (TextView) view.findViewById(R.id.rev_tvNoRevisionExist);

    this.prev = view.findViewById(R.id.btnPrev);
    this.next = view.findViewById(R.id.btnNext);

    // Prev is hidden on the first page from the start, since there is nothing to go back to.
    if(viewPager.getCurrentItem() == 0) {
      LearningUtil.hideViews(prev);
    }

    this.prev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // i is the page before moving, so i == 1 means the pager lands on page 0 and prev must be
        // hidden; going back always leaves a page ahead, so next is shown.
        int i = viewPager.getCurrentItem();
        viewPager.setCurrentItem(i - 1, true);
        if (viewPager.getAdapter() != null) {
          if(i == 1) {
            LearningUtil.hideViews(prev);
          }
        }
        LearningUtil.showViews(next);
        onPageChange(i - 1);
      }
    });
    this.next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int i = viewPager.getCurrentItem();
        viewPager.setCurrentItem(i + 1, true);
        if (viewPager.getAdapter() != null) {
          PagerAdapter adapter = viewPager.getAdapter();
          int qSize = adapter.getCount();
          // Moving from page i to i + 1 reaches the last page when i + 2 equals the count; with 5
          // pages, i = 3 moves to 4 and hides next.
          if(i + 2 >= qSize) {
            LearningUtil.hideViews(next);
          }
        }
        LearningUtil.showViews(prev);
        onPageChange(i + 1);
      }
    });

  }

  @Override
  protected void onPagerPageSelected(int position) {

  }

  @Override
  public void setTitle() {

  }

  @Override
  public void renderUI(String response, String resource) {
    try {
      // The TypeToken keeps the generic List<Question> type so JsonUtils can build the list
      // elements as Question objects.
      Type type = new TypeToken<List<Question>>(){}.getType();
      List<Question> list = JsonUtils.fromJson(response, type);
      // The inherited page total follows the list size; an empty list shows the no-revision notice
      // instead of an adapter.
      totalPages = list.size();
      if(totalPages == 0) {
        LearningUtil.showViews(this.tvNoRevisionExist);
      } else {
        UnknownQuestionsPagerAdapter pagerAdapter =
          new UnknownQuestionsPagerAdapter(getChildFragmentManager(), list);
        super.viewPager.setAdapter(pagerAdapter);
        // With a single question there is no next page, so next is hidden.
        if(list.size() == 1) {
          LearningUtil.hideViews(this.next);
        }
      }
      // The unmask is sent on success and in the catch block alike, so the mask from
      // fetchUnknownQuestions is lifted even when parsing throws.
      LearningUtil.broadCastUnMaskAction(this.getContext());
    } catch (Exception e) {
      e.printStackTrace();
      LearningUtil.broadCastUnMaskAction(this.getContext());
    }

  }

  private void onPageChange(int current) {
    // With no adapter there is no page to report.
    if (super.viewPager.getAdapter() == null) {
      return;
    }
    // The adapter's fragment for the index is cast to the item type to read its question's actual
    // id.
    UnknownQuestionsItemFragment fragment =
      (UnknownQuestionsItemFragment) ((UnknownQuestionsPagerAdapter) super.viewPager.getAdapter()).getFragment(current);
    this.currentQNum = fragment.getQuestion().getActualQId();
  }


  private void fetchUnknownQuestions() {
    // The mask is broadcast before the request; renderUI broadcasts the matching unmask.
    LearningUtil.broadCastMaskAction(this.getContext());

    BaseCallback baseCallback = CallbackFactory.getCallback(this.getContext(), CallbackAction.GET_UNKNOWN_QUESTIONS);
    UserTestClient client = new UserTestClient(this.getContext());
    client.fetchUnknownQuestions(this.userTestUrl, baseCallback);
  }

  public String getUserTestUrl() {
    return userTestUrl;
  }

  public void setUserTestUrl(String userTestUrl) {
    this.userTestUrl = userTestUrl;
  }
}
