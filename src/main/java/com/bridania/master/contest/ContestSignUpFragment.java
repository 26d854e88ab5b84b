/*
 * Collects contest registration details, checks them on continue and sends them to ContestApi.
 * Fields are bound in onViewCreated, while gender is tracked separately by the spinner's selection
 * listener. onClickContinue reads the form, stops at the first failing check with a dialog, and
 * otherwise builds a JSON body and registers; success and skip go to the parent fragment through
 * SignUpCallback. The skip button appears only inside an onboarding activity.
 */
package com.bridania.master.contest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestSignUpFragment extends BaseFragment {
    
	/**
	 * Read once when the class loads, so later changes to AppSettings are not picked up.
	 */
	private static final int appId = AppSettings.getInstance().getAppId();
    
    private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText zip;
	private Spinner genderSpinner;
	private EditText age;
    
	/**
	 * Text of the spinner item last reported by the selection listener; onClickContinue reads this
	 * value rather than genderSpinner.
	 */
	public  String gender;
    
	private CheckBox emailOptIn;
	private CheckBox attending;
    
	/**
	 * Set in onViewCreated from the parent fragment; the continue and skip paths call it.
	 */
	SignUpCallback callback;
    
	public interface SignUpCallback
	{
		void onSignedUp();

		void onSkipped();
	}

    /**
     * Sets the callback from the given fragment, which must implement SignUpCallback.
     */
	@Override
	public void onAttachFragment(Fragment childFragment) {
		// Called by hand from onViewCreated with the parent fragment, so the parent, not a child,
		// becomes the callback.
		try {
			callback = (SignUpCallback) childFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(childFragment.toString() + " must implement Callback");
		}

	}
    
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutIds.contest_sign_up_fragment, container, false);
        
		Spinner spinner = (Spinner) view.findViewById(AppResources.IdRes.registration_gender);
		// Items come from the gender_array resource; onClickContinue treats an item whose text is
		// Select as no choice.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), AppResources.ArrayIds.gender_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				gender = (String) adapterView.getItemAtPosition(position);
			}
            
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
        
		return view;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs before any click can reach onClickContinue or onClickSkip, both of which use
		// callback.
		onAttachFragment(getParentFragment());
        
		firstName = (EditText) view.findViewById(AppResources.IdRes.registration_first_name);
		lastName = (EditText) view.findViewById(AppResources.IdRes.registration_last_name);
		email = (EditText) view.findViewById(AppResources.IdRes.registration_email);
		zip = (EditText) view.findViewById(AppResources.IdRes.registration_zip);
		genderSpinner = (Spinner) view.findViewById(AppResources.IdRes.registration_gender);
		age = (EditText) view.findViewById(AppResources.IdRes.registration_age);
		emailOptIn = (CheckBox) view.findViewById(AppResources.IdRes.registration_email_signup);
		attending = (CheckBox) view.findViewById(AppResources.IdRes.registration_attending);
        
		//Continue button gets its own layout params if a skip button isn't present
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// setMargins takes raw pixels, so these margins are 10 pixels on every side whatever the
		// screen density.
		lp.weight = 2f;
		lp.setMargins(10, 10, 10, 10);
		FestButton skipButton = (FestButton) view.findViewById(AppResources.IdRes.registration_skip_btn);
		FestButton continueButton = (FestButton) view.findViewById(AppResources.IdRes.registration_continue_btn);
        
		// Registers taps on the continue button; onClick below tells the buttons apart by view id.
		setClickListeners(new int[]{AppResources.IdRes.registration_continue_btn});

		// Skip is offered only inside an onboarding activity; elsewhere the skip button is hidden
		// and gets no listener.
		if (getActivity() instanceof BaseOnboardingActivity) {
			skipButton.setVisibility(View.VISIBLE);
			setClickListeners(new int[]{AppResources.IdRes.registration_skip_btn});
		} else {
			skipButton.setVisibility(View.GONE);
			continueButton.setLayoutParams(lp);
		}
        
		setClickListeners(new int[]{AppResources.IdRes.contest_terms_text});
	}
    
	@Override
	public void onClick(View v) {
        
		// Dispatches by view id; any other id goes to the base class's onClick.
		int vId = v.getId();
        
		if (vId == AppResources.IdRes.registration_continue_btn) {
			onClickContinue();
		} else if (vId == AppResources.IdRes.registration_skip_btn) {
			onClickSkip();
		} else if (vId == AppResources.IdRes.contest_terms_text) {
            
			// Launch url to view terms and conditions
			String url = AppSettings.getInstance().getString(AppResources.StringRes.AP_CONTEST_TERMS_URL);
			// The terms address is read from AppSettings and opened by whatever app handles
			// ACTION_VIEW for it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            
		} else {
			super.onClick(v);
		}
	}
    
	/*****************************************************************
	 * This method is called when the continue button is tapped.
	 ******************************************************************/
    
	private void onClickContinue() {
        
		// The checks below form one if/else-if chain, so only the first failing rule is reported:
		// with an empty first name and a bad email, only the name error is shown.
		boolean proceedToRegister = true;
        
		String fNameField = firstName.getText().toString();
		String lNameField = lastName.getText().toString();
		String emailField = email.getText().toString();
		String zipField = zip.getText().toString();
		String choice = gender;
		String ageText = age.getText().toString();
		boolean emailOptInChecked = emailOptIn.isChecked();
		boolean attendingChecked = attending.isChecked();
		int _age = 0;
        
		// An empty age field leaves 0, which the blank-age check below catches; a typed 0 gets the
		// same error.
		if (!ageText.equals("")) {_age = Integer.parseInt(ageText);}
        
		// The keyboard is hidden before any error dialog opens.
		hideKeyboard();
        
		//validate first name
		if (TextUtils.isEmpty(fNameField)) {
			showError(AppResources.StringRes.registration_name_error);
			proceedToRegister = false;
		}
		//validate last name
		else if (TextUtils.isEmpty(lNameField)) {
			showError(AppResources.StringRes.registration_name_error);
			proceedToRegister = false;
		}
		//validate email
		else if (!AppUtils.isValidEmail(emailField)) {
			showError(AppResources.StringRes.registration_email_error);
			proceedToRegister = false;
		}
		// validate gender
		else if (choice.equals("Select")) {
			showError(AppResources.StringRes.registration_gender_error);
			proceedToRegister = false;
		}
        
		//validate age requirement and display minimum age allowed
		else if (_age == 0) {
			showError(AppResources.StringRes.registration_age_blank_error);
			proceedToRegister = false;
		} else if (_age < AppSettings.getInstance().getInt(AppResources.StringIds.AP_CONTEST_AGE_REQUIREMENT)) {
			int id = AppResources.StringRes.registration_age_error;
			proceedToRegister = false;
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(getActivity());
			dBuilder.setMessage(id);
			dBuilder.setPositiveButton(AppResources.StringRes.general_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dBuilder.show();
		}
        
		if (proceedToRegister) {
			// Age is sent as the typed string, not as the parsed number.
			JSONObject json = buildRegistrationJson(fNameField, lNameField, emailField, zipField, choice, ageText, emailOptInChecked, attendingChecked);
			ContestApi.register(getActivity(), json, new ContestApi.ResultCallback() {
				@Override
				public void onSuccess() {
					callback.onSignedUp();
				}
                
				@Override
				public void onError(String error) {
					// A null error is shown as Unknown error; the form stays as it is, so the user
					// can tap continue again.
					Toast.makeText(getActivity(), error == null ? "Unknown error" : error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
    
	/*****************************************************************
	 * This method is called when the SKIP button is tapped.
	 *****************************************************************/
	private void onClickSkip() {
		hideKeyboard();
        
		callback.onSkipped();
	}
    
	/**
	 * Shows a message resource in a dialog whose OK button only dismisses it.
	 */
	private void showError(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(AppResources.StringRes.general_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
    
	/**
	 * Builds the body for ContestApi.register. The attending box goes out under checkboxTwo, appId
	 * is the value read when the class loaded, and the device id is read from AppSettings on each
	 * call. If a put throws, the trace is printed and the partly filled object is returned.
	 */
	private static JSONObject buildRegistrationJson(String fNameField, String lNameField, String emailField, String zipField, String choice, String ageString, boolean emailOptInChecked, boolean attendingChecked) {
		JSONObject json = new JSONObject();
		try {
			json.put("FirstName", fNameField);
			json.put("LastName", lNameField);
			json.put("email", emailField);
			json.put("zip", zipField);
			json.put("gender", choice);
			json.put("age", ageString);
			json.put("emailOptIn", emailOptInChecked);
			json.put("checkboxTwo", attendingChecked);
			json.put("AppId", appId);
			json.put("deviceid", AppSettings.getInstance().getDeviceId());
			return json;
		} catch (JSONException e) {
			// this shouldn't ever happen
			e.printStackTrace();
		}
		return json;
	}
    
	// *************************************-- -UTILITIES-
	// ----------------------------------------------//
    
	private void hideKeyboard() {
		// The focused view supplies the window token; when nothing has focus the method does
		// nothing.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
}
