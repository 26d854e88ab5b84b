/*
 * Sends wristband register and activate requests to the server as HTTP POSTs on background
 * AsyncTasks and reports results through callbacks. Each public method wraps its arguments in a
 * task and hands it to AppUtils.executeTask. A task shows the optional progress dialog on the UI
 * thread, posts JSON on a worker thread, then on the UI thread dismisses the dialog and calls the
 * callback. Registration passes the same WristbandRegistration object through the task: its toJson
 * builds the body and its parseResponse fills the fields that decide onRegistered or onFailure.
 * Activation returns only the ResponseMessage string or null.
 */
package com.bridania.master.wristband;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WristbandRequests {
    private final static String LOG_TAG = WristbandRequests.class.getSimpleName();
    /**
     * Both URLs are built once, when this class is first loaded, so a later change to the base URL
     * in AppSettings does not reach them.
     */
    private static final String REGISTER_URL = AppSettings.getInstance().getBaseUrl() + "/api/Wristband.svc/register";
    private static final String ACTIVATE_URL = AppSettings.getInstance().getBaseUrl() + "/api/Wristband.svc/activate";

    public enum FailureReason {
        Authentication,
        Other
    }

    /**
     * Private, yet RegistrationCallback extends it, so callers see onFailure only through
     * RegistrationCallback.
     */
    private interface ErrorCallback {
        public void onFailure( FailureReason reason, String message);
    }

    public static void register( WristbandRegistration registration, RegistrationCallback callback) {
        // Without a dialog the task skips both show and dismiss.
        AppUtils.executeTask(new RegisterTask(registration, callback), new Void[0]);
    }

    public static void register( WristbandRegistration registration, ProgressDialog progressDialog, RegistrationCallback callback) {
        AppUtils.executeTask(new RegisterTask(registration, progressDialog, callback), new Void[0]);
    }

    public static void activate( int wristbandId, ProgressDialog progressDialog, ResultCallback callback) {
        AppUtils.executeTask(new ActivateTask(wristbandId, progressDialog, callback), new Void[0]);
    }

    /**
     * Receives the result of an activation request:
     *  Success
     *  Error
     */
    public interface ResultCallback {
        public void onSuccess(String success);
        public void onError(String error);
    }

    public interface RegistrationCallback extends ErrorCallback {

        /**
         * Receives the same registration object that was passed in, with message and
         * registrationSuccess filled from the reply.
         */
        public void onRegistered( WristbandRegistration registration);
    }

    private static final class RegisterTask extends AsyncTask<Void, Void, WristbandRegistration> {
        private RegistrationCallback callback;
        private WristbandRegistration registration;
        private ProgressDialog progressDialog;

        public RegisterTask(WristbandRegistration registration, RegistrationCallback callback) {
            this(registration, null, callback);
        }

        public RegisterTask(WristbandRegistration registration, ProgressDialog progressDialog, RegistrationCallback callback) {
            super();

            this.registration = registration;
            this.callback = callback;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog.show();
            }
        }


        @Override
        protected WristbandRegistration doInBackground(final Void... params) {
            return performRequest();
        }

        /**
         * Runs on the UI thread; callback is called without a null check, so a callback is
         * required. A null result means a non-200 status or an exception, and reaches onFailure
         * with an empty message.
         */
        @Override
        protected void onPostExecute(final WristbandRegistration result) {
            if (result != null && result.registrationSuccess) {
                callback.onRegistered(result);
            } else {
                callback.onFailure(FailureReason.Other, result != null ? result.message : "");
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Runs on the worker thread. Returns the registration only for status 200; any other
         * status, or any exception while building, sending or reading, gives null.
         */
        private WristbandRegistration performRequest() {
            final StringBuilder builder = new StringBuilder();
            final HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
            try {
                final HttpPost httpPost = new HttpPost(WristbandRequests.REGISTER_URL);
                final JSONObject jsonPayload = registration.toJson();
                httpPost.setEntity(new StringEntity(jsonPayload.toString()));
                // The body is JSON text, sent with a text/plain content type.
                httpPost.addHeader("Content-Type", "text/plain");

                final HttpResponse response = client.execute(httpPost);
                final StatusLine statusLine = response.getStatusLine();
                final int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    final HttpEntity entity = response.getEntity();
                    final InputStream content = entity.getContent();
                    final InputStreamReader inputStreamReader = new InputStreamReader(content);
                    final BufferedReader reader = new BufferedReader(inputStreamReader);

                    String line;
                    // readLine drops line breaks, so the reply is joined into one line before
                    // parsing; JSON parsing does not depend on them.
                    while((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    // A 200 reply that is not valid JSON is only logged inside parseResponse, so
                    // the object is still returned and reaches onFailure with registrationSuccess
                    // false.
                    registration.parseResponse(builder.toString());
                    content.close();
                    return registration;
                }
            } catch(Exception e) {
                Log.e(LOG_TAG, "PostTimelineTask.doInBackground()", e);
            }
            return null;
        }
    }

    private static final class ActivateTask extends AsyncTask<Void, Void, String>{

        private ProgressDialog progressDialog;
        private ResultCallback callback;
        /**
         * Holds the wristbandId passed to activate and is sent as the TicketNumber field.
         */
        private int ticketNumber;

        public ActivateTask(int wristbandId, ProgressDialog progressDialog, ResultCallback callback) {
            super();

            this.ticketNumber = wristbandId;
            this.progressDialog = progressDialog;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final Void... params) {
            return performRequest();
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Null covers both a non-200 status and any exception, so both show the same fixed
            // error text.
            if (result == null) {
                callback.onError("Unknown error occurred");
            } else {
                callback.onSuccess(result);
            }
        }

        /**
         * Returns the ResponseMessage of a 200 reply, or null on any other status or an exception.
         */
        private String performRequest() {
            final StringBuilder builder = new StringBuilder();
            final HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
            try {
                final HttpPost httpPost = new HttpPost(WristbandRequests.ACTIVATE_URL);
                final JSONObject jsonPayload = new JSONObject();
                jsonPayload.put("AppId", AppSettings.getInstance().getAppId());
                // The int goes into the JSON as a number, not a string.
                jsonPayload.put("TicketNumber", ticketNumber);

                httpPost.setEntity(new StringEntity(jsonPayload.toString()));
                httpPost.addHeader("Content-Type", "text/plain");

                final HttpResponse response = client.execute(httpPost);
                final StatusLine statusLine = response.getStatusLine();
                final int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    final HttpEntity entity = response.getEntity();
                    final InputStream content = entity.getContent();
                    final InputStreamReader inputStreamReader = new InputStreamReader(content);
                    final BufferedReader reader = new BufferedReader(inputStreamReader);

                    String line;
                    while((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    final JSONObject jsonResponse = new JSONObject(builder.toString());
                    // A missing ResponseMessage key gives "", not null, so a 200 reply without it
                    // still reaches onSuccess with an empty string.
                    final String responseMessage = jsonResponse.optString("ResponseMessage");
                    content.close();

                    return responseMessage;
                }
            } catch(Exception e) {
                Log.e(LOG_TAG, "PostTimelineTask.doInBackground()", e);
            }
            return null;
        }
    }
}
