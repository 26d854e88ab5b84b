/*
 * Manages two overlays on a GoogleMap for one MapConfiguration: a tile overlay and a ground image
 * overlay. It shows the tile overlay once the zoom reaches the lowest zoom level found among the
 * tile folders, and shows the ground image below that level. updateOverlays sets everything up: it
 * initializes the config, checks for the ground image, scans the zoom levels, rebuilds both
 * overlays, and then applies visibility. After that, zoom changes need updateZoomState followed by
 * applyVisibility, in that order. SavedState parcels the same fields.
 */
package com.bridania.master.map.pro;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ProOverlayManager {

    /**
     * Plain int constants take the place of an enum. The values run from 1 to 4 in declaration
     * order, which the SavedState parcel encoding depends on.
     */
    public static final class ZoomState {
        public static final int ABOVE_MIN = 1;
        public static final int BELOW_MIN = 2;
        public static final int RESERVED = 3;
        public static final int UNSET = 4;

        private static final int[] STATES = {ABOVE_MIN, BELOW_MIN, RESERVED, UNSET};

        /**
         * Returns a copy, so callers cannot reorder the shared table. Index i holds the state
         * whose value is i + 1.
         */
        public static int[] values() {
            return STATES.clone();
        }

        protected ZoomState() {
        }
    }

    public static class SavedState implements Parcelable {
        private int previousState;
        private int currentState;
        private boolean hasGroundOverlay;

        private int maxZoom;
        private int minZoom;

        private boolean hasTileOverlay;
        private MapConfiguration mapConfiguration;

        /**
         * Fields must be read in exactly the order writeToParcel writes them. The states come back
         * through the values() table. For example, BELOW_MIN (2) is written as 1, and values()[1]
         * gives back 2.
         */
        private SavedState(Parcel parcel) {
            previousState = ZoomState.values()[parcel.readInt()];
            currentState = ZoomState.values()[parcel.readInt()];
            // Booleans travel as ints: 1 means true and anything else means false.
            hasGroundOverlay = parcel.readInt() == 1;
            maxZoom = parcel.readInt();
            minZoom = parcel.readInt();
            hasTileOverlay = parcel.readInt() == 1;
            mapConfiguration = parcel.readParcelable(MapConfiguration.class.getClassLoader());
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Describe the kinds of special objects contained in this Parcelable's
         * marshaled representation
         *
         * @return a bitmask indicating the set of special object types marshaled
         * by the Parcelable.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes each state shifted down by one so it can be used as an index into
            // ZoomState.values() when read back. UNSET (4) becomes 3.
            dest.writeInt(previousState - 1);
            dest.writeInt(currentState - 1);
            dest.writeInt(hasGroundOverlay ? 1 : 0);
            dest.writeInt(maxZoom);
            dest.writeInt(minZoom);
            dest.writeInt(hasTileOverlay ? 1 : 0);
            dest.writeParcelable(mapConfiguration, flags);
        }
    }

    private static final String TAG = ProOverlayManager.class.getSimpleName();

    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;

    private GoogleMap map;
    /**
     * Holds the state before the last updateZoomState call. applyVisibility compares it with
     * currentState and only acts when the two differ.
     */
    private int previousState;
    private int currentState;
    private boolean hasGroundOverlay;

    /**
     * Both hold -1 when the tile listing succeeded but contained no numeric zoom folders, and 0
     * before any scan has set them.
     */
    private int maxZoom;
    private int minZoom;

    private MapConfiguration config;
    private AssetManager assets;

    /**
     * Nothing is loaded here. The overlays appear only after updateOverlays is called.
     */
    public ProOverlayManager(AssetManager assets, MapConfiguration config, GoogleMap map) {
        this.assets = assets;
        this.config = config;
        this.map = map;
    }

    /**
     * Sets up the map overlay tiles
     */
    public final void updateOverlays(float zoomLevel) {
        config.initialize();

        // Resetting both states to UNSET means updateZoomState below always produces a state
        // different from previousState, so applyVisibility always sets visibility for the new
        // overlays.
        currentState = ZoomState.UNSET;
        previousState = ZoomState.UNSET;

        if (config.usesFileSystem()) {
            hasGroundOverlay = new File(config.getGroundOverlayPath()).exists();
        } else {
            try {
                // Checks that the asset exists by opening it and closing it straight away. Any
                // exception counts as missing.
                InputStream groundOverlayStream = assets.open(config.getGroundOverlayPath());
                groundOverlayStream.close();
                hasGroundOverlay = true;
            } catch (Exception e) {
                Log.e(TAG, "didn't find GroundOverlay");
                hasGroundOverlay = false;
            }
        }

        Log.e(TAG, "hasGroundOverlay:" + hasGroundOverlay);

        // Load ZoomLevels
        loadZoomLevels();


        try {
            // The old tile overlay is cleared and removed before a new one is added, so repeated
            // calls do not stack tile layers. If adding fails with OutOfMemoryError, tileOverlay
            // stays null.
            if (tileOverlay != null) {
                tileOverlay.clearTileCache();
                tileOverlay.remove();
                tileOverlay = null;
            }

            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new ProTileProvider(assets, config)));
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "addTileOverlay memory issue", e);
        }


        /** If it's used to have a ground overlay **/
        try {
            if (hasGroundOverlay == true) {
                if (groundOverlay != null) {
                    groundOverlay.remove();
                    groundOverlay = null;
                }

                GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();

                // The image source and the bounds both come from either the file or the asset
                // fields of the config, chosen by the same usesFileSystem flag.
                if (config.usesFileSystem()) {
                    groundOverlayOptions.image(BitmapDescriptorFactory.fromPath(config.getGroundOverlayPath()));
                } else {
                    groundOverlayOptions.image(BitmapDescriptorFactory.fromAsset(config.getGroundOverlayPath()));
                }

                LatLngBounds groundOverlayBounds = null;

                if (config.usesFileSystem()) {
                    groundOverlayBounds = new LatLngBounds(new LatLng(config.fileSouthwestLatitude, config.fileSouthwestLongitude),
                            new LatLng(config.fileNortheastLatitude, config.fileNortheastLongitude));
                } else {
                    groundOverlayBounds = new LatLngBounds(new LatLng(config.assetSouthwestLatitude, config.assetSouthwestLongitude),
                            new LatLng(config.assetNortheastLatitude, config.assetNortheastLongitude));
                }

                groundOverlayOptions.positionFromBounds(groundOverlayBounds);

                groundOverlay = map.addGroundOverlay(groundOverlayOptions);

            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "addGroundOverlay memory issue", e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new overlays have only just been added, so visibility must be worked out again for
        // the current zoom.
        updateZoomState(zoomLevel);
        applyVisibility();
    }

    /**
     * Finds the min and max zoom levels of our overlay tiles on the file system
     */
    private void loadZoomLevels() {
        // Finds the lowest zoom level in the file structure

        // If using files in the file system
        if (config.usesFileSystem()) {

        // Tile folders are expected to be named by their zoom level. For example, folders "12",
        // "14" and "foo" give minZoom 12 and maxZoom 14, and "foo" is skipped.
        File mapDirectory = new File(config.getTileDirectory());

            // If the directory is absent, or its listing returns null, minZoom and maxZoom keep
            // whatever values they already had.
            if (mapDirectory.exists()) {
                File[] zoomLevels = mapDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (! file.isDirectory())
                            return false;

                        // Zoom directories are named by their zoom level
                        try {
                            // Only the parse matters here. A NumberFormatException marks the
                            // folder as not a zoom level.
                            Integer.valueOf(file.getName());
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }

                });

                if (zoomLevels != null) {
                    minZoom = maxZoom = -1;
                    for (File zoomLevel : zoomLevels) {
                        int zoom = Integer.valueOf(zoomLevel.getName());

                        // The -1 sentinel means no zoom has been seen yet, so the first folder
                        // sets both bounds.
                        if (minZoom == -1 || maxZoom == -1)
                            maxZoom = minZoom = zoom;

                        if (zoom < minZoom)
                            minZoom = zoom;

                        if (zoom > maxZoom)
                            maxZoom = zoom;
                    }
                } else {
                    Log.e(TAG, "Zoom directories seem to no exist!");
                }
            }
        } else {
            // Otherwise, use assets
            try {
                // With assets, any entry whose name parses as an integer counts, whether or not it
                // is a folder. If listing throws IOException, min and max stay at -1.
                String[] maps = assets.list(config.getTileDirectory());

                minZoom = maxZoom = -1;

                ArrayList<Integer> zoomLevels = new ArrayList<Integer>();

                for (String map : maps) {
                    try {
                        int zoomLevel = Integer.valueOf(map);

                        zoomLevels.add(zoomLevel);

                    } catch (NumberFormatException e) {
                        continue;
                    }
                }

                for (int zoomLevel : zoomLevels) {

                    int zoom = zoomLevel;

                    if (minZoom == -1 || maxZoom == -1)
                        maxZoom = minZoom = zoom;

                    if (zoom < minZoom)
                        minZoom = zoom;

                    if (zoom > maxZoom)
                        maxZoom = zoom;
                }
            } catch (IOException e) {
                Log.e(TAG, "Zoom directories seem to no exist!", e);
            }

        }
    }


    /**
     * Only minZoom decides the state. When minZoom is -1, there are no tiles, so the state is
     * always BELOW_MIN and the ground image shows.
     */
    final void updateZoomState(float zoom) {
        // The old state is kept so that applyVisibility can skip work when the zoom stays on the
        // same side of minZoom.
        previousState = currentState;

        // Picks the state from the zoom relative to the minimum tile zoom
        if (zoom < minZoom || minZoom == -1) {
            currentState = ZoomState.BELOW_MIN;
        } else {
            currentState = ZoomState.ABOVE_MIN;
        }
    }

    final void applyVisibility() {

        // Visibility is only touched when the state has changed since the last updateZoomState.
        // This avoids repeated setVisible calls on every camera move.
        if (currentState != previousState) {
            if (map == null) {
                Log.e(TAG, "GoogleMap is somehow null");
                return;
            }

            switch (currentState) {
                // From the minimum tile zoom up, where tiles exist, the tile overlay is shown and
                // the ground overlay hidden. BELOW_MIN does the reverse.
                case ZoomState.ABOVE_MIN:
                    // Each overlay is checked for null because it may not have been created, for
                    // example when no ground image was found or adding the overlay ran out of
                    // memory.
                    if (tileOverlay != null && ! tileOverlay.isVisible())
                        tileOverlay.setVisible(true);

                    if (groundOverlay != null && groundOverlay.isVisible())
                        groundOverlay.setVisible(false);
                    break;
                case ZoomState.BELOW_MIN:
                    if (tileOverlay != null && tileOverlay.isVisible())
                        tileOverlay.setVisible(false);

                    if (groundOverlay != null && ! groundOverlay.isVisible())
                        groundOverlay.setVisible(true);
                    break;
                // RESERVED and UNSET hide both overlays.
                default:
                    if (tileOverlay != null && tileOverlay.isVisible())
                        tileOverlay.setVisible(false);

                    if (groundOverlay != null && groundOverlay.isVisible())
                        groundOverlay.setVisible(false);
                    break;
            }
        }
    }
}
