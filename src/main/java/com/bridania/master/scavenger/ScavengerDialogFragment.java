/*
 * Hosts a compose dialog for a short social post. The text box is capped at 140 characters, with a
 * live label showing how many are left. Two image toggles (twitterToggle, facebookToggle) mark
 * which services are selected, and two buttons append an @handle or #hashtag taken from
 * AppSettings. onViewCreated binds the views, installs the length-capping watcher, may start
 * UploadTask for an image URI, and prefills text from the fragment arguments. onResume then sets
 * the toggle flags from login state and argument overrides. UploadTask streams the image from a
 * content URI, posts it as encoded text, and appends a short server reply to the text box on the
 * UI thread.
 */
package com.bridania.master.scavenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.EncodingUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScavengerDialogFragment extends BaseDialogFragment {

    private static final String TAG = ScavengerDialogFragment.class.getSimpleName();

	private static final List<String> publishPermissions = Arrays.asList("publish_actions");

	private TextView charCountView;
	private View twitterToggle, facebookToggle;
	/**
	 * Selection flags for the two service toggles; after either changes, updateToggleBackgrounds
	 * must run so the on/off drawables match.
	 */
	private boolean twitterOn, facebookOn;
	
	private EditText editText;

	/**
	 * These localized strings are fetched from resources right before use, in the click handlers
	 * and UploadTask callbacks, so they hold nothing until that code has run.
	 */
	private String emptyPostMessage, selectServiceTitle, selectServiceMessage, 
	errorTitle, facebookLabel, facebookLoginMessage, noLabel, yesLabel, okButtonText,
	uploadingMessage, uploadDisconnectedMessage, uploadServerErrorMessage;
	
	/**
	 * Filled from the link_url argument in onViewCreated, defaulting to an empty string.
	 */
	private String linkUrl;

	/**
	 * Picks the on or off drawable for each toggle from its flag; this is the only place the
	 * toggle visuals are set.
	 */
	private void updateToggleBackgrounds() {
		twitterToggle.setBackgroundResource(twitterOn ? AppResources.AppDrawables.twitter_social_on : AppResources.AppDrawables.twitter_social_off);
		facebookToggle.setBackgroundResource(facebookOn ? AppResources.AppDrawables.post_status_facebook_on : AppResources.AppDrawables.post_status_facebook_off);
	}

	/**
	 * Null or empty text is ignored, so argument defaults of "" add nothing.
	 */
	private void appendText(String text) {
		if (text != null && !"".equalsIgnoreCase(text)) {
			// A separating space is added only when the box is non-empty and does not already end
			// in a space: "hi" plus "#tag" gives "hi #tag", while "" plus "#tag" gives "#tag".
			char lastChar = editText.length() == 0 ? ' ' : editText.getText().charAt(editText.length() - 1);
			editText.setText(editText.getText().toString() + (lastChar == ' ' ? "" : " ") + text);
			// setText moves the caret to the start, so it is put back at the end. The length
			// watcher still runs, so appended text past 140 characters is cut off.
			editText.setSelection(editText.length());
		}
	}

	public void onClickAt() {
		appendText("@" + AppSettings.getInstance().getTwitterHandle());
	}

	public void onClickHash() {
		appendText("#" + AppSettings.getInstance().getHashtag());
	}

	/**
	 * Validates the post before anything else: with no service selected, only the select-service
	 * alert shows, even if the text is also empty.
	 */
	public void onClickSend() {
		selectServiceTitle = getActivity().getString(AppResources.StringRes.social_select_service);
		selectServiceMessage = getActivity().getString(AppResources.StringRes.social_please_select);
		okButtonText = getActivity().getString(AppResources.StringRes.sync_ok_button_dialog);
		errorTitle = getActivity().getString(AppResources.StringRes.sync_error_title_dialog);
		emptyPostMessage = getActivity().getString(AppResources.StringRes.social_empty_post);

		if (!twitterOn && !facebookOn) {
			new AlertDialog.Builder(getActivity()).setTitle(selectServiceTitle)
				.setMessage(selectServiceMessage)
				.setPositiveButton(okButtonText, null).show();
		} else if (editText.getText().toString().trim().length() == 0) {
			// Text made only of whitespace counts as empty because of trim().
			new AlertDialog.Builder(getActivity()).setTitle(errorTitle)
				.setMessage(emptyPostMessage)
				.setPositiveButton(okButtonText, null).show();
		}
	}

	public void onClickToggleTwitter() {
	}

	/**
	 * Flips the flag, loads the dialog strings and redraws both toggles from the new state.
	 */
	public void onClickToggleFacebook () {
		facebookOn = !facebookOn;

		facebookLabel = getActivity().getString(AppResources.StringRes.facebook);
		facebookLoginMessage = getActivity().getString(AppResources.StringRes.social_fb_must_log_in);
		yesLabel = getActivity().getString(AppResources.StringRes.social_yes);
		noLabel = getActivity().getString(AppResources.StringRes.social_no);

		if (facebookOn) {
			AppSettings.getLoginState().isFacebookLoggedIn();
		}

		updateToggleBackgrounds();
	}
	
	/**
	 * Raw AsyncTask started by onViewCreated with a one-element String[] holding the image URI.
	 * Results travel through the responseBody and uploadSucceeded fields, not through the return
	 * value.
	 */
	private final class UploadTask extends AsyncTask {
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			uploadingMessage = getString(AppResources.StringRes.social_uploading_pic);
			
			// The non-cancelable, indeterminate dialog blocks the UI until onPostExecute dismisses
			// it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage(uploadingMessage);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
		
		/**
		 * Written on the background thread by uploadImage and read in onPostExecute; it stays null
		 * if an exception is thrown.
		 */
		String responseBody;
		
		/**
		 * Starts true; only an exception in uploadImage clears it.
		 */
		boolean uploadSucceeded = true;

		@Override
		protected void onPostExecute(Object response) {
            uploadDisconnectedMessage = getString(AppResources.StringRes.social_upload_failed_discon);
            uploadServerErrorMessage = getString(AppResources.StringRes.social_upload_failed_server);
			progressDialog.dismiss();
			if(!uploadSucceeded) {
				Toast.makeText(getActivity(), uploadDisconnectedMessage, Toast.LENGTH_LONG).show();
			} else {
				// A reply longer than 40 characters is shown as a server error. A shorter one is
				// treated as a value to append.
				if(responseBody.length() > 40) {
					Toast.makeText(getActivity(), uploadServerErrorMessage, Toast.LENGTH_LONG).show();
				} else {
					// The reply is cleaned in order: escaped quotes, then plain quotes, then
					// escaped slashes. For example, "img\/a.jpg" (with its quotes) becomes
					// img/a.jpg, which is appended after a space.
					editText.setText(editText.getText().toString() + " " + responseBody.replace("\\\"", "").replace("\"", "").replace("\\/", "/"));
				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The first parameter is the image URI; the null result is ignored.
			return uploadImage((String[])params);
		}
		
		/**
		 * Reads the whole image into memory as encoded text before opening the connection, so the
		 * request body is one string.
		 */
		private String uploadImage(String... args) {
			HttpClient client;
			HttpPost post;
			HttpResponse response;
			try {

				Uri uri = Uri.parse(args[0]);
				InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
				StringBuilder builder = new StringBuilder();

				// Read the image in chunks and encode each one as text (only the bytes read)
				byte[] bytes = new byte[216];
				int count;
				// Each read fills up to 216 bytes. Only the first count bytes are encoded, so a
				// short last chunk does not resend stale bytes from the previous read.
				while ((count = inputStream.read(bytes)) != -1) {
					builder.append(EncodingUtils.encode(Arrays.copyOf(bytes, count)));
				}
				inputStream.close();

				String data = builder.toString();

				client = new DefaultHttpClient(AppUtils.getHttpParams());
				post = new HttpPost(AppSettings.getInstance().getBaseUrl() + "/api/Images.svc/uploadsingle");

				// The encoded image is sent as a plain-text body to the uploadsingle endpoint
				// under the configured base URL.
				post.addHeader("Content-Type", "text/plain");
				post.setEntity(new StringEntity(data));
				response = client.execute(post);

				System.out.println(response.getStatusLine());
				// The status line is only printed; the body is read whatever the status, and
				// onPostExecute judges it by length.
				responseBody = AppUtils.readStream(response.getEntity().getContent());
				System.out.println(responseBody);
			} catch (Exception e) {
				// Any failure, from opening the URI to reading the response, is reported later as
				// the disconnected message.
				uploadSucceeded = false;
			}
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(AppResources.LayoutIds.scavenger_post_status_activity, parent, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must run before the dialog's content is set, so the title bar is removed
		// here, right after creation.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		editText = (EditText)view.findViewById(AppResources.IdRes.post_status_activity_edit_box);
		charCountView = (TextView)view.findViewById(AppResources.IdRes.post_status_activity_char_limit);
		twitterToggle = view.findViewById(AppResources.IdRes.post_status_activity_toggle_twitter);
		facebookToggle = view.findViewById(AppResources.IdRes.post_status_activity_toggle_facebook);
		
		// These five ids are the ones onClick dispatches; other clicks fall through to the base
		// class.
		setClickListeners(AppResources.IdRes.post_button, AppResources.IdRes.click_at, AppResources.IdRes.click_hash, AppResources.IdRes.post_status_activity_toggle_twitter, AppResources.IdRes.post_status_activity_toggle_facebook);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public final void afterTextChanged (Editable s) {
				final int len = s.length();
				// Changing the Editable inside afterTextChanged fires the watcher again. The
				// second pass sees exactly 140 characters and stops. A 150-character paste loses
				// its last 10 characters and the counter shows 0.
				if (len > 140)
					s.replace(140, len , "");
				updateCharCount();
			}
		});
		
		// The upload starts before the text is prefilled; its reply is appended later, after any
		// reply handle or message.
		if (BundleUtils.getValueOrDefault("fromcamera", false, getArguments())) {
			AppUtils.executeTask(new UploadTask(), new String[] {BundleUtils.getValue("url", getArguments())});
		}

		// Replies
		String isReply = BundleUtils.getValueOrDefault("include_at_reply",null, getArguments());
		if ( isReply != null ) {
			appendText("@"  + isReply);
		}

		// Prefill order is reply handle, then message, then artist handle, each separated by
		// appendText's spacing rule.
		String message = BundleUtils.getValueOrDefault("message", "", getArguments());
		if ( message != null ) {
			appendText(message);
		}

		boolean fromArtist = BundleUtils.getValueOrDefault("fromArtist", false, getArguments());
		if ( fromArtist ) {
			appendText(BundleUtils.getValueOrDefault("handle", "", getArguments()));
		}

		linkUrl = BundleUtils.getValueOrDefault("link_url", "", getArguments());
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();

		if (id == AppResources.IdRes.post_button) {
			onClickSend();
		}
		else if (id == AppResources.IdRes.click_at) {
			onClickAt();
		}
		else if (id == AppResources.IdRes.click_hash) {
			onClickHash();
		}
		else if (id == AppResources.IdRes.post_status_activity_toggle_twitter) {
			onClickToggleTwitter();
		}
		else if (id == AppResources.IdRes.post_status_activity_toggle_facebook) {
			onClickToggleFacebook();
		}
		else {
			super.onClick(view);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Toggle flags are reset from login state on every resume, so toggle changes made before a
		// pause are replaced.
		twitterOn = AppSettings.getLoginState().isTwitterLoggedIn();
		facebookOn = AppSettings.getLoginState().isFacebookLoggedIn();

		updateToggleBackgrounds();
		updateCharCount();

		// Do this after - it overrides anything else
		if ( BundleUtils.getValueOrDefault("is_facebook", false, getArguments()) ) {
			// is_facebook is tested first, so it wins over is_twitter and is_both if several flags
			// are set.
			facebookOn = true;
			twitterOn = false;
			updateToggleBackgrounds();
		} else if ( BundleUtils.getValueOrDefault("is_twitter", false, getArguments()) ) {
			facebookOn = false;
			twitterOn = true;
			updateToggleBackgrounds();
		} else if ( BundleUtils.getValueOrDefault("is_both", false, getArguments()) ) {
			facebookOn = true;
			twitterOn = true;
			updateToggleBackgrounds();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void updateCharCount() {
		// Shows remaining characters, for example 115 for a 25-character post. The watcher keeps
		// length at most 140, so this stays non-negative.
		charCountView.setText("" + (140 - editText.getText().length()));
	}

}
