/*
 * Loads the parking model for the intent's id, shows it in a detail fragment, and passes that
 * fragment's listener callbacks back into it. Review requests are the exception: they open a
 * review dialog for the given event.
 */
package com.bridania.master.map.pro.parking.detail;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.AlertTable;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;

/**
 * Shows the parking location whose id is the "ModelId" extra.
 */
public class ParkingDetailActivity extends BaseActivity implements ParkingDetailFragment.ParkingDetailListener {

    private ParkingDetailFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ModelId extra reads as -1.
        AlertTable parking = (AlertTable) ModelManager.getInstance().getModel(Model.ModelType.PARKING, getIntent().getLongExtra("ModelId", -1), true);
        fragment = ParkingDetailFragment.newInstance(parking);
        // A new fragment is created and placed on every onCreate and replaces whatever the content
        // frame held.
        getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.content_frame, fragment).commit();
    }

    @Override
    public void onClickMap() {
        fragment.onClickMap();
    }

    @Override
    public void onClickLocation() {
        // The location callback goes to the fragment's address handler.
        fragment.onClickAddress();
    }

    @Override
    public void onClickWriteReview(long eventId) {
        ReviewPOIDialogFragment.newInstance(eventId).show(getSupportFragmentManager(), null);
    }
}
