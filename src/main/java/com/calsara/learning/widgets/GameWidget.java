/*
 * Shows a game entry image and hides the whole widget when LearningUtil.showGame returns false. A
 * tap does nothing while the show.game.widget setting is false, which defaults to true. Otherwise,
 * a last contest answer recorded as correct opens SpinningGameFragment in the main content area.
 * Anything else, including no record at all, opens ContestQuestionFragment there. The widget has
 * no data to load or render.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.game.ContestQuestionFragment;
import com.calsara.learning.fragments.game.SpinningGameFragment;
import com.calsara.learning.model.rewards.ContestLastAnsweredModel;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Settings;

public class GameWidget extends AbstractWidget {

    private ImageView gameImg;

    public GameWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.GAME, authToken, widgetAction, fragment);

        gameImg = getContainerView().findViewById(R.id.gameImg);

        gameImg.setOnClickListener(v -> {
            if(!Settings.getInstance().getBoolean("show.game.widget", true))
                return;

            ContestLastAnsweredModel cla = LearningUtil.getContestLastAnswered(v.getContext());
            if(cla != null && cla.isAnswdCorrect())
                LearningUtil.replaceFragment((FragmentActivity)context, R.id.main_content, new SpinningGameFragment(), Tag.SpinGame);
            else LearningUtil.replaceFragment((FragmentActivity)context, R.id.main_content, new ContestQuestionFragment(), Tag.ContestQuestionFM);
        });

        if(!LearningUtil.showGame(context))
            LearningUtil.hideViews(getContainerView());
    }

    @Override
    void _renderWidget(String response) {
    }

    @Override
    public void loadData(AsyncHttpResponseHandler response) {
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {
    }
}
