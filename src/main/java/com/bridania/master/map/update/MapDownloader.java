/*
 * Downloads updated map tiles in the background. downloadMap fetches the app's mapupdate.json and
 * reads the entry under the configuration's jsonKey. If its MapVersionNumber is above the stored
 * version, downloadTiles unzips each listed tile archive into a new versioned folder. The new
 * bounds, zoom, KML list, folder and version are then saved to the configuration and to every
 * stored configuration with the same name and jsonKey. The listener gets progress during
 * extraction and onDownloadComplete afterwards, whether or not the update succeeded; the Boolean
 * result is not passed on.
 */
package com.bridania.master.map.update;

import com.bridania.master.AppResources;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDownloader extends AsyncTask {

    private static final String TAG = MapDownloader.class.getSimpleName();

    /**
     * Optional; every call is null-checked, so without a listener the task runs silently.
     */
    private DownloadListener listener;
    /**
     * Updated in place and saved when a newer version is found.
     */
    private MapConfiguration configuration;

    public MapDownloader(DownloadListener listener, MapConfiguration configuration) {
        this.listener = listener;
        this.configuration = configuration;
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return downloadMap();
    }


    @Override
    protected void onPostExecute( Object result ) {
        if(listener != null){
            listener.onDownloadComplete();
        }
    }

    private Boolean downloadMap() {
        Boolean success = false;
        // The manifest URL is the configured update base, then the app id, then "/mapupdate.json".
        final String urlString = AppSettings.getInstance().getString(AppResources.StringRes.AP_MAP_UPDATE_URL) + AppSettings.getInstance().getAppId() + "/mapupdate.json";
        final String mapJson = AppUtils.downloadString(urlString);

        // A null or empty response returns false without parsing.
        if (mapJson != null && !"".equalsIgnoreCase(mapJson)) {
            try {
                JSONObject fullJSON = new JSONObject(mapJson);
                JSONObject updateMap = fullJSON.optJSONObject(configuration.jsonKey);

                // No entry for this map's jsonKey counts as a failure.
                if (updateMap == null) {
                    success = false;
                } else {
                    if (updateMap != null) {
                        int updateMapVersion = updateMap.getInt("MapVersionNumber");

                        // Stored version 3 with server version 4 triggers the download; server
                        // version 3 skips it and still returns true.
                        if (updateMapVersion > configuration.currentVersion()) {
                            JSONObject updateURLs = updateMap.getJSONObject("MapTileURLs");

                            // Tiles are extracted before any configuration field is assigned, so a
                            // download exception returns false through the catch while the
                            // assignments below are still pending.
                            String newPath = downloadTiles(updateURLs.keys(), updateURLs, updateMapVersion);

                            JSONObject mapConfiguration = updateMap.getJSONObject("MapConfiguration");
                            final double southWestLatitude = mapConfiguration.getDouble("SWLat");
                            final double southWestLongitude = mapConfiguration.getDouble("SWLon");
                            final double northEastLatitude = mapConfiguration.getDouble("NELat");
                            final double northEastLongitude = mapConfiguration.getDouble("NELon");
                            // kmlUrls is stored as the array's JSON text and kept unchanged when
                            // the field is null or absent.
                            if (!mapConfiguration.isNull("kmlURLs")) {
                                JSONArray kml = mapConfiguration.getJSONArray("kmlURLs");
                                configuration.kmlUrls = kml.toString();
                            }
                            configuration.initialZoom = mapConfiguration.getLong("InitialZoom");
                            configuration.setBounds(southWestLatitude, southWestLongitude, northEastLatitude, northEastLongitude);
                            configuration.mapPath = newPath;
                            configuration.version = updateMapVersion;
                            configuration.save();

                            // Every stored row for the same map (same name and jsonKey) receives
                            // identical values, so each copy points at the new folder.
                            List<MapConfiguration> maps = MapConfiguration.store.getAll();
                            for (MapConfiguration map : maps) {
                                if (map.name.equals(configuration.name) && map.jsonKey.equals(configuration.jsonKey)) {
                                    map.initialZoom = mapConfiguration.getLong("InitialZoom");
                                    map.setBounds(southWestLatitude, southWestLongitude, northEastLatitude, northEastLongitude);
                                    map.kmlUrls = configuration.getKmlUrls();
                                    map.mapPath = newPath;
                                    map.version = updateMapVersion;
                                    map.save();
                                }
                            }
                        }
                    }
                    success = true;
                }

            } catch (Exception e) {
                // Any network, IO or parsing failure is logged and yields false.
                Log.e(TAG, "Error running update:", e);
                success = false;
            }

        }

        return success;
    }

    // Return directory with latest map
    private String downloadTiles(Iterator<String> keys, JSONObject updateURLs, int updateMapVersion) throws IOException, JSONException {

        // The target folder is the files directory, then the data directory path, festivalId, and
        // name plus "_v" plus the version. For example, name "main" at version 5 ends in
        // "main_v5", so each version gets its own folder.
        String appPrefix = AppContext.appContext.getFilesDir().getAbsolutePath();
        String mapSubFolder = Environment.getDataDirectory().getAbsolutePath() + File.separator + configuration.festivalId + File.separator + configuration.name + "_v";
        String newPath = appPrefix + mapSubFolder + updateMapVersion;
        // The folder's canonical form, used below to reject entries that resolve outside it.
        String baseCanonicalPath = new File(newPath).getCanonicalPath();

        // Keys are copied into a list so the loop knows the count for percentages.
        List<String> keyList = new ArrayList<String>();
        while (keys.hasNext()) {
            keyList.add(keys.next());
        }

        if(listener != null){
            listener.onProgress(0);
        }
        for (int i = 0; i < keyList.size(); i++) {
            // Progress is reported before each archive. With four keys the listener gets 0, then
            // 0, 25, 50 and 75; 100 is never sent here.
            int percent = (int) ((float) i / keyList.size() * 100.0F);

            new StringBuilder().append(TAG).append("percent");

            if(listener != null){
                listener.onProgress(percent);
            }

            final String type = keyList.get(i);

            URL url = new URL(updateURLs.getString(type));

            new StringBuilder("URL(").append(type).append("): ").append(url.toString());

            final InputStream inputStream;

            try {
                // An archive the server lacks (FileNotFoundException) is logged and skipped; other
                // IO errors propagate to downloadMap.
                inputStream = url.openStream();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not on server!...", e);
                continue;
            }

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                String fullPath = newPath + File.separator + filename;

                // Entries with MACOSX anywhere in their path are ignored.
                if (fullPath.contains("MACOSX")) {
                    continue;
                }
                new StringBuilder("Extracting: ").append(ze.getName()).append("...");
                File unzipFile = new File(fullPath);
                String entryCanonicalPath = unzipFile.getCanonicalPath();
                // An entry whose canonical path is neither the folder nor inside it, such as one
                // named "../x", is logged and skipped.
                if (!entryCanonicalPath.equals(baseCanonicalPath)
                        && !entryCanonicalPath.startsWith(baseCanonicalPath + File.separator)) {
                    Log.e(TAG, "Skipping entry outside map folder: " + filename);
                    zis.closeEntry();
                    continue;
                }
                // An existing entry at the path is deleted before being written again.
                if (unzipFile.exists()) {
                    unzipFile.delete();
                }
                if(!ze.isDirectory()) {
                    // Parent folders are created because an archive need not list directory
                    // entries before their files.
                    unzipFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
                    byte[] buffer = new byte[2048];
                    int read = 0;
                    // Copies the entry in 2048-byte chunks until it ends.
                    while ((read = zis.read(buffer, 0, 2048)) != -1) {
                        bufout.write(buffer, 0, read);
                    }
                    bufout.flush();
                    bufout.close();
                } else {
                    unzipFile.mkdirs();
                }
                zis.closeEntry();
            }
            zis.close();


        }
        // Returned even if every archive was skipped.
        return newPath;
    }


    /**
     * onProgress is called on the background thread inside doInBackground, while
     * onDownloadComplete is called on the UI thread.
     */
    public interface DownloadListener {
        void onDownloadComplete();

        void onProgress( int percent );
    }

}
