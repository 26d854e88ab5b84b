/*
 * Gives subclasses a Google map. After the view is created, it places a new SupportMapFragment in
 * the map_fragment_holder container and requests the map. The map then arrives in the subclass's
 * onMapReady.
 */
package com.bridania.master.map.pro;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base of the pro (Google) maps: puts a map into the layout's map_fragment_holder and receives it
 * in onMapReady.
 */
public abstract class ProRootMapFragment extends BaseFragment implements OnMapReadyCallback {

    /** The map screen hosting the fragment; it owns the pin caddy drawer. */
    public interface LocationTabFragment {
        View getPinDrawer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow adds the child synchronously, so getMapAsync is called on an attached
        // fragment; the layout must contain map_fragment_holder. Because the fragment is replaced,
        // a recreated view gets a fresh map fragment.
        getChildFragmentManager().beginTransaction().replace(AppResources.IdRes.map_fragment_holder, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
    }
}
