/*
 * Hosts the add-stop form: createIntent packs the road trip types into a Parcelable array extra,
 * and onCreate passes the intent extras unchanged as the arguments of a
 * ProRoadtripPinAddStopFragment placed in the content frame. The fragment calls close on cancel,
 * which finishes the activity.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;

import java.util.List;

public class ProRoadtripPinAddStopActivity extends BaseActivity implements ProRoadtripPinAddStopFragment.AddStopListener {
    public static String typesKey = "roadtrip_types";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        BundleUtils.getValue(typesKey, new Bundle[]{args});

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(AppResources.IdRes.content_frame, Fragment.instantiate(this, ProRoadtripPinAddStopFragment.class.getName(), args));
        fragmentTransaction.commit();
    }


    @Override
    public final void close() {
        finish();
    }

    public static Intent createIntent(Context context, List<ProRoadtripPinRequester.RoadtripType> types) {
        Intent intent = new Intent(context, com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinAddStopActivity.class);

        // A RoadtripType array sized to the list lets toArray fill it in place; the fragment reads
        // the extra back as Parcelable[] and casts each element.
        final Parcelable[] parcelables = new ProRoadtripPinRequester.RoadtripType[types.size()];

        intent.putExtra(typesKey, types.toArray(parcelables));

        return intent;
    }
}
