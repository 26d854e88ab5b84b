/*
 * Builds the account settings screen, where one click handler routes each button or toggle by view
 * id to its action: feedback mail, data refresh and reset, map reset, social logins, sharing
 * toggles, the staff map code, push tags, schedule sync and temperature units. onCreateView makes
 * sure a headless FacebookFragment exists, onViewCreated registers the listeners and a hidden
 * long-press gesture, and onResume looks up the buttons and toggles, handles the AUTO_LOGIN_TYPE
 * argument and syncs what is shown. Most view fields are assigned only in onResume, so
 * refreshToggles and the login-button updaters rely on it having run. The static facebookEmail is
 * filled asynchronously by fetchFacebookEmail and read by the long-press gesture.
 */
package com.bridania.master.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.LineupLoader;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.EmployeeAuth;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.proximity.ProximityConfig;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppInfo;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassLoaderUtils;
import com.bridania.master.util.DataLoader;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Click handling is centralised here: every registered id is checked in onClick, and ids it does
 * not recognise fall through to BaseFragment's onClick.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	private final static String logTag = SettingsFragment.class.getSimpleName();
	public static final List<String> readPermissions = Arrays.asList("public_profile", "email", "user_friends");
	public static final List<String> publishPermissions = Arrays.asList("publish_actions");

	/**
	 * Headless fragment that runs the Facebook login; onCreateView reuses an instance found by its
	 * tag before adding a new one.
	 */
	FacebookFragment facebookFragment;
    /**
     * Copied from the fragment arguments on each resume; 0, 1, 2 and 3 select finish or auto-login
     * behaviour in onResume, and the default -1 does nothing.
     */
    private int autoLoginType;

	/**
	 * Host callback resolved in onAttach; onClick and the reset dialog call it without a null
	 * check, so the host has to provide one.
	 */
	SettingsListener listener;
	private boolean hasStarted = false;
	
	private View locationShareView;
	private FestToggle locationShareToggle;
	private View scheduleShareView;
	private FestToggle scheduleShareToggle;
	private FestToggle parkingMapToggle;
	private View parkingMapView;
	
	private Button twitterButton;
	private Button facebookButton;
	
	private View facebookCustomView;
	/**
	 * Static, so every instance shares it; set by fetchFacebookEmail's success callback, cleared
	 * on Facebook logout in onClickFacebook, and read only by the logo long-press gesture.
	 */
	static String facebookEmail;
	/**
	 * Gesture state for the logo long press: the number of presses in the current window and the
	 * time that window started.
	 */
	int longClickCount = 0;
	long lastLongClickTime = 0;

    private View scheduleSyncingView;
    private FestButton scheduleSyncingButton;
    private View pushConfigView;
    private String appNotFoundText;

    private TwitterLoginButton twitterLoginButton;

    public interface SettingsListener {
        void onUserDataReset();
        void onEmergencyContact();
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fetched again on every attach, so a recreated host activity replaces the previous
		// listener.
		listener = getCallback(SettingsListener.class);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);
        
        FragmentManager fragmentManager = getFragmentManager();
		// Looking the fragment up by tag before creating one means a recreated view reuses the
		// existing instance instead of stacking a second headless fragment.
		facebookFragment = (FacebookFragment) fragmentManager.findFragmentByTag(FacebookFragment.TAG);
		if ( facebookFragment == null ) {
			facebookFragment = new FacebookFragment();
			fragmentManager.beginTransaction().add(facebookFragment, FacebookFragment.TAG).commit();
		}
		
        return v;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        // Each call registers a single id, so every one of these views routes its clicks to
        // onClick below.
        setClickListeners(new int[]{R.id.settings_new_bridania_logo});
        setClickListeners(new int[]{R.id.settings_new_send_feedback});
        setClickListeners(new int[]{R.id.settings_new_update_data});
        setClickListeners(new int[]{R.id.settings_new_reset_update_data});
        setClickListeners(new int[]{R.id.settings_new_reset_map_data});
        setClickListeners(new int[]{R.id.settings_new_twitter_login});
        setClickListeners(new int[]{R.id.settings_new_facebook_custom_login});
        setClickListeners(new int[]{R.id.settings_new_parking_map_toggle});
        setClickListeners(new int[]{R.id.settings_faq_emergency_contact});
        setClickListeners(new int[]{R.id.settings_push_button});
        setClickListeners(new int[]{R.id.settings_new_location_share_toggle});
        setClickListeners(new int[]{R.id.settings_new_schedule_share_toggle});
        setClickListeners(new int[]{R.id.settings_schedule_syncing_button});
        setClickListeners(new int[]{R.id.settings_tempature_button});

        scheduleSyncingView = view.findViewById(R.id.settings_schedule_syncing);
        scheduleSyncingButton = (FestButton) view.findViewById(R.id.settings_schedule_syncing_button);

        twitterLoginButton = (TwitterLoginButton) view.findViewById(R.id.login_button);
        // The success callback does nothing here; the login button is hidden, and it exists so
        // that onActivityResult can hand Twitter's auth result to its auth client.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }
        });
        twitterLoginButton.setVisibility(View.INVISIBLE);

        View logo = view.findViewById(R.id.settings_new_bridania_logo);
        logo.setLongClickable(true);
		
        // The long press gives no vibration, so the hidden gesture has no visible or tactile cue.
        logo.setHapticFeedbackEnabled(false);
		
		// Three long clicks within ten seconds open the developer screen for allowed accounts
		logo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only the first press of a window records the start time, so three presses must
				// fall within ten seconds of that first one. Example: presses at 0 s, 4 s and 9 s
				// reach a count of 3; presses at 0 s, 4 s and 11 s restart the window at the third
				// press with the count back at 1.
				if ( longClickCount <= 0 ) {
					lastLongClickTime = TimeUtils.getFestivalTimeMillis();
					longClickCount++;
				} else {
					if ( lastLongClickTime == 0 || TimeUtils.getFestivalTimeMillis() >= lastLongClickTime + (10 * 1000) ) {
						lastLongClickTime = TimeUtils.getFestivalTimeMillis();
						longClickCount = 1;
					} else {
						longClickCount++;
						
						if ( longClickCount >= 3 ) {
							
							// The developer screen opens only when the email has been fetched,
							// Facebook is logged in, the email contains one of the listed
							// substrings and it passes isCompanyEmail; if any check fails the
							// count is not reset, so further presses in the same window check
							// again.
							if ( facebookEmail != null ) {
								
								if ( LoginState.isFacebookLoggedIn() && (facebookEmail.contains("alex") || facebookEmail.contains("sam") || facebookEmail.contains("kim")) && isCompanyEmail(facebookEmail)) {
									
									longClickCount = 0;
									
									Intent intent = new Intent(getActivity(), DeveloperViewActivity.class);
									startActivity(intent);
								}
								
							}
							
						}
						
					}
				}
				
				// Returning true consumes the long press, so no normal click is delivered for it.
				return true;
			}
		});


	}
	
	/**
	 * Accepts only an address with exactly one '@', not in the first position, whose domain
	 * matches the fixed domain without regard to case. Example: "x@A@domain" fails because indexOf
	 * and lastIndexOf give different positions.
	 */
	private static boolean isCompanyEmail(String email) {
		int at = email.lastIndexOf('@');
		return at > 0 && email.indexOf('@') == at
				&& email.substring(at + 1).toLowerCase(Locale.US).equals("company.example");
	}

	/**
	 * Does nothing for a null profile; the lookup is asynchronous, so facebookEmail stays at its
	 * earlier value until onSuccess runs, and after an error it keeps that value.
	 */
	public static void fetchFacebookEmail(Profile profile) {
		if ( profile != null ) {
			FacebookUtil.fetchEmail(profile.getId(), new FacebookUtil.FacebookEmailCallback() {
				@Override
				public void onSuccess(String email) {
					facebookEmail = email;
				}

				@Override
				public void onError(Exception ex) {
					// The email stays unknown when the lookup fails
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are compared one after another in an if/else chain, so each click runs at most one
		// branch.
		int viewId = v.getId();

		if ( viewId == R.id.settings_new_send_feedback ) {
			AppInfo appInfo = AppInfo.collect();

			String appVersion = appInfo.versionName;
         	String appPackage = appInfo.packageName;
         	
         	String deviceId = AppSettings.getInstance().getDeviceId();

			final String divider = "--------------------\n";

			// The body starts with two blank lines so the user's text goes above the divider, with
			// the device and app details below it.
			String bodyText =
		         	"\n\n" +
                    divider +
		         	"Android Version: " + appInfo.osVersion +
		         	"\nDevice: " + appInfo.deviceModel +
		         	"\nDevice ID: " + deviceId +
		         	"\nApp: " + appPackage +
		         	"\nApp Version: " + appVersion;

			// Include the user id when user accounts are enabled
			if (AppSettings.getInstance().getBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {
				bodyText += "\nUserId: " + AppSettings.getInstance().getUserId();
			}

         	try {

	            // These strings are kept in fields and used only to build the subject line.
	            aboutText = getString(R.string.homescreen_about_the);
	            appNameText = getString(R.string.homescreen_android_app);

	             Intent i = new Intent(Intent.ACTION_SEND);

	             i.putExtra(Intent.EXTRA_EMAIL, new String[]{ AppSettings.getInstance().getString(R.string.GP_FEEDBACK_EMAIL) });
	             i.putExtra(Intent.EXTRA_SUBJECT, aboutText + " " + AppSettings.getInstance().getString(R.string.GP_FESTIVAL_NAME) + " " + appNameText);
		         i.putExtra(Intent.EXTRA_TEXT, bodyText);
		         i.setType("plain/text");

		         // Look for the GMail package
		     	List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(i, 0);
		          
		         ResolveInfo resolveInfo = null;

		         // The loop does not stop at the first match, so when several activities match,
		         // the last one in the list is used.
		         for (ResolveInfo info : resolveInfoList) {
		             if (info.activityInfo.packageName.endsWith(".gm") ||
		                 info.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
		                 resolveInfo = info;
		             }
		         }

		         // If we find the gmail client, let's explicitly tell the intent to use the gmail intent activity
		         if (resolveInfo != null) {
		             // Setting the class name makes the intent explicit and skips the app chooser;
		             // with no match the implicit intent is started as is.
		             i.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		         }

		         startActivity(i);
         	} catch (Exception e) {

            	// Any exception in the block ends up here, including the one thrown when no
            	// activity can handle the intent, and a long toast is shown.
            	appNotFoundText = getString(R.string.toast_app_not_found);

            	Toast.makeText(getActivity(), appNotFoundText, Toast.LENGTH_LONG).show();

			}

		} else if ( viewId == R.id.settings_new_update_data ) {
            Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_setting),
                    getResources().getString(R.string.analytics_action_click),
                    getResources().getString(R.string.analytics_label_update_application_data));

            // The stored data version is reset before the DataLoader is created with its callback;
            // the progress dialog cannot be cancelled and closes only in onComplete, after
            // ModelManager's cache has been cleared.
            AppSettings.getInstance().resetDataVersion();
			
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setTitle( getString(R.string.settings_updating_data) );
			dialog.setMessage( getString(R.string.settings_getting_data) );
			dialog.setCancelable(false);
			dialog.show();
			
			new DataLoader(new DataLoader.DataLoaderCallback() {
				@Override
				public void onComplete() {
					ModelManager.clearCache();

					dialog.dismiss();
				}
			});
			
		} else if ( viewId == R.id.settings_new_reset_update_data ) {
			// Confirmation dialog for wiping user data; No only cancels, and nothing is cleared
			// unless the positive button is pressed.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
	        
	        // Setting Dialog Title
	        alertDialog.setTitle( getString(R.string.settings_reset_user_data) );
	 
	        // Setting Dialog Message
	        alertDialog.setMessage(getString(R.string.settings_reset_data_message));
	 
	        alertDialog.setNegativeButton( getString(R.string.general_no),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                });
	        
	        alertDialog.setPositiveButton( getString(R.string.settings_delete_user_data_confirm),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
                            Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_setting),
                                    getResources().getString(R.string.analytics_action_click),
                                    getResources().getString(R.string.analytics_label_reset_application_data));

                            // Facebook logout comes first, and the login button and toggles are
                            // refreshed right away so the screen stops showing a linked account.
                            if ( LoginState.isFacebookLoggedIn() ) {
                                FacebookFragment.logout();

								updateFacebookLoginButton();
								refreshToggles();
							}

                            if ( LoginState.isTwitterLoggedIn() ) {
                                LoginState.logOutTwitter();
                            }

                            // After the social logouts, the data version, model cache and app
                            // database are cleared, the proximity database is cleared only when
                            // that framework is enabled, then map data is reset and the host is
                            // told through onUserDataReset.
                            AppSettings.getInstance().resetDataVersion();
	                        ModelManager.clearCache();
	                        
	                        DatabaseManager.getAppDatabase().clear();

                            if (AppSettings.getInstance().getBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
                                DatabaseManager.getProximityDatabase().clear();
                            }

                            MapConfiguration.resetMapData(getActivity());

                            listener.onUserDataReset();
	                    }
	                });

			// Showing Alert Message
			alertDialog.create().show();

		} else if ( viewId == R.id.settings_new_reset_map_data ) {
			// Same confirm-then-act pattern as the user data reset, but the positive button only
			// logs the event and resets map data.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
	        
	        // Setting Dialog Title
	        alertDialog.setTitle( getString(R.string.settings_reset_map) );
	 
	        // Setting Dialog Message
	        alertDialog.setMessage(getString(R.string.settings_delete_map_data_check));
	 
	        alertDialog.setNegativeButton( getString(R.string.general_no),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                });
	        
	        alertDialog.setPositiveButton( getString(R.string.settings_delete_map_data_confirm),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
                            Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_setting),
                                    getResources().getString(R.string.analytics_action_click),
                                    getResources().getString(R.string.analytics_label_reset_map));

                            MapConfiguration.resetMapData(getActivity());
	                    }
	                });

			// Showing Alert Message
			alertDialog.create().show();
		} else if ( viewId == R.id.settings_new_twitter_login ) {
            onTwitterLoginClick();
		} else if ( viewId == R.id.settings_new_facebook_custom_login ) {
			onClickFacebook();
		} else if ( viewId == R.id.settings_new_parking_map_toggle ) {
			// The expected code is read before the dialog opens, and the final locals are captured
			// by the positive-button listener.
			final EmployeeAuth employeeAuth = AppSettings.getMapPreferences();
			final String expectedCode = employeeAuth.getEmployeeCode();
			
			// Once a correct code has cleared the requirement, later clicks toggle the staff map
			// directly, with no prompt.
			if (!employeeAuth.isCodeRequired()) {
				employeeAuth.toggleEmployeeMap();
				refreshToggles();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsFragment.this.getActivity());
				
				// Setup Dialog Title
				alertDialog.setTitle(getString(R.string.settings_enter_code));
				
				// Setup Dialog Message
				alertDialog.setMessage(getString(R.string.settings_vendors_only));
				
				// Create Input
				final EditText codeInput = new EditText(getActivity());
				codeInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				alertDialog.setView(codeInput);
				
				// Setup Buttons
				alertDialog.setPositiveButton(getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						final String enteredCode = codeInput.getText().toString();
						
						// The comparison ignores case. A wrong code closes the dialog without a
						// message and leaves both the map setting and the code requirement
						// unchanged.
						if (enteredCode.equalsIgnoreCase(expectedCode)) {
							employeeAuth.toggleEmployeeMap();
							// Clearing the requirement is what lets later toggles skip this
							// prompt.
							employeeAuth.setCodeRequired(false);
							
							refreshToggles();
							
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsFragment.this.getActivity());
							
							// Setup Dialog Title
							alertDialog.setTitle(R.string.settings_authorized);
							
							// Setup Dialog Message
							alertDialog.setMessage(R.string.settings_staff_map_enabled);
							
							// Setup Button
							alertDialog.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							});
							
							// Show the Alert
							alertDialog.show();
						}
						
						dialog.dismiss();
					}
				});
				
				alertDialog.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				alertDialog.show();
			}
		} else if ( viewId == R.id.settings_faq_emergency_contact) {

            // Handled entirely by the host through the SettingsListener.
            listener.onEmergencyContact();

		} else if ( viewId == R.id.settings_push_button ) {

            // The target activity class is loaded at run time from the name in a string resource,
            // and the on_site_mode extra passes along the current ProximityConfig.isOnSite value.
            Intent tagListActivityIntent = new Intent(getActivity(), ClassLoaderUtils.loadClassByName(getActivity(),
                            getActivity().getString(R.string.launch_push_tag_selection_activity)));
            tagListActivityIntent.putExtra("on_site_mode", ProximityConfig.isOnSite());

            startActivity(tagListActivityIntent);

		} else if (viewId == R.id.settings_new_location_share_toggle) {

			// Both sharing toggles require a Facebook login; without one, the click starts the
			// Facebook login and sharing stays unchanged until the user toggles again.
			if (LoginState.isFacebookLoggedIn()) {
				enableLocationSharing();
			} else {
				onClickFacebook();
			}
		} else if ( viewId == R.id.settings_new_schedule_share_toggle ) {

			if (LoginState.isFacebookLoggedIn()) {
				ScheduleSharing.ensureLoaded();
                ScheduleSharing.ensureLoaded();
                // Flips the stored schedule sharing flag, then refreshToggles redraws the toggle
                // from that stored value.
                ScheduleSharing.setSharingEnabled(!ScheduleSharing.isSharingEnabled());
				refreshToggles();
			} else {
				onClickFacebook();
			}
		} else if ( viewId == R.id.settings_new_bridania_logo ) {

            // Opens the in-app web view, passing its title and page address as intent extras.
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title_string", "COMPANY");
            intent.putExtra("webview_url", "http://company.example/home");
				
			startActivity(intent);
		} else if (viewId == R.id.settings_schedule_syncing_button) {

            // Logging out clears the flag, user and token locally, with no call to LineupLoader.
            // Logging in goes through LineupLoader.login, and only result code 0 updates the
            // button text; any other code leaves it showing the login label.
            if (AppSettings.getInstance().isScheduleSyncLoggedIn()) {
                // logout
                AppSettings.getInstance().setScheduleSyncLoggedIn(false);
                AppSettings.getInstance().setScheduleSyncUser("");
                AppSettings.getInstance().setScheduleSyncToken("");

                updateSyncButtonText();

            } else {
                // login
                LineupLoader.login(getActivity(), new LineupLoader.LineupLoaderCallback() {

                    @Override
                    public void onResult(int code) {
                        if (code == 0) {
                            updateSyncButtonText();
                        }
                    }
                });
            }

        } else if (viewId == R.id.settings_tempature_button) {

            // shows a prompt and set the tempature

            boolean isCelsiusEnabled = AppSettings.getInstance().isCelsiusEnabled();
            // Item index 0 is Fahrenheit and 1 is Celsius; the dialog preselects the index that
            // matches the current setting.
            final CharSequence[] items = {getResources().getString(R.string.weather_farenheit), getResources().getString(R.string.weather_celsius)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.weather_metric)
                    .setPositiveButton(R.string.general_ok, null)
                    .setCancelable(true)
                    .setSingleChoiceItems(items, isCelsiusEnabled?1:0,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The choice is saved as soon as an item is tapped; the OK
                                    // button has a null listener and only closes the dialog, so
                                    // cancelling after a tap keeps the new unit.
                                    if(which == 0) {
                                        AppSettings.getInstance().setCelsiusEnabled(false);
                                    } else {
                                        AppSettings.getInstance().setCelsiusEnabled(true);
                                    }
                                }
                            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {

            // Ids not handled above are passed to the base fragment.
            super.onClick(v);

        }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Views are looked up again on every resume, and the update methods below use these
		// fields.
		twitterButton = (Button) getView().findViewById(R.id.settings_new_twitter_login);
		facebookButton = (Button) getView().findViewById(R.id.settings_new_facebook_custom_login);
		facebookCustomView = getView().findViewById(R.id.settings_new_facebook_custom);

		updateFacebookCustomVisibility();
		updateFacebookLoginButton();
		updateTwitterLoginButton();

		autoLoginType = BundleUtils.getValueOrDefault("AUTO_LOGIN_TYPE", -1, getArguments());

		// Finishes the host when the requested login is already settled: 1 or 2 when that service
		// is already logged in, 3 when Facebook is not logged in, or 0. finish does not return
		// early, so the rest of the method still runs.
		if ( (autoLoginType == 1 && LoginState.isFacebookLoggedIn()) || (autoLoginType == 2 && LoginState.isTwitterLoggedIn()) || (autoLoginType == 3 && LoginState.isFacebookLoggedIn() == false) || autoLoginType == 0 ) {
			getActivity().finish();
		}

		setTitle(getString(R.string.settings_account_settings));
		
		// Start the requested login once, then clear the request
		if (autoLoginType == 1 || autoLoginType == 3) {
			// The argument is rewritten to 0 before the login starts, so when the fragment resumes
			// after the login flow the 0 case finishes the activity. Example: launched with 2
			// while logged out of Twitter, the argument becomes 0 and Twitter login starts; on the
			// next resume the activity finishes.
			getArguments().putInt("AUTO_LOGIN_TYPE", 0);
			onClickFacebook();
		} else if (autoLoginType == 2) {
			getArguments().putInt("AUTO_LOGIN_TYPE", 0);
			onTwitterLoginClick();
		}
		
		locationShareView = getView().findViewById(R.id.settings_new_location_share);
		locationShareView.setVisibility(LocationSharing.isAvailable() ? View.VISIBLE : View.GONE);
		
		locationShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_location_share_toggle);
		
		scheduleShareView = getView().findViewById(R.id.settings_new_schedule_share);
        // Schedule sharing is loaded before isAvailable is asked, and the same happens in
        // refreshToggles and the toggle handler.
        ScheduleSharing.ensureLoaded();
        scheduleShareView.setVisibility(ScheduleSharing.isAvailable() ? View.VISIBLE : View.GONE);
		
		scheduleShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_schedule_share_toggle);

		parkingMapView = getView().findViewById(R.id.settings_new_parking_map);
		parkingMapView.setVisibility(AppSettings.getInstance().getBoolean(R.bool.MP_MAP_EMPLOYEE_ENABLED) ? View.VISIBLE : View.GONE);
		
		parkingMapToggle = (FestToggle) getView().findViewById(R.id.settings_new_parking_map_toggle);

        // The syncing row was looked up in onViewCreated and is shown only when the schedule
        // provider is NOVA.
        if (scheduleSyncingView != null) {
            if (AppSettings.getInstance().getScheduleProvider() == AppSettings.ProviderType.NOVA) {
                scheduleSyncingView.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncingView.setVisibility(View.GONE);
            }
        }

        pushConfigView = getView().findViewById(R.id.settings_configure_push);
        pushConfigView.setVisibility(AppSettings.getInstance().getBoolean(R.bool.AP_PUSH_TAGS_ENABLED) ? View.VISIBLE : View.GONE);
		
		// Without a Facebook login both sharing flags are forced off, matching the rule that the
		// sharing toggles need Facebook.
		if (!LoginState.isFacebookLoggedIn()) {
			LocationSharing.setSharingEnabled(false);
            ScheduleSharing.ensureLoaded();
            ScheduleSharing.setSharingEnabled(false);
		}
		
		// Redraws the toggles only after the stored flags have been adjusted above, so they show
		// the final state.
		refreshToggles();

        updateSyncButtonText();
	}
	
	/**
	 * Shows the stored state of location sharing, schedule sharing and the staff map; the toggle
	 * fields come from onResume, so this must not run before the first resume.
	 */
	void refreshToggles() {
		locationShareToggle.setChecked(LocationSharing.isSharingEnabled());
        ScheduleSharing.ensureLoaded();
        scheduleShareToggle.setChecked(ScheduleSharing.isSharingEnabled());
		parkingMapToggle.setChecked(AppSettings.getMapPreferences().isEmployeeMapEnabled());
	}

    /**
     * Updates connect button, to a 'log in/log out' message depending if
     * the user is logged in with the third service.
     * */
	public void updateSyncButtonText() {
        // The button was looked up in onViewCreated; this method is public, so it checks for null
        // before use.
        if (scheduleSyncingButton != null) {
            String logInText = getString(R.string.general_log_in);
            String logOutText = getString(R.string.general_log_out);

            if (AppSettings.getInstance().isScheduleSyncLoggedIn()) {
                scheduleSyncingButton.setText(logOutText);
            } else {
                scheduleSyncingButton.setText(logInText);
            }
        }
    }
	
	private void enableLocationSharing() {
        // With permission already granted, location sharing is flipped and the toggles redrawn;
        // otherwise fine location is requested with request code 123, and
        // onRequestPermissionsResult calls back here once it is granted.
        if (PermissionUtils.hasLocationPermission(getActivity()) == true) {
            LocationSharing.toggleSharing();
            refreshToggles();
        } else {
            if (!PermissionUtils.hasLocationPermission(getActivity())) {

                // Request the permission for fine location
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);

            }
        }
	}

    // Twitter helper methods
    private String twitterDialogTitle;
    private String  twitterDialogMessage;
    private String twitterPositiveText;
    private String twitterNegativeText;
    private String aboutText;
    private String appNameText;

    /**
     * A missing network only shows a message. When Twitter is logged in, a confirmation dialog
     * runs TwitterFragment.postUserData and refreshes the button; otherwise login is started
     * through the fragment tagged "twitter_fragment".
     */
    private void onTwitterLoginClick() {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showNetworkUnavailableMessage(getActivity());
        } else {

            TwitterFragment twitterFragment = (TwitterFragment) getFragmentManager().findFragmentByTag("twitter_fragment");

            if (LoginState.isTwitterLoggedIn()) {
                Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_disable),
                        getResources().getString(R.string.analytics_label_twitter));

                twitterDialogTitle = getString(R.string.activity_social_twitter_refresh_title);
                twitterDialogMessage = getString(R.string.social_twitter_logout);
                twitterPositiveText = getString(R.string.social_yes);
                twitterNegativeText = getString(R.string.social_no);

                new AlertDialog.Builder(getActivity())
                        .setTitle(twitterDialogTitle)
                        .setMessage(twitterDialogMessage)
                        .setNegativeButton(twitterNegativeText, null)
                        .setPositiveButton(twitterPositiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TwitterFragment.postUserData();
                                updateTwitterLoginButton();
                            }
                        }).show();
            } else {
                Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_enable),
                        getResources().getString(R.string.analytics_label_twitter));
                // On success the button label is refreshed from the login state; a failed login
                // changes nothing on screen.
                twitterFragment.login(new TwitterFragment.TwitterLoginCallback() {
                    @Override
                    public void onSuccess() {
                        updateTwitterLoginButton();
                    }

                    @Override
                    public void onFailure() {}
                });
            }
        }
    }

	public void onClickFacebook() {
        String action;
        // The analytics action is chosen from the login state before anything changes, so it
        // records enable for a login attempt and disable for a logout.
        if (LoginState.isFacebookLoggedIn()) {
			action = getResources().getString(R.string.analytics_action_disable);
		} else {
			action = getResources().getString(R.string.analytics_action_enable);
		}

        Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_setting),
                action, getResources().getString(R.string.analytics_label_facebook));

		// Whether to log in or out depends on the current access token; logging out also clears
		// the shared facebookEmail so the developer gesture stops matching.
		if (AccessToken.getCurrentAccessToken() == null) {
			facebookFragment.login();
		} else {
			facebookEmail = null;
			FacebookFragment.logout();

			updateFacebookLoginButton();
		}
	}
	
	/**
	 * The custom Facebook row is shown only when the custom post URL is non-null and non-empty and
	 * its feature flag is on; otherwise it is hidden.
	 */
	private void updateFacebookCustomVisibility() {
		final String customPostUrl =  AppSettings.getInstance().getFacebookCustomPostUrl();

        if (customPostUrl == null || customPostUrl.isEmpty()) {
            facebookCustomView.setVisibility(View.GONE);
        } else {
            if (AppSettings.getInstance().getBoolean(R.bool.SP_FACEBOOK_CUSTOM_BTN_ENABLED)) {
                facebookCustomView.setVisibility(View.VISIBLE);
            } else {
                facebookCustomView.setVisibility(View.GONE);
            }
        }
	}

    /**
     * Updates facebook login button, to a 'log in/log out' message depending if
     * the user is logged in with facebook.
     */
	void updateFacebookLoginButton() {

        // Update Custom Facebook Visibility
        updateFacebookCustomVisibility();

        String logInText = getString(R.string.settings_log_in_btn);
        String logOutText = getString(R.string.settings_log_out_btn);

        // When logged out, the stored Facebook user and linked flag are also cleared, so this
        // method keeps the stored values in line with the login state as well as updating the
        // label.
        if (LoginState.isFacebookLoggedIn()) {
            facebookButton.setText(logOutText);
        } else {
            facebookButton.setText(logInText);

            AppSettings.getInstance().setFacebookUser(null);
            AppSettings.getInstance().setFacebookLinked(false);
            AppSettings.getInstance().setFacebookUser(null);
        }

        updateFacebookCustomVisibility();
    }

    /**
     * Updates twitter login button, to a 'log in/log out' message depending if
     * the user is logged in with twitter.
     */
    private void updateTwitterLoginButton() {

        // It is also called from login callbacks that can arrive after the fragment is detached;
        // getString needs an attached fragment, so nothing is done then.
        if (getActivity() != null) {
            String logInText = getString(R.string.settings_log_in_btn);
            String logOutText = getString(R.string.settings_log_out_btn);

            if (LoginState.isTwitterLoggedIn()) {
                twitterButton.setText(logOutText);
            } else {
                twitterButton.setText(logInText);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying Twitter's auth request code are passed to the hidden login
        // button's auth client, which completes the Twitter login.
        if (requestCode == TwitterAuthConfig.getRequestCode()) {
            twitterLoginButton.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the request code used by enableLocationSharing. The result arrays are empty
            // when the request is cancelled, which goes to the denied branch. A grant runs
            // enableLocationSharing again, and with permission now present it flips sharing.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableLocationSharing();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                // Request codes other than 123 are left to the base fragment.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
