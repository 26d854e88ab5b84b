/*
 * Runs the social login step of onboarding: two toggles show Facebook and Twitter login state, and
 * tapping one starts a login or, for Facebook, a logout. Facebook goes through a headless
 * FacebookFragment shared by tag with the sharing page. Twitter goes through a TwitterFragment
 * that is only looked up by tag. refreshToggles resyncs both toggles on view creation, resume,
 * becoming visible, and after Facebook logout or Twitter actions. Save records one analytics event
 * per toggle and then calls the host's onSave.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

public class SocialSetupFragment extends BaseFragment {

    private static final String TAG = SocialSetupFragment.class.getSimpleName();

    /**
     * Found on the host in onAttach. onSave is called after both analytics events are sent.
     */
    public interface Listener {

        void onSave();
    }

    private Listener listener;

    private FestToggle       facebookToggle;
    private FestToggle       twitterToggle;
    private FacebookFragment facebookFragment;
    private TwitterFragment  twitterFragment;

    public static SocialSetupFragment newInstance() {
        return new SocialSetupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = getCallback(Listener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_social_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        facebookToggle = (FestToggle)view.findViewById(AppResources.IdRes.social_facebook_status_btn);
        twitterToggle = (FestToggle)view.findViewById(AppResources.IdRes.social_twitter_status_btn);
        // Only looked up, never added here, and the Twitter login click uses it without a check.
        twitterFragment = (TwitterFragment) getFragmentManager().findFragmentByTag("twitter_fragment");

        setClickListeners(new int[] {
            AppResources.IdRes.social_facebook_status_btn,
            AppResources.IdRes.social_twitter_status_btn,
            AppResources.IdRes.social_save_btn
        });


        FragmentManager fm = getFragmentManager();

        // Reuses the FacebookFragment under the shared tag and adds one only if none exists yet.
        // commit schedules the add rather than running it at once.
        facebookFragment = (FacebookFragment) fm.findFragmentByTag(FacebookFragment.TAG);

        if (facebookFragment == null) {

            facebookFragment = new FacebookFragment();

            fm.beginTransaction().add(facebookFragment, FacebookFragment.TAG).commit();
        }

        refreshToggles();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Visibility can be reported before onViewCreated, while the toggles are still null. The
        // catch absorbs that case and only prints the stack trace.
        if(isVisibleToUser) {
            try {
                refreshToggles();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == AppResources.IdRes.social_facebook_status_btn) {
            // No access token starts login with no refresh here. With a token, log out and refresh
            // at once.
            if (AccessToken.getCurrentAccessToken() == null) {
                facebookFragment.login();
            }
            else {
                FacebookFragment.logout();
                refreshToggles();
            }

        } else if (i == AppResources.IdRes.social_twitter_status_btn) {
            AppSettings.refresh();
            // Tapping while logged in to Twitter does not log out: it calls
            // TwitterFragment.postUserData and refreshes.
            if (LoginState.isTwitterLoggedIn()) {
                TwitterFragment.postUserData();
                refreshToggles();
            } else {
                // The toggles refresh only on success; a failed login leaves them unchanged.
                twitterFragment.login(new TwitterFragment.TwitterLoginCallback() {

                    @Override public void onSuccess() {
                        refreshToggles();
                    }

                    @Override public void onFailure() {
                    }
                });
            }

        } else if (i == AppResources.IdRes.social_save_btn) {
            // Two events under the onboarding social category, one per network label, each on or
            // off from its toggle's checked state.
            if(facebookToggle.checked) {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_social), getString(AppResources.StringRes.analytics_action_on), getString(AppResources.StringRes.analytics_label_facebook));
            } else {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_social), getString(AppResources.StringRes.analytics_action_off), getString(AppResources.StringRes.analytics_label_facebook));
            }

            if(twitterToggle.checked) {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_social), getString(AppResources.StringRes.analytics_action_on), getString(AppResources.StringRes.analytics_label_twitter));
            } else {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_social), getString(AppResources.StringRes.analytics_action_off), getString(AppResources.StringRes.analytics_label_twitter));
            }

            listener.onSave();
            return;
        } else {
            super.onClick(v);
            return;
        }
    }

    /**
     * Calls AppSettings.refresh before each login read, then sets each toggle to match, so the
     * toggles show login status rather than a separate preference. Needs the toggles bound, so it
     * must follow onViewCreated.
     */
    public final void refreshToggles() {
        AppSettings.refresh();
        boolean facebookLoggedIn = LoginState.isFacebookLoggedIn();
        AppSettings.refresh();
        boolean twitterLoggedIn = LoginState.isTwitterLoggedIn();

        facebookToggle.setChecked(facebookLoggedIn);
        twitterToggle.setChecked(twitterLoggedIn);
    }
}
