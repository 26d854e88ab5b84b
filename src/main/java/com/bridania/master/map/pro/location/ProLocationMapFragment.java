/*
 * Shows the friends' location map as a tab, switching between a connect panel and the map
 * depending on the Facebook login state. When connected, setConnectState fetches the user's own
 * share, hands it to the LocationShareOverlay and reloads it; the caddy lists one row per category
 * with its profile picture. A header toggle turns the user's own location sharing on or off,
 * asking for fine-location permission first and retrying after it is granted. The own-location
 * category is shown or hidden to match the sharing state, both on the map and in the caddy.
 */
package com.bridania.master.map.pro.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseViewHelper;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.overlay.ProMapOverlayBase;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;
import com.facebook.Profile;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class ProLocationMapFragment extends SingleConfigProMapFragment {

    private static final String TAG = ProLocationMapFragment.class.getSimpleName();

    private FestToggle mFriendsOptionsToggle;
    /**
     * Last fetched own share, copied to the overlay in setConnectState's success callback.
     */
    LocationShare myShare;

    /**
     * Matched in onRequestPermissionsResult to resume the toggle after the permission dialog.
     */
    private static final int REQUEST_LOCATION = 123;

    public static ProLocationMapFragment newInstance() {
        return new ProLocationMapFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        rootCallbacks = getCallback(ProRootMapFragment.LocationTabFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_pro_location_share_activity_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The connect button on the not-logged-in panel is routed through onClick.
        setClickListeners(new int[]{R.id.my_schedule_fb_button});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded before the login check, which decides which panel is shown.
        AppSettings.refresh();
        if (LoginState.isFacebookLoggedIn()) {
            setConnectState(1);

            // setConnectState(1) has just made the connect panel invisible, so here shouldRefresh
            // depends only on the settings' refresh flag.
            if (shouldRefresh()){
                refresh();
            }
        } else {
            setConnectState(0);
        }
    }

    @Override
    protected final ProMapOverlayBase createOverlay() {
        // bindCaddyItem and setConnectState cast overlay to LocationShareOverlay, so this must
        // keep returning that type.
        return new LocationShareOverlay(getActivity(), mapConfiguration, map);
    }

    @Override
    protected final boolean showsFloorPicker() {
        return false;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), mapConfiguration, map);
    }

    @Override
    protected final LinearLayout createCaddyItem(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_pin_caddy_item, null);
    }

    @Override
    protected final void addCaddyHeader(LinearLayout viewContainer, LayoutInflater inflater) {
        // create the button from the layout
        LinearLayout button = (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_button, null);
        // The toggle's clicks go to this fragment's onClick.
        BaseViewHelper.setClickListeners(this, button, new int[]{R.id.my_schedule_friends_options_btn});

        // find the toggle, set its state, and add the button to the parent container
        mFriendsOptionsToggle = (FestToggle) button.findViewById(R.id.my_schedule_friends_options_btn);
        // refreshToggleState uses the field assigned just above; toggleLocationShare calls it too,
        // so it relies on this header having been built.
        refreshToggleState();
        viewContainer.addView(button);
    }

    private void refreshToggleState() {
        mFriendsOptionsToggle.setChecked(LocationSharing.isSharingEnabled());
    }

    @Override
    protected final boolean shouldRefresh() {
        // Example: when logged out, the connect panel is VISIBLE, so this returns false even if
        // the refresh flag is set.
        return getActivity().findViewById(R.id.map_pro_location_share_connect_holder).getVisibility() != View.VISIBLE && AppSettings.getInstance().needsRefresh();
    }

    @Override
    protected final void onRefreshComplete() {
        // Clearing the flag keeps shouldRefresh false until settings set it again.
        AppSettings.getInstance().clearRefreshFlag();
    }

    @Override
    protected final boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.my_schedule_fb_button) {
            onClickFacebook();
        } else if (id == R.id.my_schedule_friends_options_btn) {
            toggleLocationShare();
        } else {
            super.onClick(view);
        }
    }

    private void toggleLocationShare(){
        // Without the permission it asks for fine location, and onRequestPermissionsResult calls
        // this method again once the permission is granted.
        if (PermissionUtils.hasLocationPermission(getActivity())) {
            LocationSharing.toggleSharing();
            refreshToggleState();
            // Under the overlay's lock, as a reload may be building the overlay meanwhile.
            synchronized (overlay) {
                // The own category's map visibility follows the new sharing state.
                overlay.setCategoryVisible(getString(R.string.map_my_last_location), LocationSharing.isSharingEnabled());
                overlay.redraw();
                refreshCaddy();
            }
        }else if (!PermissionUtils.hasLocationPermission(getActivity())){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        }
    }

    /**
     * When not logged in, this opens settings; onResume checks the login state again on return.
     */
    public void onClickFacebook() {
        AppSettings.refresh();
        if (LoginState.isFacebookLoggedIn()) {
            setConnectState(1);
        } else {
            // if not logged in, send to settings page to connect
            startActivity(SettingsActivity.createIntent(getActivity()));
        }
    }

    /**
     * Only 0 (not connected) and 1 (connected) are passed. For 1, the own share is fetched and the
     * overlay is reloaded whatever the outcome.
     */
    private void setConnectState(int state) {
        switch (state) {
            case 1: // connected to facebook
                Profile profile = Profile.getCurrentProfile();
                if (null != profile){
                    LocationSharing.fetchMyShare(profile.getId(), new LocationSharing.Callback() {
                        @Override
                        public void onSuccess(LocationShare myShare) {
                            // The share is stored on the overlay before the reload because
                            // buildOverlays reads overlay.myShare to add the own picture and
                            // marker.
                            ProLocationMapFragment.this.myShare = myShare;
                            LocationShareOverlay overlay = (LocationShareOverlay) ProLocationMapFragment.this.overlay;
                            overlay.myShare = ProLocationMapFragment.this.myShare;

                            reloadOverlay();
                        }

                        @Override
                        public void onFailure() {
                            // On failure the overlay reloads without touching myShare, so any
                            // previously set share remains.
                            reloadOverlay();
                        }
                    });
                }else{
                    reloadOverlay();
                }
                // Applied right after the fetch is started, independently of the callback.
                overlay.setCategoryVisible(getString(R.string.map_my_last_location), LocationSharing.isSharingEnabled());
                overlay.redraw();
                break;
            default:
                break;
        }

        // State 0 shows the connect panel and hides the map; state 1 does the reverse.
        getView().findViewById(R.id.map_pro_location_share_connect_holder).setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
        getView().findViewById(R.id.map_fragment_holder).setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected final void bindCaddyItem(ProMapOverlayBase.PinViewHolder holder) {
        View itemView = holder.itemView;
        // The tag holds the category name, which the long-click listener reads back.
        itemView.setTag(holder.categoryName);

        TextView txt = (TextView) itemView.findViewById(R.id.pin_category_name);
        final ImageView img = (ImageView) itemView.findViewById(R.id.pin_profile_image);
        View coverImg = itemView.findViewById(R.id.pin_profile_image_cover);

        img.setBackgroundResource(R.drawable.list_view_default_ic);

        LocationShareOverlay overlay = (LocationShareOverlay) ProLocationMapFragment.this.overlay;
        String friendId = holder.categoryName;
        // Category names are the same keys buildOverlays put in friendBitmaps; a friend whose
        // picture failed to load has no entry, so the default background stays.
        Bitmap bitmap = overlay.friendBitmaps.get(friendId);
        if (null != bitmap) {
            img.setImageBitmap(bitmap);
        } else {
            img.setBackgroundResource(R.drawable.list_view_default_ic);
        }

        txt.setText(holder.categoryName);
        // Hidden categories get grey text and a visible cover over the picture.
        txt.setTextColor(overlay.isCategoryVisible(holder.categoryName) ? Color.WHITE : Color.LTGRAY);
        coverImg.setVisibility(overlay.isCategoryVisible(holder.categoryName) ? View.INVISIBLE : View.VISIBLE);

        // The own row is GONE while sharing is off, matching the setCategoryVisible calls
        // elsewhere.
        if (holder.categoryName.equalsIgnoreCase(getString(R.string.map_my_last_location))) {
            itemView.setVisibility(LocationSharing.isSharingEnabled() ? View.VISIBLE : View.GONE);
        }

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LocationShareOverlay overlay = (LocationShareOverlay) ProLocationMapFragment.this.overlay;

                String categoryId = (String) view.getTag();
                // Moves the camera to the category's first marker; every category built by
                // buildOverlays has at least one marker.
                LatLng ll = overlay.markersByCategory.get(categoryId).get(0).position;
                CameraUpdate update = CameraUpdateFactory.newLatLng(ll);
                map.moveCamera(update);
                return true;
            }
        });
    }

    @Override
    public final void onOverlayLoaded() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Only the first result is checked, since only one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationShare();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
