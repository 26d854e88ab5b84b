/*
 * Hosts ParkingListFragment in the content frame with drawers disabled and the parking title set.
 * It answers the fragment's traffic and weather callbacks by opening WebActivity with the page
 * address in the "webview_url" extra.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.web.WebActivity;

public class ParkingListActivity extends BaseActivity implements ParkingListFragment.ParkingListListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);
        setTitle(AppResources.StringRes.map_parking_tag);
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is created and added on each onCreate call.
        final Fragment fragment = Fragment.instantiate(this, ParkingListFragment.class.getName());
        transaction.add(AppResources.IdRes.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public final void onClickTraffic() {
        Intent i = new Intent(this, WebActivity.class);
        // The traffic page uses a fixed address.
        i.putExtra("webview_url", "http://short.example/traffic");

        startActivity(i);
    }

    @Override
    public void onClickWeather() {
        Intent i = new Intent(this, WebActivity.class);
        // The weather page address is read from app settings.
        i.putExtra("webview_url", AppSettings.getInstance().getString(AppResources.StringRes.AP_WEATHER_URL));

        startActivity(i);
    }
}
