/*
 * Shows the point-of-interest list for one fixed event id. The name stored for that id becomes
 * both the activity title and the argument of the POIFragment added to the content frame.
 */
package com.lorrorix.countyfair;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;
import com.bridania.master.retail.poi.POIFragment;

public class VendorsRetailActivity extends BaseActivity{

    public static String POI_ID_KEY = "poi_id";
    public static String SHOW_SPINNER_KEY = "show_spinner";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long eventPointsOfInterestId = 1990;

        final String eventPointsOfInterestName = EventDao.getNameById(DatabaseManager.getAppDatabase(), eventPointsOfInterestId);
        this.setTitle(eventPointsOfInterestName);

        // The fragment is added only on first creation. On recreation the fragment manager brings
        // back the existing fragment, and another add would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            POIFragment poiFragment = POIFragment.newInstance(eventPointsOfInterestName, true);
            fragmentTransaction.add(R.id.content_frame, poiFragment);
            fragmentTransaction.commit();
        }
    }
}
