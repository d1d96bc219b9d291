/*
 * Shows the stored user's profile, lets the user edit the display name, gender and date of birth,
 * and sends any changes to the server. onCreateView registers an AuthReceiver for the organization
 * action and starts the organization request before building the layout. initializeUIComponents
 * binds the views, then setValues fills them and records baseline values, and
 * initializeNonEditable fills the read-only labels. The update button compares the current inputs
 * with those baselines, saves the user to preferences, notifies the host and calls AuthClient.
 * renderUI routes replies: an organization reply fills its label, and any other action is treated
 * as a successful update.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.model.DivisionModel;
import com.calsara.learning.model.OrganizationModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.recievers.AuthReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.UserSubjectsHolder;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileFragment extends BaseFragment {
    private ImageView backBtnEle;
    private EditText displayNameEle;
    /**
     * Display name shown when the screen was filled; the update click compares the edited text
     * against it.
     */
    private String displayName;

    private TextView fullNameEle;
    private RadioGroup genderGroupEle;
    /**
     * Radio button id checked at load time, or -1 when neither gender matched, used as the
     * baseline for detecting a gender change.
     */
    private int gender;

    private TextView dateOfBirthEle;
    private ImageView datePickerIconEle;
    private DatePickerDialog dpdEle;

    private Button updateButtonEle;

    /**
     * Date-of-birth label text at load time, used as the baseline for detecting a date change.
     */
    private String dobStr;
    /**
     * Set only by the date picker's listener, so it stays null until the user picks a date.
     */
    private Date dob;

    private TextView phoneNumberTV;

    private TextView classTV;

    private TextView divisionTV;

    private TextView subjectsTV;
    private TextView organzationTV;

    private OnFragmentInteractionListener fragmentInteractionListener;
    /**
     * The hosting activity must implement this; onAttach casts the context to it.
     */
    public interface OnFragmentInteractionListener {
        public void onProfileModified();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered before the request is started, so a reply tagged
        // GET_ORGANIZTION already has a receiver in place.
        AuthReceiver authReceiver = new AuthReceiver(this, getContext());
        this.registerReceiver(authReceiver, "UD_ACTION", CallbackAction.GET_ORGANIZTION.name());
        fetchOrganzation();
        return super.createLayoutView(R.layout.fragment_profile, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the hosting context does not implement
        // OnFragmentInteractionListener.
        this.fragmentInteractionListener = (OnFragmentInteractionListener)context;
        super.onAttach(context);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        this.backBtnEle = view.findViewById(R.id.pr_backBtn);
        this.displayNameEle = view.findViewById(R.id.pr_displayName);
        this.fullNameEle = view.findViewById(R.id.pr_fullName);
        this.genderGroupEle = view.findViewById(R.id.pr_genderGroup);
        this.dateOfBirthEle = view.findViewById(R.id.pr_dateOfBirth);
        this.datePickerIconEle = view.findViewById(R.id.pr_datePicker);
        this.updateButtonEle = view.findViewById(R.id.pr_updateProfileBtn);
        this.phoneNumberTV = view.findViewById(R.id.phoneNo);
        this.classTV = view.findViewById(R.id.className);
        this.divisionTV=view.findViewById(R.id.divisionName);
        this.subjectsTV = view.findViewById(R.id.subjectName);
        this.organzationTV=view.findViewById(R.id.organizationName);
        setValues();

        initializeNonEditable();
    }

    /**
     * Fills the editable fields from the user stored through LearningUtil, records the baselines,
     * and wires the picker, update and back buttons.
     */
    public void setValues() {
        Activity activity = (Activity) getContext();
        User user  = LearningUtil.getUser(activity);
        UserDetails userDetails = user.getUserDetails();
        // An empty display name falls back to first and last name joined by a space.
        if(LearningUtil.isEmpty(userDetails.getDisplayName())) {
            this.displayName = userDetails.getFirstName() + " " + userDetails.getLastName();
        } else {
            this.displayName = userDetails.getDisplayName();
        }
        this.displayNameEle.setText(this.displayName);
        this.displayNameEle.setHint(this.displayName);

        // The last name is omitted when empty, so first name "A" with an empty last name shows "A"
        // rather than "A ".
        if (TextUtils.isEmpty(userDetails.getLastName())) {
            this.fullNameEle.setText(userDetails.getFirstName());
        } else {
            this.fullNameEle.setText(userDetails.getFirstName() + " " + userDetails.getLastName());
        }

        // Gender codes match case-insensitively; any other value leaves the group in its layout
        // state.
        if("M".equalsIgnoreCase(userDetails.getGender())) {
            this.genderGroupEle.check(R.id.pr_genderMale);
        } else if("F".equalsIgnoreCase(userDetails.getGender())) {
            this.genderGroupEle.check(R.id.pr_genderFemale);
        }
        this.gender = this.genderGroupEle.getCheckedRadioButtonId();

        if(userDetails.getPhoneNumber() != null && !userDetails.getPhoneNumber().isEmpty()) {
            this.phoneNumberTV.setText(userDetails.getPhoneNumber());
        } else {
            // Placeholder text when the phone number is null or empty.
            this.phoneNumberTV.setText(getContext().getResources().getString(R.string.empty_phoneNo_error));
        }

        Date dateOfBirth = userDetails.getDateOfBirth();
        final Calendar calendar = Calendar.getInstance();
        // Without a stored date, the label keeps its layout text and the calendar stays at the
        // current time, so the picker opens on today.
        if(dateOfBirth != null) {
            calendar.setTime(dateOfBirth);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            // For 5 March 2001, MONTH is 2 and getDOB returns "5-3-2001".
            this.dateOfBirthEle.setText(getDOB(dayOfMonth, month, year));
        }

        this.dobStr = dateOfBirthEle.getText().toString();
         // The picker starts at the stored date or today; its listener writes the label and reuses
         // the same calendar to build the picked Date.
         this.dpdEle = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Dialog_MinWidth,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                dateOfBirthEle.setText(getDOB(dayOfMonth, month, year));
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dob = calendar.getTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

        // Dates after the current time cannot be picked.
        this.dpdEle.getDatePicker().setMaxDate(System.currentTimeMillis());
        this.dateOfBirthEle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpdEle.show();
            }
        });

        this.datePickerIconEle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpdEle.show();
            }
        });

        updateButtonEle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean update = false;
                String displayName = displayNameEle.getText().toString();
                // The comparison ignores case, so changing only "anna" to "Anna" does not count as
                // an edit.
                if(!displayName.equalsIgnoreCase(ProfileFragment.this.displayName)) {
                    userDetails.setDisplayName(displayName);
                    update = true;
                }
                // The checked gender is copied onto userDetails, but only a change from the loaded
                // radio id marks the profile as edited.
                int genderId = genderGroupEle.getCheckedRadioButtonId();
                if(genderId == R.id.pr_genderMale) {
                    userDetails.setGender("M");
                } else if(genderId == R.id.pr_genderFemale) {
                    userDetails.setGender("F");
                }
                if(genderId != gender) {
                    update = true;
                }
                String dob = dateOfBirthEle.getText().toString();
                if(!dob.equalsIgnoreCase(dobStr)) {
                    // If the label changed without the picker setting dob, the text is parsed as
                    // dd-MM-yyyy; a parse failure shows an error and returns, dropping the name
                    // and gender edits too.
                    if(ProfileFragment.this.dob == null) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            ProfileFragment.this.dob = sdf.parse(dob);
                        } catch (ParseException e) {
                            LearningUtil.showErrorDialog(v.getContext(), "Incorrect Date of Birth");
                            return;
                        }
                    }
                    userDetails.setDateOfBirth(ProfileFragment.this.dob);
                    update = true;
                }
                // When something changed, the user JSON is stored in preferences before the host
                // is notified, then the screen is masked and the update is sent; otherwise the
                // screen goes back.
                if(update) {
                    user.setUserDetails(userDetails);
                    String userStr = JsonUtils.toJson(user, User.class);
                    LearningUtil.storePreference(activity, "com.learning.calsara.UserPrefrences", "user_details", userStr);
                    ProfileFragment.this.fragmentInteractionListener.onProfileModified();
                    AuthClient authClient = new AuthClient(ProfileFragment.this.getContext());
                    BaseCallback callback = CallbackFactory.getCallback(ProfileFragment.this.getContext(), CallbackAction.UPDATE_USERDETAILS);
                    LearningUtil.broadCastMaskAction(ProfileFragment.this.getContext());
                    authClient.updateUserDetails(userDetails, callback);
                } else {
                    ProfileFragment.this.back(v.getContext());
                }
            }
        });

        this.backBtnEle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v.getContext());
            }
        });
    }

    @Override
    public void renderUI(String uiDataStr, String action) {
        // The organization reply fills its label; every other action reaching here is treated as
        // the result of the profile update.
        if(CallbackAction.GET_ORGANIZTION.name().equals(action))
        {
            Type typeToken = new TypeToken<OrganizationModel>() {
            }.getType();
            OrganizationModel organization= JsonUtils.fromJson(uiDataStr,typeToken);
           organzationTV.setText(organization.getName());
        }
        else {
            // The dialog's OK button goes back and closes the dialog.
            LearningUtil.showDialog(getContext(), "User Details Updated Successfully", R.string.btnOk, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back(getContext());
                            dialog.cancel();
                        }
                    }, null);
        }
    }

    // Calendar months are zero-based
    private String getDOB(int dayOfMonth, int month, int year) {
        // Month is shifted to one-based and nothing is zero-padded: (7, 0, 1999) gives "7-1-1999".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dayOfMonth).append("-")
                .append(month + 1).append("-").append(year);
        return stringBuilder.toString();
    }

    private void initializeNonEditable() {
        // Reads the user again and fills the subjects, class and division labels, which the update
        // button never sends.
        UserDetails user = LearningUtil.getUser(getContext()).getUserDetails();
        initializeSubjects();
        initializeClass(user);
        initializeDivision(user);
    }

    private void fetchOrganzation() {
        UserContentClient userContentClient = new UserContentClient(getContext());
        userContentClient.getOrganization();
    }

    private void initializeDivision(UserDetails user) {
        // The division label stays unchanged when no divisions are stored or the user's division
        // id is not among them.
        List<DivisionModel> divisions = LearningUtil.getOrgDivisions(getContext());
        if (divisions != null) {
            SparseArray<DivisionModel> groupMap = LearningUtil.convertToDivisionsMap(divisions);
            DivisionModel division=groupMap.get(user.getDivisionId());
            if(division!=null)
                this.divisionTV.setText(division.getName());;
        }
    }
    private void initializeClass(UserDetails user) {
        // The class name comes from the UserSubjectsHolder singleton, keyed by the user's class
        // id.
        String className = UserSubjectsHolder.getInstance().getclass(user.getClassId());

        this.classTV.setText(className);
    }

        private void initializeSubjects() {
        // Subjects are joined with ", " using each one's toString.
        List<Subject> studentSubjects = LearningUtil.getStudentSubjects(getActivity());
        StringBuilder subjectStr = new StringBuilder();;
        for (Subject sub : studentSubjects) {
            subjectStr.append(sub.toString()).append(", ");
        }
        // drop the trailing ", "
        String subjects = subjectStr.length() >= 2 ? subjectStr.substring(0, subjectStr.length() - 2) : "";
        this.subjectsTV.setText(subjects);
    }

}
