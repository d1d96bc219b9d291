/*
 * Fills the overall results list with one row per student score, showing rank, name and score.
 * Evaluated scores appear in peach. Any other status shows the score in blue with an asterisk
 * marker.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.enums.Status;
import com.calsara.learning.model.IndividualUserScore;

import java.util.List;

/**
 * Adapter class for the overall results list
 */

public class OverallResultsAdapter extends ArrayAdapter<IndividualUserScore> {
    private Activity context;
    private List<IndividualUserScore> userScores;

    public OverallResultsAdapter(Activity context, List<IndividualUserScore> userScores) {
        super(context, R.layout.fragment_overallresults_item, userScores);
        this.context = context;
        this.userScores = userScores;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, and convertView is not used.
        View myView = inflater.inflate(R.layout.fragment_overallresults_item, null);
        IndividualUserScore users = userScores.get(position);
        //Setting Rank
        TextView rankTV = myView.findViewById(R.id.rankTextId);
        rankTV.setText(String.valueOf(users.getRank()));
        //Setting Student Name
        TextView nameTV = myView.findViewById(R.id.studentNameId);
        nameTV.setText(users.getStudentName());
        //Setting Score
        TextView scoreTV = myView.findViewById(R.id.scoreId);
        if (users.getStatus() == Status.ASSESSMENT_EVALUATED.getStatus()){
            scoreTV.setTextColor(context.getResources().getColor(R.color.new_peach_1));
            scoreTV.setText(String.valueOf(users.getScore()));
        }
        else {
            scoreTV.setTextColor(context.getResources().getColor(R.color.new_blue));
            // Html.fromHtml parses the superscript, but String.valueOf converts the result to
            // plain text. A score of 85 therefore shows as "85 *".
            scoreTV.setText(String.valueOf(Html.fromHtml(users.getScore()+" <sup>*</sup>")));
        }
        return myView;
    }
}
