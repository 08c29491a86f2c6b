/*
 * Runs the first step of creating or editing a profile: it gathers birthdate, first name, last
 * name and phone, and shows a status spinner filled from the presenter. The edit flag travels
 * through the fragment arguments and saved state, and it picks the title, the top message, whether
 * fields are prefilled and which web call submit makes. onViewCreated asks the presenter for
 * statuses and wires text watchers. Each edit is checked by the presenter and checkAll then
 * enables or disables the submit button. Creating a profile then loading it as the connected one,
 * or updating the connected user, both end by replacing this fragment with step 2.
 */
package fr.torrolix.grandlac.mvp.profiledit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.views.text.Text9;
import fr.torrolix.ticketvirtuelle.library.callback.ProfilCreateCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.Device;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Deprecated
public class ProfilEditFragmentStep1 extends BaseFragment<ProfilEditViewStep1, ProfilEditPresenterStep1, ProfilEditFragmentStep1.OnFragmentInteractionListener> implements ProfilEditViewStep1, DatePickerDialog.OnDateSetListener {
    private static final String TAG = "ProfilEditFS1";

    /**
     * Read once in onCreate and written back in onSaveInstanceState, so it survives recreation.
     * Nearly every branch between creation and editing tests it.
     */
    private boolean isEditMode = false;

    View statusLabel;

    Spinner spinner;

    TextView messages;
    ImageView buttonCloseMessages;
    TextView profilEditTopMessage;

    TextInputLayout profilEditLayoutBirthdate;
    EditText profilEditBirthdate;
    View birthdaySelectZone;
    View birthdayContainer;

    TextInputLayout profilEditLayoutFirstName;
    EditText profilEditFirstName;

    TextInputLayout profilEditlayoutLastName;
    EditText profilEditLastName;

    TextInputLayout profilEditLayoutPhone;
    EditText profilEditPhone;

    Button profilEditButton;

    Text9 steptTwoNav;

    View statusDividerTop;
    View statusDividerAllTop;
    View statusDividerAllBottom;
    View statusDividerBottom;

    /**
     * Labels shown by the spinner, built in the same order as profileStatuses so that a spinner
     * position indexes both lists.
     */
    private List<String> profilStatusArray = null;
    private List<Status> profileStatuses = null;
    private ArrayAdapter<String> spinnerArrayAdapter = null;

    /**
     * Holds the most recent instance made by newInstance. onDestroy clears it only when that same
     * instance is destroyed, so a newer fragment's reference is kept.
     */
    static ProfilEditFragmentStep1 mFragment;

    /**
     * In edit mode it is loaded from the connected user by setCurrentUserValueDisplay.
     * submitProfile then writes the form values into it before sending it, so edit-mode submit
     * relies on it having been loaded.
     */
    public User currentUserProfileInformation;

