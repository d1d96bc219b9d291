/*
 * Runs a sign-up form that sends a registration request and then hands the reply to an OTP screen.
 * onCreateView registers one receiver for both the class-list and sign-up action names, and
 * results reach renderUI with their action name. initializeUIComponents binds the fields and
 * requests the class list. The class-list reply becomes one radio button per class, and picking
 * one stores its id in classId. The generate-OTP button builds a Registration, checks it with
 * hasFormErrors and, if it passes, sends it; the sign-up reply replaces this fragment with
 * OtpFragment. teacherCode is set from outside and kept across saved instance state.
 */
package com.calsara.learning.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.ClassModel;
import com.calsara.learning.model.Registration;
import com.calsara.learning.recievers.SignUpBroadCastReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class RegisterUserFragment extends BaseFragment implements View.OnClickListener{


   private Context context;
   private EditText signupUsername;
   private EditText signupMobile;
   private EditText signupEmail;
   private EditText signupPassword;
   private EditText signupCPassword;
   private LinearLayout llRadioGroup;
   private Button btnGenerateOtp;
   private BroadcastReceiver receiver;
   private String teacherCode;
   /**
    * 0 means no class is chosen, and hasFormErrors blocks submission while it stays 0. When classes
    * arrive, the button whose id equals this value starts checked.
    */
   private int classId=0;
 
   @Override
   public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
   }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Reads saved state first, so teacherCode is restored before the layout, and the teacher
        // code label built from it, is created.
        readSavedInstanceState(savedInstanceState);
        // context comes from onAttach, which runs before onCreateView. The receiver stays
        // registered until onDestroyView.
        receiver = new SignUpBroadCastReceiver(this,context);
        registerReceiver(receiver, CallbackAction.GET_SIGN_UP.name(),CallbackAction.GET_CLASSES.name());
        return createLayoutView(R.layout.fragment_register_user, inflater,container);

    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container,View rootView) {
        this.signupUsername = rootView.findViewById(R.id.signup_userName);
        this.signupMobile = rootView.findViewById(R.id.signup_mobile_no);
        this.signupEmail = rootView.findViewById(R.id.signup_userEmailId);
        this.signupPassword = rootView.findViewById(R.id.signup_password);
        this.signupCPassword = rootView.findViewById(R.id.signup_confirmNewPassword);
        this.llRadioGroup = rootView.findViewById(R.id.llRadioGroup);
        this.btnGenerateOtp = rootView.findViewById(R.id.generateOTP);
        btnGenerateOtp.setOnClickListener(this);
        // The 10-character cap matches the exact length of 10 that hasFormErrors requires. The
        // password caps of 20 match its maximum check.
        signupMobile.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        signupPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        signupCPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        // The teacher code label is shown only when a non-empty code was set, in the form " (code)
        // ".
        if(!TextUtils.isEmpty(teacherCode)){
           TextView teacherCodeTV =  rootView.findViewById(R.id.teacherCode);
           LearningUtil.showViews(teacherCodeTV);
           teacherCodeTV.setText(String.format(" (%s) ",teacherCode));
        }
        getClasses();
    }

    /**
     * Broadcasts the mask action before the request goes out. renderUI broadcasts the matching
     * unmask for either result type.
     */
    private void getClasses(){
        AuthClient client = new AuthClient(context);
        LearningUtil.broadCastMaskAction(context);
        client.getClasses(new DefaultCallback(context, CallbackAction.GET_CLASSES));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after unregistering means a repeated onDestroyView skips the
        // unregister call.
        if(receiver!=null){
            LearningUtil.unregisterReceiver(context,receiver);
            receiver = null;
        }
    }

    /**
     * Each button's view id is set to its class id, so a checked id is the class id itself. Each
     * call adds a new RadioGroup to llRadioGroup. For example, with classes 3 and 7 and classId
     * already 7, the second button starts checked.
     */
    private void createRadioButton(List<ClassModel> classList){

        final RadioButton[] rb = new RadioButton[classList.size()];
        RadioGroup rg = new RadioGroup(getActivity()); //create the RadioGroup
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        rg.setLayoutParams(params);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        for(int i=0; i<classList.size(); i++){
            ClassModel model = classList.get(i);
            rb[i]  = new RadioButton(getActivity());
            rb[i].setText(" "+model.getName());
            rb[i].setId(model.getId());
            rb[i].setTextColor(Color.WHITE);
            rb[i].setGravity(Gravity.CENTER);
            if(classId == model.getId()){
                rb[i].setChecked(true);
            }

            rg.addView(rb[i]); //the RadioButtons are added to the radioGroup instead of the layout
        }
        llRadioGroup.addView(rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button through the root view and copies its id. Checking the
                // class with id 3 sets classId to 3.
                int radioButtonId = rg.getCheckedRadioButtonId();
                RadioButton rb  = group.getRootView().findViewById(radioButtonId);
                classId = rb.getId();
            }
        });

    }

    @Override
    public void renderUI(String jsonPayload, String resultType) {
        // Unmasks before looking at the result type, so the mask set before either request is
        // always lifted.
        LearningUtil.broadCastUnMaskAction(context);
        if(CallbackAction.GET_CLASSES.name().equals(resultType)){
            List<ClassModel> classList = JsonUtils.fromJson(jsonPayload,  new TypeToken<List<ClassModel>>(){}.getType());
            // When parsing gives null, no buttons are built and classId keeps its current value.
            // While that is 0, sign-up is refused.
            if(classList!=null){
               createRadioButton(classList);
            }
        }else if(CallbackAction.GET_SIGN_UP.name().equals(resultType)){
            // The Registration parsed from the reply is passed on to OtpFragment. The cast
            // requires that the host is a FragmentActivity containing R.id.login.
            Registration registration = JsonUtils.fromJson(jsonPayload, new TypeToken<Registration>(){}.getType());
            OtpFragment otpFragment = new OtpFragment();
            otpFragment.setRegistration(registration);
            LearningUtil.replaceFragment((FragmentActivity) context, R.id.login, otpFragment,Tag.OtpFragment);
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.generateOTP){
            attemptSignUp(view);
        }
    }
    public void attemptSignUp(View view) {
        Registration registration = new Registration();
        registration.setName(signupUsername.getText().toString());
        registration.setMobileNo(signupMobile.getText().toString());
        registration.setEmail(signupEmail.getText().toString());
        registration.setClassId(classId);
        registration.setPassword(signupPassword.getText().toString());
        registration.setcPassword(signupCPassword.getText().toString());
        // The org code is sent only when a non-empty teacher code was set.
        if(!TextUtils.isEmpty(teacherCode))
        registration.setOrgCode(teacherCode);

        // The request goes out only when the form has no errors.
        if(!hasFormErrors(registration)){
            AuthClient client = new AuthClient(context);
            LearningUtil.broadCastMaskAction(context);
            client.signUp(registration, new DefaultCallback(context, CallbackAction.GET_SIGN_UP));
        }
    }

    // Returns true when the form has an error; the offending field gets focus.
    private boolean hasFormErrors(Registration registration) {
        // One else-if chain runs in fixed order: name, mobile empty, mobile length 10, email
        // empty, email pattern, password empty, under 4, over 20, confirm empty, mismatch, class,
        // numeric mobile. Only the first failure is flagged per tap. For example, with a name
        // given and mobile "12345", only the length error shows.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(registration.getName())) {
            signupUsername.setError(getString(R.string.error_field_required));
            focusView = signupUsername;
            cancel = true;
        }else if (TextUtils.isEmpty(registration.getMobileNo())) {
            signupMobile.setError(getString(R.string.error_field_required));
            focusView = signupMobile;
            cancel = true;
        }else if (TextUtils.isEmpty(registration.getMobileNo())) {
            signupMobile.setError(getString(R.string.error_field_required));
            focusView = signupMobile;
            cancel = true;
        }else if (registration.getMobileNo().length()!=10) {
            signupMobile.setError(getString(R.string.err_mobile_length));
            focusView = signupMobile;
            cancel = true;
        }else if (TextUtils.isEmpty(registration.getEmail())) {
            signupEmail.setError(getString(R.string.error_field_required));
            focusView = signupEmail;
            cancel = true;
        }else if (!registration.getEmail().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)+")) {
            signupEmail.setError(getString(R.string.err_invalid_email_address));
            focusView = signupEmail;
            cancel = true;
        }
        else if (TextUtils.isEmpty(registration.getPassword())) {
            signupPassword.setError(getString(R.string.error_field_required));
            focusView = signupPassword;
            cancel = true;
        }else if (registration.getPassword().length()<4) {
            signupPassword.setError(getString(R.string.err_min_password_length));
            focusView = signupPassword;
            cancel = true;
        }else if (registration.getPassword().length()>20) {
            signupPassword.setError(getString(R.string.err_max_password_length));
            focusView = signupPassword;
            cancel = true;
        }else if (TextUtils.isEmpty(registration.getcPassword())) {
            signupCPassword.setError(getString(R.string.error_field_required));
            focusView = signupCPassword;
            cancel = true;
        }else if(!TextUtils.equals(registration.getPassword(),registration.getcPassword())){
            signupCPassword.setError(getString(R.string.err_password_not_match));
            focusView = signupCPassword;
            cancel = true;
        }else if(classId==0){
            // The radio area has no error text of its own, so a Toast reports the missing class
            // and focus moves to the class container.
            Toast.makeText(getActivity().getApplicationContext(),"Please select class",Toast.LENGTH_SHORT).show();
            focusView = llRadioGroup;
            cancel = true;
        }else if(registration.getMobileNo()!=null){
            try{
                Long.parseLong(registration.getMobileNo());
            }catch (Exception e){
                signupMobile.setError(getString(R.string.err_mobile_length));
                focusView = signupMobile;
                cancel = true;
            }
        }
        // Every branch that sets cancel also sets focusView, so it is non-null here.
        if (cancel) {
            focusView.requestFocus();
        }
        return cancel;
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        // On first creation the bundle is null, and teacherCode keeps whatever setTeacherCode
        // stored.
        if(savedInstanceState!=null){
            super.readSavedInstanceState(savedInstanceState);
            this.teacherCode = savedInstanceState.getString("teacherCode");
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
       super.saveInstanceState(outState);
       // Stored under the same "teacherCode" key that readSavedInstanceState reads back.
       outState.putString("teacherCode",this.teacherCode);
    }
}
