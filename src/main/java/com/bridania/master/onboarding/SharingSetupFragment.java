/*
 * Drives the sharing step of onboarding. refreshViews rebuilds every control from stored login and
 * sharing state, and runs on view creation, on resume, when the page becomes visible, and after
 * each logout or sharing change. While logged in to Facebook, refreshViews requests the friends
 * model with this fragment as Resolver. load then builds sorted entries for friends with a
 * location or schedule on record, and store binds them to the horizontal list. Location sharing is
 * toggled only once fine-location permission is held, which may come later through
 * onRequestPermissionsResult.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Onboarding page for Facebook login and schedule and location sharing. It is also the
 * CachedModel.Resolver for the "facebookFriends" model that fills the horizontal friends list.
 */
public class SharingSetupFragment extends BaseFragment implements CachedModel.Resolver {

    /**
     * One friend in the list. shared is true only when location sharing is available and the
     * friend has a location on record. mutualCount counts the friend's scheduled events that also
     * appear in the local event table, or is -1 when no schedule was read.
     */
    public final class FriendEntry {

        public FacebookFriend friend;
        public boolean        shared;
        public int            mutualCount;

        public FriendEntry(FacebookFriend friend, boolean shared, int count) {
            this.friend = friend;
            this.shared = shared;
            this.mutualCount = count;
        }
    }

    /**
     * Starts with an empty list, so a logged-out load still yields a model with no entries.
     */
    public static final class FriendsModel implements CachedModel {

        List<FriendEntry> friends = new ArrayList<>();
    }

    /**
     * Found on the host in onAttach. onContinue is called after the continue button has sent its
     * analytics events.
     */
    public interface Listener {
        public void onContinue();
    }

    private Listener listener;

    private RecyclerView     friendsList;
    private View             emptyView;
    private FestToggle       facebookToggle;
    private TextView         scheduleText;
    private TextView         locationText;
    private FestToggle       scheduleToggle;
    private FestToggle       locationToggle;
    private View             scheduleHolder;
    private View             locationHolder;

