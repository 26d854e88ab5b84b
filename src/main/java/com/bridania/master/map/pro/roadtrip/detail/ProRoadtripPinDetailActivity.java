/*
 * Shows one road trip pin in a ProRoadtripPinDetailFragment and carries out its requests to open
 * directions or the pin's website. createIntent stores the pin under pinKey, and onCreate turns
 * off the drawers and passes the intent extras unchanged as the fragment's arguments.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class ProRoadtripPinDetailActivity extends BaseActivity implements ProRoadtripPinDetailFragment.PinActionListener {

    private static final String TAG = ProRoadtripPinDetailActivity.class.getSimpleName();

    public static String pinKey = "roadtrip_pin";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        final Bundle args = getIntent().getExtras();
        BundleUtils.getValue(ProRoadtripPinDetailActivity.pinKey, new Bundle[]{args});

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(AppResources.IdRes.content_frame, Fragment.instantiate(this, ProRoadtripPinDetailFragment.class.getName(), args));
        fragmentTransaction.commit();

    }

    public static Intent createIntent(Context context, ProRoadtripPinRequester.RoadtripPin pin) {

        Intent intent = new Intent(context, ProRoadtripPinDetailActivity.class);
        intent.putExtra(pinKey, pin);

        return intent;

    }

    @Override
    public final void openDirections(final ProRoadtripPinRequester.RoadtripPin roadtripPin) {
        // Spaces become '+', so "12 Main St Reno NV 89501" turns into "12+Main+St+Reno+NV+89501";
        // a null part is written as "null".
        String addressStr = new String(roadtripPin.address1 + " " + roadtripPin.city + " " + roadtripPin.state + " " + roadtripPin.zip ).replace(" ", "+");
        // Gives a URI such as geo:39.5,-119.8?q=12+Main+St+Reno+NV+89501.
        String urlStr = "geo:"+roadtripPin.latitude+","+roadtripPin.longitude+"?q="+addressStr;


        String.format("Address: %s \nGeo: %s", addressStr, urlStr);

        Uri geo = Uri.parse(urlStr);

        Intent geoIntent = new Intent(Intent.ACTION_VIEW, geo);

        // A web maps URL is built only when no activity can handle the geo URI.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(geoIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (activities == null || activities.size() <= 0) {

            String cityStateZip = roadtripPin.city + ", " + roadtripPin.state + " " + roadtripPin.zip;

            // Here a null address1 becomes an empty string; city, state and zip are joined as
            // "Reno, NV 89501" and then spaces are replaced by '+'.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                    + (roadtripPin.address1 == null ? "" : roadtripPin.address1).replace(' ', '+') + ","
                    + cityStateZip.replace(' ', '+')));

            activities = getPackageManager().queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activities == null || activities.size() <= 0) {
                // Neither intent resolves, so a toast is shown and no activity starts.
                Toast.makeText(ProRoadtripPinDetailActivity.this, "Sorry maps not available.", Toast.LENGTH_SHORT).show();
            }
            else {
                startActivity(mapIntent);
            }
        }
        else {
            startActivity(geoIntent);
        }
    }
    @Override
    public final void openWebsite(final ProRoadtripPinRequester.RoadtripPin roadtripPin) {
        final String url = roadtripPin.website;

        Intent webIntent = new Intent(this, WebActivity.class);
        // The website string, possibly null, is passed under the "webview_url" extra key.
        webIntent.putExtra("webview_url", url);
        startActivity(webIntent);
    }
}
