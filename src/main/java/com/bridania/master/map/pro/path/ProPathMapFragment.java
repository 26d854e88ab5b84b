/*
 * Map fragment that downloads the KML paths listed in the map configuration and hands each one, as
 * a list of points, to the hosting activity's PathDrawer. loadPaths works on a background thread:
 * it parses the configured URL list as a JSON array, fetches each document through KmlFetcher,
 * turns the coordinate text into LatLng points and calls drawPath once per non-empty path in the
 * fest color.
 */
package com.bridania.master.map.pro.path;

import android.app.Activity;

import com.bridania.master.AppResources;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProPathMapFragment extends ProFestMapFragment {
    private PathDrawer drawer;

    private List<KmlFetcher.PathData> paths;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The drawer used by loadPaths is set only here, so loadPaths relies on the fragment
        // having been attached first.
        this.drawer = getCallback(PathDrawer.class);
    }

    public static ProPathMapFragment newInstance() {
        return new ProPathMapFragment();
    }
    @Override final public void loadPaths() {
        new Thread(new Runnable() {
            @Override
            public final void run() {

                String paths = mapConfiguration.getKmlUrls();

                JSONArray pathsArray = null;

                try {
                    pathsArray = new JSONArray(paths);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list is replaced before the null check, so an unparsable URL list still
                // leaves paths empty rather than holding results from an earlier load.
                ProPathMapFragment.this.paths = new ArrayList<KmlFetcher.PathData>();

                if (pathsArray == null) {
                    return;
                }

                for (int i = 0; i < pathsArray.length(); i++) {

                    try {
                        String s = pathsArray.getString(i);
                        final KmlFetcher.PathData path = KmlFetcher.fetchPath(s);

                        // fetchPath returns null when any step fails, so that URL is skipped and
                        // the remaining ones still load.
                        if (path != null) {
                            ProPathMapFragment.this.paths.add(path);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                for (KmlFetcher.PathData pathData : ProPathMapFragment.this.paths) {

                    String coordinates = pathData.coordinates;

                    List<LatLng> latLngs = new ArrayList<LatLng>();

                    if (coordinates != null && coordinates.trim().length() > 0) {

                        // KML coordinates are whitespace separated "longitude,latitude[,altitude]" tuples
                        String[] coords = coordinates.trim().split("\\s+");

                        for (int j = 0 ; j < coords.length ; j++) {

                            String[] latLngStr = coords[j].trim().split(",");

                            // Longitude comes first in each tuple, so "-122.1,37.4,0" gives
                            // latitude 37.4 from index 1 and longitude -122.1 from index 0; an
                            // altitude value is ignored.
                            LatLng location = new LatLng(Double.valueOf(latLngStr[1]), Double.valueOf(latLngStr[0]));

                            latLngs.add(location);

                        }

                        // drawPath is called from the worker thread, once for each path that has
                        // coordinates.
                        drawer.drawPath(map, latLngs, getActivity().getResources().getColor(AppResources.ColorRes.main_fest_color));

                    }
                }
            }
        }).start();
    }

    public static interface PathDrawer {
        public void drawPath(GoogleMap map, List<LatLng> latLngs, int color);
    }
}
