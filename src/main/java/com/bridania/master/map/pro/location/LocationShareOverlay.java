/*
 * Builds the map's friend-location layer: buildOverlays fetches the shares of the current Facebook
 * friends, loads each friend's profile picture (and the user's own, when myShare is set) into
 * friendBitmaps, then buildPinBitmaps turns every picture into a pin icon. Markers are grouped
 * into one category per friend name, plus one for the user's own last location. Each marker is
 * linked to its icon through the hashCode of the same string that keys friendBitmaps and the
 * category. myShare must be assigned before buildOverlays runs for the own-location marker to
 * appear.
 */
package com.bridania.master.map.pro.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.overlay.MapMarker;
import com.bridania.master.map.pro.overlay.ProMapOverlayBase;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.ocpsoft.prettytime.PrettyTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationShareOverlay extends ProMapOverlayBase {
    private static final String TAG = LocationShareOverlay.class.getSimpleName();

    /**
     * Profile pictures keyed by category name, which is either a friend's name or the localized
     * my-last-location title; the fragment reads this map to fill its caddy rows.
     */
    HashMap<String, Bitmap> friendBitmaps;
    /**
     * Set from outside before a reload; when null, no own picture and no own-location marker is
     * built.
     */
    LocationShare myShare;

    public LocationShareOverlay(Context context, MapConfiguration pMapConfig, GoogleMap pGoogleMap) {
        super(context, pMapConfig, pGoogleMap, false, false, new ArrayList<>(), -2147483648L);
    }

    @Override
    public final void buildOverlays() {
        // Every call rebuilds the whole marker set from the current friend list, so earlier
        // overlays are cleared first.
        clearOverlays();

        List<LocationShare> shares = LocationSharing.getFriendShares(FacebookFriendsSource.getFriends());

        PrettyTime prettyTime = new PrettyTime();

        // Sized for one entry per share plus one for the user's own picture.
        friendBitmaps = new HashMap<>(shares.size() + 1);

        for (LocationShare locationShare : shares) {
            FacebookFriend friend = locationShare.getFriend();
            String friendId = friend.name;
            // The map is keyed by name, so a friend with several shares has their picture fetched
            // only once.
            if (!friendBitmaps.containsKey(friendId)) {
                try {
                    InputStream stream = AppUtils.openStream(friend.getPictureUrl(97, 97));

                    Bitmap bitmap = null;
                    if (null != stream) {
                        byte[] data = AppUtils.readBytes(stream);
                        bitmap = (null != data) ? AppUtils.decodeBitmap(data) : null;
                    }

                    // If there is no stream, no bytes or no decodable image, the default drawable
                    // is stored instead, so the friend still gets a pin icon.
                    if (bitmap != null) {
                        friendBitmaps.put(friendId, bitmap);
                    } else {
                        friendBitmaps.put(friendId, BitmapFactory.decodeResource(context.getResources(), R.drawable.list_view_default_ic));
                    }
                } catch (Exception e) {
                    // An exception skips the friend entirely: no entry is stored, so
                    // buildPinBitmaps makes no icon under that name's hash.
                    Log.e(TAG, "Error loading friend profile images", e);
                }
            }
        }

        if (null != myShare){
            Profile profile = Profile.getCurrentProfile();
            String myShareTitle = context.getString(R.string.map_my_last_location);
            // friendBitmaps is new on each call, so the key can only already exist if a friend's
            // name equals the own-location title.
            if (null != profile && !friendBitmaps.containsKey(myShareTitle)){
                try {
                    InputStream stream = AppUtils.openStream(profile.getProfilePictureUri(97, 97).toString());

                    Bitmap bitmap = null;
                    if (null != stream) {
                        byte[] data = AppUtils.readBytes(stream);
                        bitmap = (null != data) ? AppUtils.decodeBitmap(data) : null;
                    }

                    if (bitmap != null) {
                        friendBitmaps.put(myShareTitle, bitmap);
                    } else {
                        friendBitmaps.put(myShareTitle, BitmapFactory.decodeResource(context.getResources(), R.drawable.list_view_default_ic));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading my profile images", e);
                }
            }
        }

        // Must run after both picture passes so that every collected key, the own title included,
        // has an icon before markers refer to it.
        buildPinBitmaps();

        for (LocationShare locationShare : shares) {
            MapMarker marker = new MapMarker();

            FacebookFriend friend = locationShare.getFriend();
            marker.title = friend.name;

            // PrettyTime renders the timestamp as relative text such as "5 minutes ago".
            marker.snippet = prettyTime.format(locationShare.timestamp);
            marker.position = new LatLng(locationShare.latitude, locationShare.longitude);
            marker.data = locationShare;

            String friendId = friend.name;
            // This is the same hash that buildPinBitmaps used to store the icon, which is how the
            // marker finds its pin.
            marker.iconKey = friendId.hashCode();
            List<MapMarker> points;
            // Shares are grouped by friend name, and each name becomes one category.
            if (markersByCategory.containsKey(friendId)) {
                points = markersByCategory.get(friendId);
            } else {
                points = new ArrayList<>();
                markersByCategory.put(friendId, points);
            }

            // Add the category to the overall category list the first time it appears.
            if (!categoryNames.contains(friendId)) {
                categoryNames.add(friendId);
                ProMapOverlayBase.CategoryStyle categoryStyle = new ProMapOverlayBase.CategoryStyle(friendId);
                categoryStyles.add(categoryStyle);
            }

            // Add the marker to its category.
            points.add(marker);
        }

        // Add my own last location as a category at the front of the list.
        if (null != myShare) {
            MapMarker marker = new MapMarker();

            // The same string serves as marker title, category name, icon key and bitmap key, so
            // all four stay consistent.
            String myShareTitle = context.getString(R.string.map_my_last_location);
            marker.title = myShareTitle;
            marker.snippet = prettyTime.format(myShare.timestamp);
            marker.position = new LatLng(myShare.latitude, myShare.longitude);
            marker.data = myShare;

            marker.iconKey = myShareTitle.hashCode();
            List<MapMarker> points = new ArrayList<>();
            points.add(marker);

            // Your own category goes to the front of categoryStyles but to the end of categoryNames.
            // It is skipped if a friend's name equals the title.
            if (!markersByCategory.containsKey(myShareTitle)) {
                markersByCategory.put(myShareTitle, points);
                categoryNames.add(myShareTitle);
                ProMapOverlayBase.CategoryStyle categoryStyle = new ProMapOverlayBase.CategoryStyle(myShareTitle);
                categoryStyles.add(0, categoryStyle);
            }
        }
    }

    /**
     * Composites each stored picture onto the pin template and registers the result in icons under
     * the key's hashCode; when the template cannot be loaded, the plain default map marker is
     * used.
     */
    private void buildPinBitmaps() {
        Bitmap result;

        for (String imageUrl : friendBitmaps.keySet()) {
            Bitmap template = loadDefaultPinBitmap();
            Bitmap profileTest = friendBitmaps.get(imageUrl);

            if (null != template) {
                // The pin canvas is 102 by 118; the template is stretched to fill it, and the
                // picture is then drawn on top into the 92-by-92 square from (5,5) to (97,97).
                int screenWidth = 102;
                int screenHeight = 118;
                result = Bitmap.createBitmap(screenWidth, screenHeight, AppUtils.getBitmapConfig());
                Canvas tempCanvas = new Canvas(result);
                tempCanvas.drawBitmap(template, null, new Rect(0, 0, screenWidth, screenHeight), null);

                // A null stored picture falls back to the default drawable.
                if (null == profileTest) {
                    profileTest = BitmapFactory.decodeResource(AppContext.appContext.getResources(), R.drawable.list_view_default_ic);
                }

                // draw profile picture
                tempCanvas.drawBitmap(profileTest, null, new Rect(5, 5, 97, 97), null);
            } else {
                result = null;
            }

            if (result != null) {
                icons.put(imageUrl.hashCode(), BitmapDescriptorFactory.fromBitmap(result));
            } else {
                icons.put(imageUrl.hashCode(), BitmapDescriptorFactory.defaultMarker());
            }
        }
    }

    /**
     * Reads the pin template from the app's assets; an IOException is logged and returns null,
     * which buildPinBitmaps turns into the default marker.
     */
    private static Bitmap loadDefaultPinBitmap() {
        try {
            return AppUtils.decodeBitmap(AppContext.appContext.getAssets().open("map_friend_pin.png"));
        } catch (IOException e) {
            Log.e(TAG, "Error loading profileTest", e);
            return null;
        }
    }

}
