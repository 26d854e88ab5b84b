/*
 * Checks in the background whether the server's mapupdate.json lists a higher MapVersionNumber for
 * a configuration's jsonKey than the configuration's current version. The answer goes to the
 * callback on the UI thread, and a failed download or any parsing problem counts as no update.
 */
package com.bridania.master.map.update;

import com.bridania.master.AppResources;
import android.os.AsyncTask;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.AppUtils;

import org.json.JSONObject;

public final class MapUpdateChecker extends AsyncTask
{
    private UpdateCheckCallback listener;
    private MapConfiguration configuration;

    public MapUpdateChecker( final UpdateCheckCallback callback, final MapConfiguration configuration )
    {
        listener = callback;
        this.configuration = configuration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Object doInBackground(Object[] os) {
        return checkForUpdate();
    }

    @Override
    protected final void onPostExecute( Object result) {
        // checkForUpdate always returns a non-null Boolean, so unboxing here does not meet null.
        listener.onUpdateChecked((Boolean) result);
    }

    private Boolean checkForUpdate() {
        // Same manifest URL as MapDownloader and MapImageLoader use.
        String urlString = AppSettings.getInstance().getString(AppResources.StringRes.AP_MAP_UPDATE_URL) + AppSettings.getInstance().getAppId() + "/mapupdate.json";
        String jsonString = AppUtils.downloadString(urlString);

        // A failed download reports no update without parsing.
        return jsonString == null ? false : isMapUpdateAvailable(jsonString, configuration);
    }

    private static boolean isMapUpdateAvailable(String json, MapConfiguration item) {
        int updateMapVersion;

        try {
            // Both branches read MapVersionNumber from the jsonKey entry. The second returns false
            // directly when the entry is missing; in the first a missing entry ends in the catch,
            // so the result is false either way.
            if (item == null || MapConfiguration.MapType.fromValue(item.type) == MapConfiguration.MapType.SimpleFest) {
                JSONObject map = new JSONObject(json);
                JSONObject updateMap = map.optJSONObject(item.jsonKey);

                updateMapVersion = updateMap.getInt("MapVersionNumber");
            } else {
                JSONObject fullJSON = new JSONObject(json);
                JSONObject updateMap = fullJSON.optJSONObject(item.jsonKey);
                if (updateMap == null) {
                    return false;
                }

                updateMapVersion = updateMap.getInt("MapVersionNumber");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Strictly greater: 5 against a current 4 reports an update, while 4 against 4 does not.
        return updateMapVersion > item.currentVersion();

    }

    public interface UpdateCheckCallback
    {
        void onUpdateChecked(boolean available);
    }

}