    /**
     * Headless login fragment kept under FacebookFragment.TAG. The social page looks up the same
     * tag, so both pages reuse one instance.
     */
    private FacebookFragment facebookFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(Listener.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_sharing_setup_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        friendsList = (RecyclerView)view.findViewById(AppResources.IdRes.onboarding_share_friends_list);
        friendsList.setLayoutManager( layoutManager );
        friendsList.setHorizontalScrollBarEnabled(false);
        friendsList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        emptyView = view.findViewById(AppResources.IdRes.onboarding_share_friends_empty);

        facebookToggle = (FestToggle)view.findViewById(AppResources.IdRes.onboarding_share_fb_toggle);

        scheduleText = (TextView)view.findViewById(AppResources.IdRes.onboarding_share_schedule_toggle_text);
        locationText = (TextView)view.findViewById(AppResources.IdRes.onboarding_share_location_toggle_text);

        scheduleToggle = (FestToggle)view.findViewById(AppResources.IdRes.onboarding_share_schedule_toggle);
        locationToggle = (FestToggle)view.findViewById(AppResources.IdRes.onboarding_share_location_toggle);

        scheduleHolder = view.findViewById(AppResources.IdRes.onboarding_share_schedule_holder);
        locationHolder = view.findViewById(AppResources.IdRes.onboarding_share_location_holder);

        // An unavailable feature removes its whole row from the layout rather than just disabling
        // the toggle.
        scheduleHolder.setVisibility(ScheduleSharing.isAvailable() ? View.VISIBLE : View.GONE);
        locationHolder.setVisibility(LocationSharing.isAvailable() ? View.VISIBLE : View.GONE);

        FragmentManager fm = getFragmentManager();

        // Reuses a FacebookFragment already added under the tag in this manager, so moving between
        // pages or recreating the view does not add a second one.
        facebookFragment = (FacebookFragment) fm.findFragmentByTag(FacebookFragment.TAG);

        if (facebookFragment == null) {

            facebookFragment = new FacebookFragment();

            fm.beginTransaction().add(facebookFragment, FacebookFragment.TAG).commit();
        }

        setClickListeners(new int[]{
            AppResources.IdRes.onboarding_share_setup_continue_btn,
            AppResources.IdRes.onboarding_share_fb_toggle,
            AppResources.IdRes.onboarding_share_location_toggle,
            AppResources.IdRes.onboarding_share_schedule_toggle
        });

        refreshViews();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == AppResources.IdRes.onboarding_share_fb_toggle) {

            // No current access token means logged out, so start login and leave the views for a
            // later refresh. With a token, log out and refresh at once so the sharing toggles
            // become disabled.
            if (AccessToken.getCurrentAccessToken() == null) {
                facebookFragment.login();
            } else {
                FacebookFragment.logout();
                refreshViews();
            }
        } else if (i == AppResources.IdRes.onboarding_share_schedule_toggle) {
            // Flips the stored schedule-sharing flag, not the view. refreshViews then sets the
            // toggle from the store.
            ScheduleSharing.setSharingEnabled(!ScheduleSharing.isSharingEnabled());
            refreshViews();
        } else if (i == AppResources.IdRes.onboarding_share_location_toggle) {
            // If fine-location permission is held, flip now. If not, request it with code 123; the
            // flip then happens in onRequestPermissionsResult on a grant.
            if( PermissionUtils.hasLocationPermission(getActivity())  ){
                toggleLocationSharing();

            } else if(!PermissionUtils.hasLocationPermission(getActivity())){
                requestPermissions( new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  }, 123);
            }

        } else if (i == AppResources.IdRes.onboarding_share_setup_continue_btn) {
            // Three events, one per toggle, all under the share-schedule category and told apart
            // by label. Each is on or off from that toggle's checked state.
            if(facebookToggle.checked) {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_share_schedule), getString(AppResources.StringRes.analytics_action_on), getString(AppResources.StringRes.analytics_label_facebook));
            } else {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_share_schedule), getString(AppResources.StringRes.analytics_action_off), getString(AppResources.StringRes.analytics_label_facebook));
            }

            if(scheduleToggle.checked) {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_share_schedule), getString(AppResources.StringRes.analytics_action_on), getString(AppResources.StringRes.analytics_label_share_schedule_with_friends));
            } else {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_share_schedule), getString(AppResources.StringRes.analytics_action_off), getString(AppResources.StringRes.analytics_label_share_schedule_with_friends));
            }

            if(locationToggle.checked) {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_share_schedule), getString(AppResources.StringRes.analytics_action_on), getString(AppResources.StringRes.analytics_label_share_location_with_friends));
            } else {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_share_schedule), getString(AppResources.StringRes.analytics_action_off), getString(AppResources.StringRes.analytics_label_share_location_with_friends));
            }

            listener.onContinue();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Inverts the stored flag and refreshes. It is reached only from paths where location
     * permission is held or was just granted.
     */
    private void toggleLocationSharing(){
        LocationSharing.setSharingEnabled(!LocationSharing.isSharingEnabled());

        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /**
     * Sharing toggles are enabled only while logged in to Facebook. Their checked state comes from
     * the sharing stores regardless, so a stored on can show in a disabled toggle.
     */
    private void refreshViews() {

        // Called before every LoginState read in this class, here and again before the second
        // login check below.
        AppSettings.refresh();

        boolean fbLoggedIn = LoginState.isFacebookLoggedIn();
        facebookToggle.setChecked(fbLoggedIn);

        scheduleToggle.setEnabled(fbLoggedIn);
        locationToggle.setEnabled(fbLoggedIn);

        ScheduleSharing.ensureLoaded();

        scheduleToggle.setChecked(ScheduleSharing.isSharingEnabled());
        locationToggle.setChecked(LocationSharing.isSharingEnabled());

        // When logged out, the labels are drawn in the divider colour and in italic, matching the
        // disabled toggles.
        if (fbLoggedIn) {

            scheduleText.setTextColor(getResources().getColor(AppResources.ColorRes.onboarding_info_text_color));
            scheduleText.setTypeface(null, Typeface.NORMAL);

            locationText.setTextColor(getResources().getColor(AppResources.ColorRes.onboarding_info_text_color));
            locationText.setTypeface(null, Typeface.NORMAL);

        } else {

            scheduleText.setTextColor(getResources().getColor(AppResources.ColorRes.divider_bg));
            scheduleText.setTypeface(null, Typeface.ITALIC);

            locationText.setTextColor(getResources().getColor(AppResources.ColorRes.divider_bg));
            locationText.setTypeface(null, Typeface.ITALIC);
        }

        AppSettings.refresh();

        if (LoginState.isFacebookLoggedIn()) {
            // This fragment is passed as the Resolver, so the list is filled by resolve, load and
            // store below rather than here.
            ModelManager.getInstance().requestModel("facebookFriends", this);

            friendsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            friendsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading CachedModel
     * ----------------------------------------------------------------
     */

    @Override
    public final CachedModel load() {

        FriendsModel model = new FriendsModel();

        AppSettings.refresh();

        if (LoginState.isFacebookLoggedIn()) {

            // Sorted in place by name, lowercased with the US locale so the order does not depend
            // on the device language. For example, "alice" comes before "Bob", where a plain
            // compare would put "Bob" first.
            final List<FacebookFriend> friends = FacebookFriendsSource.getFriends();

            Collections.sort(friends, new Comparator<FacebookFriend>() {

                @Override
                public int compare(FacebookFriend lhs, FacebookFriend rhs){
                    String nameLHS = lhs.name.toLowerCase(Locale.US);
                    String nameRHS = rhs.name.toLowerCase(Locale.US);

                    return nameLHS.compareTo(nameRHS);
                }
            });

            // Local event ids, read once and used to count each friend's matching events.
            final List<Long> events = EventDao.getEventIds(DatabaseManager.getAppDatabase());

            for (FacebookFriend friend : friends) {

                // Stays false when location sharing is unavailable, even if a location is on
                // record.
                boolean hasLocation = LocationSharing.isAvailable() ? LocationSharing.getFriendLocation(friend.id) != null : false;

                // -1 means no schedule was read; 0 means a schedule with no matching events. For
                // example, schedule ids 5, 9 and 12, with 5 and 12 in the local table, give 2.
                int nrGoing = -1;

                ScheduleSharing.ensureLoaded();

                if (ScheduleSharing.isAvailable() && ScheduleSharing.getFriendSchedule(friend.id) != null) {
                    nrGoing = 0;

                    for (long eventId : ScheduleSharing.getFriendSchedule(friend.id).eventIds) {
                        if (events.contains(eventId)) {
                            nrGoing++;
                        }
                    }
                }

                // Friends with neither a location nor a schedule are left out. This test skips the
                // isAvailable checks, so a friend can still appear with shared false and
                // mutualCount -1.
                if (LocationSharing.getFriendLocation(friend.id) != null || ScheduleSharing.getFriendSchedule(friend.id) != null) {
                    FriendEntry entry = new FriendEntry(friend, hasLocation, nrGoing);

                    model.friends.add(entry);
                }
            }
        }

        return model;
    }

    @Override
    public final CachedModel resolve(CachedModel existingModel) {
        return (existingModel == null) ? load() : existingModel;
    }

    @Override
    public final void store(CachedModel model) {
        // The cast expects a FriendsModel, as load returns. This method also needs the list view
        // bound in onViewCreated.
        FriendsModel friendsModel = (FriendsModel)model;

        // Each store replaces the adapter, so the list shows only the latest entries.
        friendsList.setAdapter(new FriendsAdapter(getContext(), friendsModel.friends));
    }

    /**
     * Loading CachedModel
     * ---------------------------------------------------------------
     * END
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can report visibility before the view exists. refreshViews needs the bound
        // views, so it runs only once getView is non-null.
        if(isVisibleToUser && getView() != null) {
            refreshViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 123 is the location toggle's request. A grant performs the flip the click asked
        // for; anything else shows a toast and leaves sharing as it was.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationSharing();

                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:{
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            }
        }
    }
}
