/*
 * Holds one wristband holder's details, builds the JSON body for a registration request and stores
 * the server's reply. toJson fills the shared fields and then passes the object to the subclass
 * hook finalizePayload. parseResponse is called with the raw reply text and fills message and
 * registrationSuccess, which the request task reads afterwards. The two reading hooks run in a
 * fixed order because the success check can fall back on the message.
 */
package com.bridania.master.wristband;

import android.util.Log;

import com.bridania.master.settings.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WristbandRegistration {
	private static final String TAG = WristbandRegistration.class.getSimpleName();

	protected static String APP_ID_KEY = "AppId";
	protected static String WRISTBAND_ID_KEY = "WristbandID";
	protected static String FIRST_NAME_KEY = "Firstname";
	protected static String LAST_NAME_KEY = "Lastname";
	protected static String EMAIL_KEY = "Email";
	protected static String PHONE_KEY = "Phone";

	private long timestamp;
	String wristbandId;
	String firstName;
	String lastName;
    String email;
    String phone;

	String message;
	boolean registrationSuccess;

	public WristbandRegistration() {}

	public WristbandRegistration( String wristbandId, String firstName, String lastName, String email, String phone) {
		// Stores the value returned by getAppId in timestamp; the other fields are copied from the
		// arguments as given, nulls included.
		timestamp = AppSettings.getInstance().getAppId();

		this.wristbandId = wristbandId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
	}

	public final JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put(APP_ID_KEY, AppSettings.getInstance().getAppId());
			json.put(WRISTBAND_ID_KEY, wristbandId);
			json.put(FIRST_NAME_KEY, firstName);
			json.put(LAST_NAME_KEY, lastName);
            json.put(EMAIL_KEY, email);
            json.put(PHONE_KEY, phone);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		// Subclasses get the filled object last and may add, drop or replace fields; whatever they
		// return becomes the request body.
		return finalizePayload(json);
	}

	/**
	 * On malformed JSON the error is only logged, so message keeps its old value and
	 * registrationSuccess stays false on a new object.
	 */
	public final void parseResponse( String json) {
		try {
			final JSONObject jsonObject = new JSONObject(json);
			message = getResponseMessage(jsonObject);
			// Must follow the message assignment, because the default isRegistrationSuccessful
			// reads message when the reply lacks a RegistrationSuccess key.
			registrationSuccess = isRegistrationSuccessful(jsonObject);
		} catch (JSONException e) {
			Log.e(TAG, "parseRegisterWristband", e);
		}
	}

    protected String getResponseMessage(JSONObject jsonObject) {
        final String message = jsonObject.optString("RegistrationMessage");
        // optString yields an empty string for a missing key, so {"ResponseMessage":"ok"} gives
        // "ok", and a reply with neither key gives "".
        return message == null || message.equalsIgnoreCase("") ? jsonObject.optString("ResponseMessage") : message;
    }

    protected boolean isRegistrationSuccessful(JSONObject jsonObject) {
        if (jsonObject.has("RegistrationSuccess")) {
            // optBoolean gives false if the value is not a boolean or a string that parses as one.
            return jsonObject.optBoolean("RegistrationSuccess");
        }

        // The check is case sensitive: "Registration success" counts as success, "Success!" does
        // not.
        return message.contains("success");
    }


	protected abstract JSONObject finalizePayload( JSONObject jsonObject);
}
