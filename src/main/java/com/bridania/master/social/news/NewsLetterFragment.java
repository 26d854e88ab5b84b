/*
 * Lets a user sign up for the newsletter through a form, then shows a confirmation page. A
 * ViewFlipper holds the form as page 0 and the confirmation as page 1, and onResume picks the page
 * from a stored registered flag. Each required input is wrapped in a NewsletterField, whose shared
 * static state counts empty fields and enables the submit button only when that count is zero. On
 * submit the two email entries are compared and the form is turned into JSON. A background
 * SignupTask posts it and reports back through SignupCallback; on success the flag is set and the
 * page flips to 1.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLetterFragment extends BaseFragment {

    public static final String TAG = NewsLetterFragment.class.getSimpleName();

    private ViewFlipper viewFlipper;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText emailConfirmInput;
    private EditText zipInput;
    private CheckBox liveStockCheck;
    private CheckBox generalShowCheck;
    private CheckBox ticketCheck;
    private Button submitButton;

    private String email = null;
    private String emailConfirm = null;
    private String firstName = null;
    private String lastName = null;
    private String zipCode = null;
    private String birthDate = null;
    private String cellPhone = null;

    /**
     * These tag strings go into the Subscriptions array, one for each ticked checkbox.
     */
    private String liveStockTag = "LiveStockNews";
    private String generalShowTag = "GeneralShowNews";
    private String ticketTag = "TicketNews";
    ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(AppResources.LayoutIds.news_registeration_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        // Grab reference to ViewFlipper
        viewFlipper = (ViewFlipper) v.findViewById(AppResources.IdRes.newsletter_view_flipper);

        firstNameInput = (EditText) v.findViewById(AppResources.IdRes.newsletter_first_name);
        lastNameInput = (EditText) v.findViewById(AppResources.IdRes.newsletter_last_name);
        emailInput = (EditText) v.findViewById(AppResources.IdRes.newsletter_email);
        emailConfirmInput = (EditText) v.findViewById(AppResources.IdRes.newsletter_email_confirm);

        zipInput = (EditText) v.findViewById(AppResources.IdRes.newsletter_zip);

        // The 3 checkboxes
        liveStockCheck = (CheckBox) v.findViewById(AppResources.IdRes.newsletter_check_a);
        generalShowCheck = (CheckBox) v.findViewById(AppResources.IdRes.newsletter_check_b);
        ticketCheck = (CheckBox) v.findViewById(AppResources.IdRes.newsletter_check_c);

        // The submit button
        submitButton = (Button) v.findViewById(AppResources.IdRes.newsletter_submit_btn);
        // One dialog per view. It is shown while a signup request runs and dismissed by either
        // callback outcome.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Processing request...");

        // Setup required fields (those of an earlier view are dropped)
        NewsletterField.fields.clear();
        // The listener must be set before any field validates, because validate calls it directly.
        // Submit is enabled exactly when the count of empty registered fields is zero.
        NewsletterField.setErrorListener(new NewsletterField.ErrorListener() {
            @Override
            public final void onInvalidCountChanged(int invalidCount) {
                submitButton.setEnabled(invalidCount == 0);
            }
        });
        // These five fields are required. The three checkboxes are optional and are never
        // registered.
        NewsletterField.register(firstNameInput);
        NewsletterField.register(lastNameInput);
        NewsletterField.register(emailInput);
        NewsletterField.register(emailConfirmInput);
        NewsletterField.register(zipInput);

        // Both buttons share onClick, which tells them apart by view id.
        setClickListeners(new int[] { AppResources.IdRes.newsletter_submit_btn, AppResources.IdRes.newsletter_resubmit_btn });
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the displayed page always follows the stored flag.
        if (!AppSettings.getInstance().isNewsletterRegistered()) {
            showPage(0);
        } else {
            showPage(1);
        }
    }

    // Call to transition to different pages via ViewFlipper
    public final void showPage(int index) {
        viewFlipper.setDisplayedChild(index);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        final int btnId = v.getId();

        if (btnId == AppResources.IdRes.newsletter_submit_btn) {
            // Submit button click - check to make sure everything is correct

            firstName = firstNameInput.getText().toString();
            lastName = lastNameInput.getText().toString();
            email = emailInput.getText().toString();
            emailConfirm = emailConfirmInput.getText().toString();
            zipCode = zipInput.getText().toString();

            boolean validEmails = true;
            // Check Email validation.
            if (!email.equals(emailConfirm)) {
                validEmails = false;
                AppUtils.showAlert(
                        getActivity(),
                        getActivity().getResources().getString(AppResources.StringRes.newsletter_error_title),
                        getActivity().getResources().getString(AppResources.StringRes.newsletter_error_email));
            }

            if (validEmails) {
                //hide keyboard
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null when no view has focus; that throws here and
                    // the catch below absorbs it.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    //there may have been some error hiding the keyboard
                    //if there was, we don't really care what it is
                }
                // Handle form post.
                progressDialog.show();
                // The dialog is shown before the task starts and each callback dismisses it, so it
                // closes whichever way the request ends.
                SignupTask signupTask = new SignupTask(getActivity(), new SignupCallback() {
                    @Override
                    public final void onSignupSuccess() {
                        progressDialog.dismiss();

                        // The flag is stored before the page flips, so a later resume keeps
                        // showing the confirmation page.
                        AppSettings.getInstance().setNewsletterRegistered(true);
                        showPage(1);
                    }

                    @Override
                    public final void onSignupFailure() {
                        progressDialog.dismiss();
                    }
                });

                // The JSON is built here on the UI thread, so it captures the field and checkbox
                // values at the moment of the click. A null result makes the task skip the request
                // and report failure.
                AppUtils.executeTask(signupTask, new JSONObject[] { buildSignupJson() });
            }
        }

        else if (btnId == AppResources.IdRes.newsletter_resubmit_btn) {
            // Resubmit button click - return to form page

            AppSettings.getInstance().setNewsletterRegistered(false);
            // Clearing the flag means the next resume also opens the form.
            showPage(0);
        }
    }

    /**
     * Method to get a Signup JSON object from the compiled data.
     * @return the JSON object
     */
    private JSONObject buildSignupJson(){

        JSONObject obj = new JSONObject();

        try {

            // Add basic information
            obj.put("FirstName", firstName);
            obj.put("LastName", lastName);
            obj.put("Email", email);
            obj.put("ZipCode", zipCode);
            // JSONObject.put removes the key when the value is null, so birthDate and cellPhone,
            // which no code here assigns, are left out of the body.
            obj.put("BirthDate", birthDate);
            obj.put("CellPhoneNumber", cellPhone);

            // The opt-ins are hardcoded.
            obj.put("OptinSms", "false");
            obj.put("OptinEmail", "true");

            // Add parameters based on the users selection
            List<String> subscriptionTags = new ArrayList<String>();

            if (liveStockCheck.isChecked()) {
                subscriptionTags.add(liveStockTag);
            }

            if (generalShowCheck.isChecked()) {
                subscriptionTags.add(generalShowTag);
            }

            if (ticketCheck.isChecked()) {
                subscriptionTags.add(ticketTag);
            }

            // With no box ticked the array is sent empty. With the first and third ticked it holds
            // LiveStockNews and TicketNews, in that order.
            obj.put("Subscriptions",new JSONArray(subscriptionTags));

            // Add the AppId.
            obj.put("AppId", AppSettings.getInstance().getAppId());

            // Add the device udid
            obj.put("Udid", AppSettings.getInstance().getDeviceId());

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException yields null, which postSignup treats as no request and onPostExecute
            // treats as a failure.
            obj = null;
        }

        return obj;
    }

    /**
     * Tracks whether one EditText is empty and colours its background to match. The field list and
     * the listener are static, so every registered field, across all instances of the fragment,
     * shares one count; that is why onViewCreated clears the list.
     */
    private static final class NewsletterField implements TextWatcher, View.OnFocusChangeListener {

        private static List<NewsletterField> fields = new ArrayList<NewsletterField>();
        private static ErrorListener errorListener;

        private boolean isEmpty;
        private EditText editText;
        private boolean firstFocus = true;

        /**
         * The starting emptiness counts toward the total before the user types. The focus listener
         * set here replaces any earlier one on the view.
         */
        private NewsletterField(EditText editText) {
            this.editText = editText;
            isEmpty = TextUtils.isEmpty(this.editText.getText());
            this.editText.addTextChangedListener(this);
            this.editText.setOnFocusChangeListener(this);
        }

        public static void register(EditText field) {
            fields.add(new NewsletterField(field));
        }

        public static void setErrorListener(ErrorListener errorListener) {
            NewsletterField.errorListener = errorListener;
        }

        @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {     }

        @Override
        public final void afterTextChanged(Editable s) {
            validate();
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // The first time a field gains focus it is not checked, so an untouched empty field is
            // not turned red just for being entered. Leaving it, or any later focus change,
            // validates it. For example, tabbing into an empty first name changes nothing; tabbing
            // out turns it red and raises the count.
            if (hasFocus && firstFocus) {
                firstFocus = false;
            } else {
                validate();
            }
        }

        private void validate() {
            if (TextUtils.isEmpty(editText.getText())) {
                isEmpty = true;
                editText.setBackgroundResource(AppResources.AppDrawables.edittext_error_background);
            } else {
                isEmpty = false;
                editText.setBackgroundResource(AppResources.AppDrawables.edittext_background);
            }

            // Every registered field is recounted rather than keeping a running total, so the
            // number cannot drift. With five fields and two empty, the listener receives 2 and
            // submit stays disabled.
            int invalidCount = 0;
            for (NewsletterField field : fields) {
                if (field.isEmpty) {
                    invalidCount += 1;
                }
            }
            errorListener.onInvalidCountChanged(invalidCount);
        }

        public interface ErrorListener {
            public void onInvalidCountChanged(int invalidCount);
        }

    }

    /**
     * Posts one signup JSON on a background thread, then maps the HTTP result to a callback and an
     * alert on the UI thread.
     */
    private static final class SignupTask extends AsyncTask {

        /**
         * Built once, when the class is first initialised, from the base URL the settings hold at
         * that moment.
         */
        private static final String SIGNUP_URL = AppSettings.getInstance().getBaseUrl() + "/api/Newsletter.svc/signup";

        private SignupCallback callback;
        private Context context;
        private String serverMessage;

        public SignupTask(Context context, SignupCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * params must be the JSONObject array passed by onClick; any other array type fails the
         * cast.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            return postSignup((JSONObject[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A null status covers a skipped request, a network error and an unparseable reply.
            // Only 200 counts as success. A 400 that carries a server message shows that message,
            // and every other outcome shows the generic error.
            Integer status = (Integer) result;
            if (status == null) {
                callback.onSignupFailure();
                AppUtils.showAlert(context,
                        context.getResources().getString(AppResources.StringRes.newsletter_error_title),
                        context.getResources().getString(AppResources.StringRes.newsletter_error_message));
            } else if (status == 200) {
                callback.onSignupSuccess();
            } else if (status == 400 && serverMessage != null) {
                callback.onSignupFailure();
                AppUtils.showAlert(context,
                        context.getResources().getString(AppResources.StringRes.newsletter_error_title),
                        serverMessage);
            } else {
                callback.onSignupFailure();
                AppUtils.showAlert(context,
                        context.getResources().getString(AppResources.StringRes.newsletter_error_title),
                        context.getResources().getString(AppResources.StringRes.newsletter_error_message));
            }
        }

        private Integer postSignup(JSONObject... params){

            String postUrl = SIGNUP_URL;
            HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
            HttpPost post = new HttpPost(postUrl);
            StringBuilder builder = new StringBuilder();
            Integer status = null;
            // A null JSON object from buildSignupJson skips the request, and the method returns
            // null.
            if(params[0] != null){
                try {
                    StringEntity entity = new StringEntity(params[0].toString());
                    post.setEntity(entity);
                    // The JSON body is labelled text/plain rather than application/json.
                    post.addHeader("Content-Type","text/plain");
                    HttpResponse response = client.execute(post);
                    InputStream content = response.getEntity().getContent();
                    BufferedReader in = new BufferedReader(new InputStreamReader(content));
                    String line;
                    // Lines are concatenated without line breaks; JSON parsing does not need them.
                    while ((line = in.readLine()) != null){
                        builder.append(line);
                    }

                    // The status is read only after the body parses, so a reply that is not JSON,
                    // such as an HTML error page, gives null even when its code is 200.
                    JSONObject result = new JSONObject(builder.toString());
                    serverMessage = result.optString("ResponseMessage");
                    status = response.getStatusLine().getStatusCode();
                }catch(IllegalStateException ise){
                    ise.printStackTrace();
                    status = null;
                }catch(IOException ie){
                    ie.printStackTrace();
                    status = null;
                }catch(JSONException jsone){
                    jsone.printStackTrace();
                    status = null;
                }
            }

            return status;
        }
    }

    /**
     * onPostExecute calls exactly one of these methods per finished task, on the UI thread.
     */
    interface SignupCallback {
        void onSignupSuccess();
        void onSignupFailure();
    }
}