    /**
     * Looks up every widget and attaches click handlers. Each listener is attached only if its
     * view exists in the layout, and the birthday zone and the birthdate button both open the same
     * date picker.
     */
    @Override
    protected void bindViews(View view) {

        statusLabel = view.findViewById(R.id.profil_edit_status_label);

        spinner = (Spinner) view.findViewById(R.id.profil_edit_status_spinner);

        messages = (TextView) view.findViewById(R.id.messages);
        buttonCloseMessages = (ImageView) view.findViewById(R.id.button_close_messages);
        profilEditTopMessage = (TextView) view.findViewById(R.id.profil_edit_top_message);

        profilEditLayoutBirthdate = (TextInputLayout) view.findViewById(R.id.profil_edit_birthdate_layout);
        profilEditBirthdate = (EditText) view.findViewById(R.id.profil_edit_birthdate);
        birthdaySelectZone = view.findViewById(R.id.profil_edit_birthday_container);
        birthdayContainer = view.findViewById(R.id.status_and_birthday_layout);

        profilEditLayoutFirstName = (TextInputLayout) view.findViewById(R.id.profil_edit_layout_first_name);
        profilEditFirstName = (EditText) view.findViewById(R.id.profil_edit_first_name);

        profilEditlayoutLastName = (TextInputLayout) view.findViewById(R.id.profil_edit_layout_last_name);
        profilEditLastName = (EditText) view.findViewById(R.id.inscription_layout_last_name);

        profilEditLayoutPhone = (TextInputLayout) view.findViewById(R.id.profil_edit_layout_phone);
        profilEditPhone = (EditText) view.findViewById(R.id.profil_edit_phone);

        profilEditButton = (Button) view.findViewById(R.id.profil_edit_button);

        steptTwoNav = (Text9) view.findViewById(R.id.steptTwoNav);

        if (steptTwoNav != null) {
            steptTwoNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNextStep(v);
                }
            });
        }

        if (buttonCloseMessages != null) {
            buttonCloseMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMessages(v);
                }
            });
        }

        if (profilEditButton != null) {
            profilEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitProfile(v);
                }
            });
        }

        if (birthdaySelectZone != null) {
            birthdaySelectZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(v);
                }
            });
        }

        View profilEditBirthdateButton = view.findViewById(R.id.profil_edit_birthdate_button);

        if (profilEditBirthdateButton != null) {
            profilEditBirthdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(v);
                }
            });
        }

        if("congres".equals("grandlac")) {
            steptTwoNav.setText(R.string.add_profile_identity_label_attachments_profiling_opt);
        }else {
            steptTwoNav.setText(R.string.add_profile_identity_label_attachments_profiling);
        }
    }

    /**
     * Save all appropriate fragment state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the arguments bundle, so onCreate can read the flag from either
        // source.
        outState.putBoolean("INTENT_EDITING_MODE", isEditMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a recreated fragment keeps the mode it had
        // rather than the one it was first built with.
        if (savedInstanceState != null) {
            isEditMode = savedInstanceState.getBoolean("INTENT_EDITING_MODE", false);
        } else {
            isEditMode = getArguments().getBoolean("INTENT_EDITING_MODE", false);
        }
    }

    /**
     * Puts the edit flag in the arguments, which the system restores on recreation, rather than in
     * a field, and records the new instance in mFragment.
     */
    public static ProfilEditFragmentStep1 newInstance(boolean isEditingMode) {
        Bundle args = new Bundle();
        ProfilEditFragmentStep1 fragment = new ProfilEditFragmentStep1();
        args.putBoolean("INTENT_EDITING_MODE", isEditingMode);
        fragment.setArguments(args);
        mFragment = fragment;
        return mFragment;
    }

    @Override
    public ProfilEditPresenterStep1 createPresenter() {
        return new ProfilEditPresenterStep1(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The intro message and its close button appear only while the MESSAGE_SHOWN_PROFIL1
        // preference is unset and only when creating. The progress shown here stays up until
        // populateProfilStatus hides it once the statuses arrive.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Active le ticker
        if(!PreferenceTicketHelper.getInstance(getContext()).getBooleanPreference("MESSAGE_SHOWN_PROFIL1") && !isEditMode) {
            buttonCloseMessages.setVisibility(View.VISIBLE);
            messages.setVisibility(View.VISIBLE);
        }
        showProgress();
        return view;
    }

    @Override
    public Integer getTitle() {
        // For example, editing shows edit_profile_title and creating shows the add-profile title.
        return isEditMode ? R.string.edit_profile_title : R.string.add_profile_identity_title_addprofile_profiling;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_PROFILE;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_profil_edit_step1;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public void showPhoneError(String error) {
        AppUtils.setError(profilEditLayoutPhone, error);
    }

    @Override
    public void showLastNameError(String error) {
        AppUtils.setError(profilEditlayoutLastName, error);
    }

    /**
     * Called by the presenter with the status list. It hides the progress first in every case. A
     * null or empty list hands off to requireConnexion(true) and returns, leaving the spinner
     * without an adapter.
     */
    @Override
    public void populateProfilStatus(List<Status> statusList) {
        hideProgress();
        if(statusList == null || statusList.isEmpty()) {
            requireConnexion(true);
            return;
        }
        if(statusList != null) {
            profileStatuses = new ArrayList<>();
            profileStatuses = statusList;
            profilStatusArray = new ArrayList<>();
            for (Status eachStatus : statusList) {
                profilStatusArray.add(eachStatus.getLabel());
            }

            spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, profilStatusArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(spinnerArrayAdapter);
            // In edit mode it selects the first status whose id, turned into a string, equals the
            // user's status ignoring case. For example, a user status "3" selects the entry with
            // id 3. With no match the spinner keeps position 0.
            if(isEditMode) {
                if (profileStatuses != null && currentUserProfileInformation != null && currentUserProfileInformation.getUserStatus() != null) {
                    for (int j = 0; j < profileStatuses.size(); j++) {
                        if (profileStatuses.get(j).getId() != null && currentUserProfileInformation.getUserStatus().equalsIgnoreCase(""+profileStatuses.get(j).getId())) {
                            spinner.setSelection(j);
                            break;
                        }
                    }
                }
            }else {
                // When creating, a configured default index of zero or more is applied as the
                // spinner position, and a negative value keeps position 0.
                if(ConfigurationHelper.getDefaultProfilStatus() >= 0) {
                    spinner.setSelection(ConfigurationHelper.getDefaultProfilStatus());
                }
            }
            // provider n'a qu'un seul profil (addProfil), spinner sert à rien
            if(profilStatusArray.size() <= 1) {
                spinner.setVisibility(View.GONE);
                statusLabel.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                birthdaySelectZone.setLayoutParams(params);
                addMargins(birthdayContainer, 10,0,10,0);
                birthdaySelectZone.setPadding(birthdaySelectZone.getPaddingLeft()+10,birthdaySelectZone.getPaddingTop(),birthdaySelectZone.getPaddingRight()+10,birthdaySelectZone.getPaddingBottom());
            }
            else {
                spinner.setVisibility(View.VISIBLE);
                statusLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void closeMessages(View v) {
        hideMessages();
    }

    /**
     * Besides hiding the views, it stores MESSAGE_SHOWN_PROFIL1 as true, so neither onCreateView
     * nor onViewCreated shows the message again. Nothing happens if either view is missing.
     */
    private void hideMessages() {
        if (buttonCloseMessages != null && messages != null) {
            buttonCloseMessages.setVisibility(View.GONE);
            messages.setVisibility(View.GONE);
            PreferenceTicketHelper.getInstance(getContext()).putBooleanPreference("MESSAGE_SHOWN_PROFIL1", true);
        }
    }

    /**
     * Opens the picker on the date parsed from the field by the presenter. When the text is not a
     * valid date, the field is cleared and the picker opens on today.
     */
    public void showDatePickerDialog(View v) {
        DatePickerDialog datepickerdialog = null;
        Date httpDate = presenter.getValidDate(profilEditBirthdate.getText().toString());
        if (httpDate != null) {
            Calendar calendar = AppUtils.toCalendar(httpDate);
            datepickerdialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar calendar = Calendar.getInstance();
            profilEditBirthdate.setText("");
            datepickerdialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Caps the picker at the current moment, so a future birthdate cannot be chosen.
        datepickerdialog.getDatePicker().setMaxDate(new Date().getTime());
        datepickerdialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at zero, hence month+1. Day and month are padded to two digits,
        // so 7 March 2005 (month 2) gives "07/03/2005". The year gets a leading zero only when
        // below 10.
        String selectedDate = (dayOfMonth<10? "0":"") + dayOfMonth + "/" + (month+1 < 10 ? "0" : "") + (month+1) + "/" + (year < 10 ? "0" : "") + year;
        Logger.d(TAG, "selected date: "+selectedDate);
        profilEditBirthdate.setText(selectedDate);
        // The submit button is re-evaluated only when the presenter accepts the new date;
        // otherwise its state stays as it was.
        if(presenter.checkValidDate(getContext(), null, profilEditBirthdate.getText().toString(), false)) {
            checkAll();
        }
    }

    /**
     * Ignores ids of zero or below and does nothing when the message views are absent.
     */
    private void showMessages(int messageId) {
        if( messageId<=0 || buttonCloseMessages==null || messages==null)
            return;

        messages.setText(messageId);
        buttonCloseMessages.setVisibility(View.VISIBLE);
        messages.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same rule as in onCreateView, applied again once the view exists.
        if(!PreferenceTicketHelper.getInstance(getContext()).getBooleanPreference("MESSAGE_SHOWN_PROFIL1") && !isEditMode) {
            messages.setVisibility(View.VISIBLE);
            buttonCloseMessages.setVisibility(View.VISIBLE);
        }

        // The statuses arrive later through populateProfilStatus, which fills and shows the
        // spinner.
        presenter.getProfileStatus(getContext());

        // In edit mode the fields are filled from the connected user. This also loads
        // currentUserProfileInformation, which submit and the status matching use.
        if(isEditMode) {
            setCurrentUserValueDisplay();
            profilEditTopMessage.setText(R.string.edit_profile_label_edit);
        } else {
            profilEditTopMessage.setText(R.string.add_profile_identity_label_add_child_profiling);
        }

        profilEditBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

                // TEXT WATCHERS
        profilEditFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher acts only while wacherEnabled is set. It then checks its own field
                // with error display on (last argument true) and recomputes the button state.
                if(wacherEnabled) {
                    presenter.checkValidFirstName(getContext(), profilEditLayoutFirstName, editable.toString(), true);
                    checkAll();
                }
            }
        });
        profilEditLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(wacherEnabled) {
                    presenter.checkValidLastName(getContext(), profilEditlayoutLastName, editable.toString(), true);
                    checkAll();
                }
            }
        });
        profilEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(wacherEnabled) {
                    presenter.checkPhone(getContext(), profilEditLayoutPhone, editable.toString(), true);
                    checkAll();
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs. The position indexes profileStatuses, which lines up with the adapter
                // because both lists were built from the same status list.
                Logger.d(TAG, "new id "+profileStatuses.get(position).getId()+" "+profileStatuses.get(position).getLabel());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs once here so the button reflects the initial (empty or prefilled) field values
        // before any edit.
        checkAll();
    }

    /**
     * Reads the birthdate through the presenter and converts it to a Calendar for the server date
     * format. No request is made unless requireConnexion(false) returns true, and progress is
     * shown until a callback hides it or navigation happens.
     */
    public void submitProfile(View v) {
        Date httpDate = presenter.getValidDate(profilEditBirthdate.getText().toString());
        Calendar calendarDate = AppUtils.toCalendar(httpDate);
            if (requireConnexion(false)) {
                showProgress();
                if (!isEditMode) {
                    // CREATION DE LA FAMILLE
                    Logger.d(TAG, "createProfil");
                    // Creation sends the user token from preferences, the network id as a string,
                    // the trimmed name and phone fields, the server-format birthdate and the
                    // device JSON.
                    addRetrofitCall(RestWSCalls.createProfil(getActivity().getApplicationContext(),
                            ConfigurationHelper.getVirtuelTicketURL(),
                            PreferenceTicketHelper.getInstance(getActivity().getApplicationContext()).getStringPreference(Config.PREF_USER_TOKEN),
                            "" + ConfigurationHelper.getVirtuelTicketNetworkID(),
                            profilEditFirstName.getText().toString().trim(), profilEditLastName.getText().toString().trim(),
                            profilEditPhone.getText().toString().trim(), AppUtils.toServerDateFormat(calendarDate),
                            new Device().toJSON(),
                            new ProfilCreateCallback() {
                                @Override
                                public void profilCreateSuccess(Context context, User data) {

                                    // After creation, the new user id is used to fetch that
                                    // profile. The first returned user becomes the connected
                                    // profile before moving to step 2.
                                    Logger.d(TAG, data.toString());
                                    // Reload the created profile and make it the connected one
                                    addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(App.getContext(),
                                            ConfigurationHelper.getVirtuelTicketURL(),
                                            data.getUserId(),
                                            LoginHelper.getUserFirebaseToken(),
                                            String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                                            new UserProfilLoggedCallback() {

                                                @Override
                                                public void successUserProfilLogged(List<User> data, int position) {
                                                    // An empty or null result counts as a failure: it
                                                    // shows the generic error, hides progress and stays
                                                    // on this step.
                                                    if (data != null && data.size() > 0) {
                                                        LoginHelper.setUserProfilConnected(data.get(0));
                                                    }
                                                    else {
                                                        ProfilEditFragmentStep1.this.displaySnakeBar(ProfilEditFragmentStep1.this.getString(R.string.common_alert_error));
                                                        ProfilEditFragmentStep1.this.hideProgress();
                                                        return;
                                                    }
                                                    mListener.replaceFragment(ProfilEditFragmentStep2.newInstance(isEditMode));
                                                }
                                                @Override
                                                public void errorUserProfilLogged(String errorMessageApi) {
                                                    // The API's message is shown when it is non-empty,
                                                    // otherwise the generic error text, and progress is
                                                    // hidden so the form can be resubmitted.
                                                    if (errorMessageApi != null && !errorMessageApi.isEmpty()) {
                                                        ProfilEditFragmentStep1.this.displaySnakeBar(errorMessageApi);
                                                    }
                                                    else {
                                                        ProfilEditFragmentStep1.this.displaySnakeBar(ProfilEditFragmentStep1.this.getString(R.string.common_alert_error));
                                                    }
                                                    ProfilEditFragmentStep1.this.hideProgress();
                                                }
                                            }));

                                }

                                @Override
                                public void profilCreateError(Context context, String messageError) {
                                    if (messageError != null && !messageError.isEmpty()) {
                                        ProfilEditFragmentStep1.this.displaySnakeBar(messageError);
                                    }
                                    else {
                                        ProfilEditFragmentStep1.this.displaySnakeBar(ProfilEditFragmentStep1.this.getString(R.string.common_alert_error));
                                    }
                                    ProfilEditFragmentStep1.this.hideProgress();
                                }
                            }));
                } else {
                    // UPDATE DE LA FAMILLE
                    Logger.d(TAG, "updateUserFromWS");
                    // Editing changes the loaded user object in place and sends the whole object,
                    // so fields not on this form are sent with their loaded values.
                    currentUserProfileInformation.setUserName(profilEditFirstName.getText().toString().trim());
                    currentUserProfileInformation.setUserLastname(profilEditLastName.getText().toString().trim());
                    currentUserProfileInformation.setBirthdayDate(AppUtils.toServerDateFormat(calendarDate));
                    currentUserProfileInformation.setUserPhoneNumer(profilEditPhone.getText().toString().trim());
                    addRetrofitCall(RestWSCalls.updateUserFromWS(getActivity().getApplicationContext(),
                            ConfigurationHelper.getVirtuelTicketURL(),
                            LoginHelper.getUserToken(),
                            currentUserProfileInformation,
                            String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                            userLoggedCallback));
                }
            }
    }

    @Override
    public void showBirthdateError(String error) {
        AppUtils.setError(profilEditLayoutBirthdate, error);
    }

    @Override
    public void showFirstNameError(String error) {
        AppUtils.setError(profilEditLayoutFirstName, error);
    }

    /**
     * Answers the edit-mode update. On success it reloads the fields from the connected user and
     * moves to the documents step. On error it only logs and hides progress, with no message to
     * the user.
     */
    UserLoggedCallback userLoggedCallback = new UserLoggedCallback() {
        @Override
        public void successUserLogged(List<User> data, int position) {
            Logger.d(TAG, data.toString());
            setCurrentUserValueDisplay();
            stepEditDocuments();
        }

        @Override
        public void errorUserLogged(String messageError) {
            Logger.d(TAG, messageError);
            hideProgress();
        }
    };

    /**
     * Runs the presenter's combined check over all four fields with error display off (last
     * argument false), so the button tracks validity without marking fields the user has not
     * touched.
     */
    public void checkAll() {
        profilEditButton.setEnabled(presenter.check(getContext(), profilEditBirthdate.getText().toString(), profilEditLayoutBirthdate, profilEditFirstName.getText().toString(), profilEditLayoutFirstName, profilEditLastName.getText().toString(), profilEditlayoutLastName, profilEditPhone.getText().toString(), profilEditLayoutPhone, false));
    }


    /**
     * Replaces currentUserProfileInformation with the connected user, then fills the four fields.
     * The server birthdate is converted to display form on the way in.
     */
    private void setCurrentUserValueDisplay() {
        currentUserProfileInformation = LoginHelper.getConnectedUser(getActivity().getApplicationContext());
        profilEditBirthdate.setText(AppUtils.toDisplayDateFromServer(currentUserProfileInformation.getBirthdayDate()));
        profilEditFirstName.setText(currentUserProfileInformation.getUserName());
        profilEditLastName.setText(currentUserProfileInformation.getUserLastname());
        profilEditPhone.setText(currentUserProfileInformation.getUserPhoneNumer());
    }

    // ******************* NAVIGATION ***************************

    /**
     * Navigate to the documents step, only in edit mode.
     *
     * @param v the clicked view
     */
    public void goNextStep(View v) {
        // In creation mode the step-two link does nothing, because that step is reached only after
        // a successful submit.
        if (isEditMode) {
            stepEditDocuments();
        }
    }

    /*
    * Navigate to the profile's documents
    * */
    public void stepEditDocuments() {
        // Both edit-mode navigation and the creation success path go through replaceFragment with
        // the current edit flag, so step 2 opens in the same mode.
        mListener.replaceFragment(ProfilEditFragmentStep2.newInstance(isEditMode));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a newer instance's static reference when an older fragment is
        // destroyed after it.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
