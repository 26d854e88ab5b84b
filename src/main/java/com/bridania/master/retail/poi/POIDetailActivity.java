/*
 * Loads the POI named by the poi_id extra, works out from its map pin type whether reviews are on,
 * and hands both to a POIDetailFragment. The fragment's link and map taps come back through the
 * POIActionListener methods, which start the web and map screens.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapPinItemLinkTable;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.web.WebActivity;

/**
 * Shows the profile of the point of interest named by the "poi_id" extra, and opens its links and
 * its place on the map.
 */
public class POIDetailActivity extends BaseActivity implements POIDetailFragment.POIActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        POI poi;
        // A missing extra gives -1, and if loading fails the screen closes before anything is
        // shown.
        try {
            poi = (POI) ModelManager.getInstance().getModel(Model.ModelType.POI, getIntent().getLongExtra("poi_id", -1), true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // The profile of the POI's type says whether it takes reviews
        MapPinItemLinkTable profileConfig = new MapPinItemLinkTable();
        Cursor c = DatabaseManager.getAppDatabase().rawQuery("SELECT ReviewsEnabled FROM MapPinItemLink WHERE MapPinTypeId="
                + "(SELECT MapPinTypeId FROM POI WHERE MapPinId=?)", new String[] {String.valueOf(poi.getId())});
        // Reviews stay off when the type has no MapPinItemLink row or its flag is not exactly 1.
        profileConfig.reviewsEnabled = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        // Added only on first creation, because a recreated activity gets the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdRes.content_frame, POIDetailFragment.newInstance(poi, profileConfig)).commit();
        }
    }

    @Override
    public void onClickTwitter(String handle) {
        // Builds the Twitter profile address from the handle and opens it like any other website.
        onClickWebsite("https://twitter.com/" + handle);
    }

    @Override
    public void onClickWebsite(String url) {
        startActivity(new Intent(this, WebActivity.class).putExtra("webview_url", url));
    }

    @Override
    public void onClickMap(long vendorId, double lat, double lng) {
        // Asks the map tab to show this POI by model type and id, starting on the profest tab.
        startActivity(new Intent(this, MapTabActivity.class).putExtra("ModelType", "POI")
                .putExtra("ModelId", vendorId).putExtra("initial_tab", "profest"));
    }
}
