/*
 * Shows one speaker's profile: their name, birth date, qualifications, expertise, quote, advice,
 * description, website, picture and an optional YouTube video. The caller hands the speaker over
 * with setSpeakerModel, and initializeUIComponents then copies its fields into the views. The
 * website label opens the site in another app. The video WebView is paused, resumed and destroyed
 * along with the fragment's own lifecycle.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.model.SpeakerModel;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.WebViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class SpeakerDescriptionFragment extends BaseFragment {

	private static final String YOUTUBE_EMBED_URL = "https://www.youtube.com/embed/%s?enablejsapi=1";
	private TextView speakerdesc;
	private SpeakerModel speakerModel;
	private WebView webview;
	private Context context;
	private String videoId;
	private TextView tvSpeakerName;
	private TextView tvSpeakerDob;
	private TextView tvSpeakerQualification;
	private TextView tvQuote;
	private TextView tvAdvice;
	private TextView tvDescription;
	private TextView tvWebSite;
	private CircleImageView profilePicId;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return createLayoutView(R.layout.fragment_speaker_description,
				inflater, container);
	}

	/**
	 * Keeps the host context, which initializeUIComponents later needs to load the image and start
	 * the video.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

	}

	@Override
	public void onPause() {
		super.onPause();
		if (webview != null) {
			webview.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webview != null) {
			webview.onResume();
		}

	}

	/**
	 * Destroys the WebView before calling super so its page and player are released while the
	 * fragment is still being torn down.
	 */
	@Override
	public void onDestroy() {
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void renderUI(String data, String command) {
		
	}

	@Override
	public void setTitle() {

	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater,
			ViewGroup container, View view) {
		speakerdesc = view.findViewById(R.id.speakerExpertise);
		webview = (WebView) view.findViewById(R.id.videoView);
		tvSpeakerName = (TextView)view.findViewById(R.id.tvSpeakerName);
		tvSpeakerDob = (TextView)view.findViewById(R.id.tvSpeakerDob);
		tvSpeakerQualification = (TextView)view.findViewById(R.id.tvSpeakerQualification);
		tvQuote = (TextView)view.findViewById(R.id.tvQuote);
		tvAdvice = (TextView)view.findViewById(R.id.tvAdvice);
		tvDescription = (TextView)view.findViewById(R.id.tvDescription);
		tvWebSite = (TextView)view.findViewById(R.id.tvWebSite);
		profilePicId = (CircleImageView) view.findViewById(R.id.profilePicId);

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
		// The title depends on gender: "M" gives "Mr. ", any other non-null value gives "Ms. ",
		// and null gives no title. For example, gender "M" with display name "Asha" shows "Mr.
		// Asha".
		String gender = "";
		if(speakerModel.getGender()!=null){
			if(speakerModel.getGender().equals("M")){
				gender = "Mr. ";
			}else{
				gender = "Ms. ";
			}
		}
		tvSpeakerName.setText(String.format("%s%s", gender, speakerModel.getDisplayName()));
		tvSpeakerDob.setText(formatter.format(speakerModel.getDob()));
		
		List<String> qualifications = speakerModel.getQualifications();
		String qualificationsInString = LearningUtil.getPipeSeparatedString(qualifications);
		tvSpeakerQualification.setText(qualificationsInString);
		List<String> expertiseList = speakerModel.getExpertise();
		String expertiseListInString = LearningUtil.getPipeSeparatedString(expertiseList);
		speakerdesc.setText(expertiseListInString);
		tvQuote.setText(speakerModel.getFavQuote());
		tvAdvice.setText(speakerModel.getAdvice());
		tvDescription.setText(speakerModel.getDescription());
		String website = speakerModel.getWebsite();
		// Wrapping the text in <u> and passing it through Html.fromHtml underlines it, so the
		// label looks like a link.
		String html = "<u>" + website + "</u>";
		tvWebSite.setText(Html.fromHtml(html));
		tvWebSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the website from the model again when clicked rather than using the local
				// variable.
				openLink(speakerModel.getWebsite());
			}
		});
		LearningUtil.setImageUsingGlide(context, speakerModel.getPictureUrls().get(0), profilePicId);

		videoId = LearningUtil.getYoutubeVideoId(speakerModel.getVideo());
		// The WebView is started only when a video id could be taken from the model's video field.
		// Otherwise it stays blank.
		if (!LearningUtil.isEmpty(videoId)) {
			WebViewUtils.startLiveWebview(context, LearningUtil.getYoutubeURL(videoId), webview);
		}

	}
	
	public void setSpeakerModel(SpeakerModel speakerModel){
		this.speakerModel=speakerModel;
	}

	private void openLink(String url) {
		if (url == null) {
			return;
		}
		Uri uri = Uri.parse(url);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			uri = Uri.parse("http://" + url);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

}
