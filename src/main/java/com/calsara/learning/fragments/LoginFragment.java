/*
 * Drives the login screen. initializeUIComponents wires the form, the links and the teacher-code
 * dialog, and attemptLogin validates the two fields before handing them to AuthenticationService.
 * A non-null loginComponentName marks a login in flight; postLoad clears it, restores the form and
 * stops the service, so a new attempt can start. A receiver for the "LOGIN" action is created with
 * this fragment, and changeLoginError shows failures, adding a renew-account link for HTTP 402.
 * The context captured in onAttach is used by the navigation and service calls and is nulled in
 * onDetach.
 */
package com.calsara.learning.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.recievers.LoginBroadCastReceiver;
import com.calsara.learning.services.AuthenticationService;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

public class LoginFragment extends BaseFragment{

	// UI references.
	private EditText userName;
	private EditText passWord;

	/**
	 * Result of startLoginService. It stays non-null while a login request is running and guards
	 * against starting a second one.
	 */
	private ComponentName loginComponentName = null;
	private View mLoginFormView;
	private View mProgressView;
	private TextView forgotPassword;
	private TextView  loginErrText,signup;
	private TextView versionTV;
	/**
	 * Host context saved in onAttach and cleared in onDetach. Calls that use it, such as the casts
	 * to FragmentActivity, assume the fragment is attached.
	 */
	private Context context;
    private BroadcastReceiver receiver = null;
    private TextView teacherCodeTV;
    private TextView renewAccountTv;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Built here rather than in onCreate because onAttach has already stored context by the
		// time onCreateView runs.
		this.receiver = new LoginBroadCastReceiver(this,context);
		registerReceiver(receiver, "LOGIN");
		return createLayoutView(R.layout.fragment_login,inflater,parent);
	}
	
 

	@Override
	public void onStop() {
		super.onStop();
		// Stops the login service whenever the fragment stops, so a request started earlier does
		// not keep running. loginComponentName is not reset here.
		AuthenticationService.stopLoginService(context);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
 
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		this.context=context;
	}

	@Override
	public void onDetach(){
		super.onDetach();
		context=null;
	}
	
	@Override
	public void renderUI(String data,String action) {
	}

	@Override
	public void setTitle() {
	}
	
	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup parent, View view){

		userName = (EditText) view.findViewById(R.id.username);
		 
		passWord = (EditText) view.findViewById(R.id.password);
		passWord
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// IME_NULL covers the Enter key on hardware keyboards, so both the
						// soft-keyboard Done action and Enter submit the form. Returning true
						// consumes the event.
						if (id == EditorInfo.IME_ACTION_DONE
								|| id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		Button mSignInButton = (Button) view.findViewById(R.id.email_sign_in_button);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		
		
		forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				forgetPassword() ;
			}
		});

		signup = (TextView) view.findViewById(R.id.signup);
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps the registration screen into the R.id.login container. The cast requires
				// the host to be a FragmentActivity.
				LearningUtil.replaceFragment((FragmentActivity) context, R.id.login, new RegisterUserFragment(), Tag.RegisterUser);
			}
		});

		teacherCodeTV = (TextView) view.findViewById(R.id.haveTeacherCode);
		teacherCodeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayTeacherCodeDialog() ;
			}
		});
        this.renewAccountTv = (TextView)view.findViewById(R.id.renewAccount);
		// Hidden by default; changeLoginError reveals it only for a 402 status.
		LearningUtil.hideViews(this.renewAccountTv);

		mLoginFormView = view.findViewById(R.id.login_form);
		mProgressView = view.findViewById(R.id.login_progress);
		loginErrText =(TextView) view.findViewById(R.id.loginErrId);
		versionTV = (TextView) view.findViewById(R.id.version);
		versionTV.setText(this.context.getString(R.string.app_name)+" v47");
	}
 
	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	private void attemptLogin() {
		// Clears any previous error first, with status 0 so the renew link is hidden too. This
		// happens even when the method then returns early.
		changeLoginError("", View.GONE,0);
		// A login is already running, so repeated taps or Enter presses are ignored until postLoad
		// resets the marker.
		if (loginComponentName != null) {
			return;
		}

		// Reset errors.
		userName.setError(null);
		passWord.setError(null);

		// Store values at the time of the login attempt.
		String email = userName.getText().toString();
		String password = passWord.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Password is checked before username so that, when both are empty, focusView ends on the
		// username field, the first in the form. For example, both blank sets both errors and
		// focuses userName.
		if (TextUtils.isEmpty(password)) {
			passWord.setError(getString(R.string.error_field_required));
			focusView = passWord;
			cancel = true;
		}

		if (TextUtils.isEmpty(email)) {
			userName.setError(getString(R.string.error_field_required));
			focusView = userName;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and start the login service to
			// perform the user login attempt.
			showProgress(true);
			// The returned component name is kept as the in-flight marker. The credentials and
			// activity payload go to the service rather than to a request made here.
			loginComponentName=AuthenticationService
					.startLoginService(this.context,email, password,getActivityPayload());
		}
	}
	
	/**
	 * Shows err with the given visibility, and statuscode decides the renew link. For example, 402
	 * shows it and makes a tap show the renew message, while any other value, including 0, hides
	 * it.
	 */
	public void changeLoginError(String err,int visibility,int statuscode){
		if(statuscode == HttpStatus.SC_PAYMENT_REQUIRED){
            LearningUtil.showViews(this.renewAccountTv);
			renewAccountTv.setOnClickListener((view)->{
                LearningUtil.showRenewMessage(this.getContext());
            });
        }else{
            LearningUtil.hideViews(this.renewAccountTv);
        }


		loginErrText.setText(err);
		loginErrText.setVisibility(visibility);
		// On SDK levels above Q the line count is applied half a second later, after the new text
		// has been laid out, so the TextView is sized to the wrapped message.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			loginErrText.postDelayed(() -> {
				loginErrText.setLines(loginErrText.getLineCount());
			}, 500);
		}
	}

	
	private void forgetPassword(){
		ForgotPasswordFragment aForgotPwdFragment = new ForgotPasswordFragment();
		LearningUtil.replaceFragment((FragmentActivity) context, R.id.login, aForgotPwdFragment, Tag.ForgotPassword);
	}
	
	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Visibility is set at once and again in onAnimationEnd, so the final state holds even
			// if the fade is cut short or restarted.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	 

	/**
	 * Ends a login attempt: it restores the form, clears the in-flight marker so attemptLogin
	 * works again, and stops the service.
	 */
	public void postLoad(){
		showProgress(false);
		loginComponentName=null;
		AuthenticationService.stopLoginService(context);
	}

	@Override
	public void clearComponents() {
		this.userName.setText(null);
		this.passWord.setText(null);
		super.clearComponents();
	}

	private void displayTeacherCodeDialog(){
		View dialogView =  LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_dialog, new LinearLayout(getContext()), false);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setView(dialogView);
		final AlertDialog alert = builder.create();
		// Only the close and OK buttons dismiss the dialog; back presses and outside touches are
		// ignored.
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		TextView changeButton = (TextView) dialogView.findViewById(R.id.myPALChangeBtn);
		changeButton.setText(getString(R.string.btnOk));
		EditText codeET=(EditText)dialogView.findViewById(R.id.myPALCodeET);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orgCode = codeET.getText().toString();
				// An empty code shows a toast and sends no request. The dialog still closes below.
				if(TextUtils.isEmpty(orgCode)){
					LearningUtil.showToast(v.getContext(),getString(R.string.empty_org_code_err));
				}else{
					Get validateCode = new Get();
					validateCode
							.withHttpClient(LearningHttpClient.getAssessmentHttpClient())
							.url("/organizations/validate_orgcode").addRequestParams("oc", orgCode)
							.with(getContext()).onSuccess(new Get.SuccessCallback() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The body is read as text, and Boolean.valueOf accepts only "true" in
							// any letter case. Any other reply, including an empty body, counts as
							// an invalid code.
							String resp = new String(responseBody);
							// Called on both the success and failure paths.
							LearningUtil.broadCastUnMaskAction(LoginFragment.this.context);
							((Activity)LoginFragment.this.context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(Boolean.valueOf(resp)){
										RegisterUserFragment registerUserFragment = new RegisterUserFragment();
										// The validated code is handed to the registration
										// fragment before it is shown.
										registerUserFragment.setTeacherCode(orgCode);
										LearningUtil.replaceFragment((FragmentActivity) LoginFragment.this.context, R.id.login, registerUserFragment, Tag.RegisterUser);
									}else{
										LearningUtil.showErrorDialog(LoginFragment.this.context, getString(R.string.incorrect_teacher_code));
									}
								}
							});
						}
					}).onFailure(new Get.FailureCallback() {
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							LearningUtil.broadCastUnMaskAction(LoginFragment.this.context);
							((Activity)LoginFragment.this.context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LearningUtil.showErrorDialog(LoginFragment.this.context, getString(R.string.incorrect_teacher_code));
								}
							});
						}
					}).call();
				}
				// Closes the dialog right after the request is started. The result appears later
				// as a new screen or an error dialog.
				alert.dismiss();
			}
		});
		alert.show();
	}
}
