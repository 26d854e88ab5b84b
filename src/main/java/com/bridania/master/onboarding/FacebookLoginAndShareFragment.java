/*
 * Shows the onboarding page for Facebook login and sharing, with toggles for login state, schedule
 * sharing and location sharing. The schedule and location rows appear only when that kind of
 * sharing is available. refreshToggles redraws all three toggles from LoginState and the sharing
 * settings after the view is built, on each resume and after each change. Clicking the schedule or
 * location toggle inverts the stored setting, not the view.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.view.FestToggle;

public class FacebookLoginAndShareFragment extends BaseFragment {

    private Listener listener;

    private FestToggle facebookToggle;
    private FestToggle scheduleToggle;
    private FestToggle locationToggle;

    private View scheduleHolder;
    private View locationHolder;

    public interface Listener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(Listener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_facebook_login_and_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookToggle = (FestToggle) view.findViewById(AppResources.IdRes.share_facebook_status_btn);
        scheduleToggle = (FestToggle) view.findViewById(AppResources.IdRes.share_schedule_status_btn);
        locationToggle = (FestToggle) view.findViewById(AppResources.IdRes.share_location_status_btn);

        scheduleHolder = view.findViewById(AppResources.IdRes.share_schedule_status_holder);
        locationHolder = view.findViewById(AppResources.IdRes.share_location_status_holder);

        // ScheduleSharing is loaded before its availability is read, as before each
        // ScheduleSharing query in this class.
        ScheduleSharing.ensureLoaded();
        // GONE also removes the row's space from the layout, unlike INVISIBLE.
        scheduleHolder.setVisibility(ScheduleSharing.isAvailable() ? View.VISIBLE : View.GONE);
        locationHolder.setVisibility(LocationSharing.isAvailable() ? View.VISIBLE : View.GONE);

        setClickListeners(new int[]{
                AppResources.IdRes.share_facebook_status_btn,
                AppResources.IdRes.share_schedule_status_btn,
                AppResources.IdRes.share_location_status_btn,
                AppResources.IdRes.share_save_btn
        });

        refreshToggles();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redrawing on resume makes the toggles match settings or a Facebook login changed while
        // the page was paused.
        refreshToggles();
    }

    @Override
    public void onClick(View v){
        int i = v.getId();

        if(i == AppResources.IdRes.share_facebook_status_btn) {
            // No action for the Facebook toggle
        }
        else if (i == AppResources.IdRes.share_schedule_status_btn) {
            ScheduleSharing.ensureLoaded();
            boolean isReminded = ScheduleSharing.isSharingEnabled();
            ScheduleSharing.ensureLoaded();
            // Writes the inverse of the stored value, e.g. enabled becomes disabled, then
            // refreshToggles redraws from the store so the view cannot drift from it.
            ScheduleSharing.setSharingEnabled(!isReminded);
            refreshToggles();
        }
        else if (i == AppResources.IdRes.share_location_status_btn){
            boolean isReminded = LocationSharing.isSharingEnabled();
            LocationSharing.setSharingEnabled(!isReminded);
            refreshToggles();
        }
        else if (i == AppResources.IdRes.share_save_btn){
            ScheduleSharing.ensureLoaded();
        }
        else{
            super.onClick(v);
        }
    }

    private void refreshToggles() {

        AppSettings.getInstance();
        boolean isLoggedIn = LoginState.isFacebookLoggedIn();

        facebookToggle.setChecked(isLoggedIn);
        // Only the schedule and location toggles are disabled while logged out; the Facebook
        // toggle just reflects the login state.
        scheduleToggle.setEnabled(isLoggedIn);
        locationToggle.setEnabled(isLoggedIn);

        ScheduleSharing.ensureLoaded();
        // Checked state comes from the stored flags regardless of login, so a logged-out user can
        // see a disabled but checked toggle.
        scheduleToggle.setChecked(ScheduleSharing.isSharingEnabled());
        locationToggle.setChecked(LocationSharing.isSharingEnabled());


    }

}
