/*
 * Shows a single static map image in a WebView, working out where the image comes from and
 * offering to download a newer one. onViewCreated sets up the WebView and reads the
 * MapConfiguration from the fragment arguments. Unless the host is a PagerActivity, it runs a
 * MapUpdateChecker; a positive answer opens a dialog whose update button starts a MapImageLoader.
 * It then picks a local path from a cached asset copy, the configured mapPath or a bundled
 * drawable. Both the first path and any downloaded image go through loadMapUrl, which switches to
 * the UI thread and reveals the WebView.
 */
package com.bridania.master.map.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.update.MapImageLoader;
import com.bridania.master.map.update.MapUpdateChecker;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BasicMapFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String logTag = BasicMapFragment.class.getSimpleName();
    /**
     * Set in onViewCreated and read by loadMapUrl, so loadMapUrl can only load once the view has
     * been created.
     */
    public WebView mapView;
    /**
     * Comes from the "map_configuration" argument and must be present, because onViewCreated reads
     * its path, file name and title without a null check.
     */
    MapConfiguration mapConfiguration;
    /**
     * An optional overlay shown while a downloaded map loads; each use checks it for null because
     * the layout may not contain it.
     */
    LinearLayout progressLayout;
    private TextView progressText;
    private MapHost mapHost;

    public static BasicMapFragment newInstance() {
        return new BasicMapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is looked up as a MapHost when the fragment attaches, before any view exists.
        mapHost = getCallback(MapHost.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.map_basic_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = (WebView) view.findViewById(AppResources.IdRes.map);
        // Overview mode plus a wide viewport open the image zoomed out to fit the screen, while
        // the built-in controls still allow zooming in.
        mapView.getSettings().setBuiltInZoomControls(true);
        mapView.getSettings().setLoadWithOverviewMode(true);
        mapView.getSettings().setUseWideViewPort(true);
        // Color 0 is fully transparent, so the background behind the WebView shows around the
        // image.
        mapView.setBackgroundColor(0);
        // setDefaultZoom only takes effect on older WebView versions, so it is applied only up to
        // API 18.
        if(Build.VERSION.SDK_INT <= 18) {
            mapView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        mapConfiguration = BundleUtils.getValue("map_configuration", getArguments());

        try {
            progressLayout = (LinearLayout) getView().findViewById(AppResources.IdRes.progressRoot);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if(progressLayout != null) {

            progressLayout.setBackgroundColor(AppSettings.getInstance().getBackgroundColor());

            progressText = (TextView) progressLayout.findViewById(AppResources.IdRes.progressText);
            progressText.setTextColor(ThemeUtils.getTextColor(getActivity()));

        }

        // do not try to update the map if the map is hosted within a PagerActivity
        if (!(getActivity() instanceof PagerActivity)) {

            // The callback can arrive after the fragment has been detached, so getActivity is
            // checked before the dialog work is posted to the UI thread.
            AppUtils.executeTask(new MapUpdateChecker(new MapUpdateChecker.UpdateCheckCallback() {
                @Override
                public void onUpdateChecked(final boolean mapUpdateAvailable) {

                    if(getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mapUpdateAvailable) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getString(AppResources.StringRes.map_update_title));
                                    builder.setMessage(getString(AppResources.StringRes.map_update_message));
                                    builder.setPositiveButton(getString(AppResources.StringRes.settings_update_btn_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Starts the download with the current display and
                                            // configuration, then shows the overlay. It stays
                                            // visible until onImageReady returns a non-empty path;
                                            // a null or empty path leaves both the overlay and the
                                            // map as they are.
                                            AppUtils.executeTask(new MapImageLoader(getActivity(), getActivity().getWindowManager().getDefaultDisplay(), new MapImageLoader.ImageLoadCallback() {
                                                @Override
                                                public void onImageReady(String path) {
                                                    if(path != null && !"".equalsIgnoreCase(path)) {
                                                        loadMapUrl(path);
                                                        if(progressLayout != null) {
                                                            progressLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }, mapConfiguration));
                                            if(progressLayout != null) {
                                                progressLayout.setVisibility(View.VISIBLE);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton(getString(AppResources.StringRes.general_cancel), null);
                                    builder.show();
                                }
                            }
                        });

                    }

                }
            }, mapConfiguration));

        }

            // mapFileName takes precedence: its cached copy is used, and mapPath is kept only if
            // copying fails. With no file name, a non-empty mapPath is used, and an empty one
            // falls back to the bundled drawable.
            String path = mapConfiguration.mapPath;

            /* Check if there is an external map available from this context. */
            final String mapFileName = mapConfiguration.mapFileName;
            // The literal text "null" counts as a missing name, the same as null or empty.
            if (mapFileName != null && !TextUtils.isEmpty(mapFileName) && !mapFileName.equalsIgnoreCase("null")) {
                // The asset is copied once into the cache directory and reused later when exists()
                // finds it. For example, app id 42 and name "hall.png" read assets
                // maps/42/basic/hall.png and write cacheDir/hall.png.
                File cachedMapFileUri = new File(getActivity().getCacheDir() + "/" + mapFileName);
                if (!cachedMapFileUri.exists()) {
                    try {
                        InputStream dataStream = null;
                        final int guid = AppSettings.getInstance().getAppId();
                        dataStream = getActivity().getAssets().open("maps" + File.separator + guid + File.separator + "basic" + File.separator + mapFileName);
                        final byte[] buffer = new byte[dataStream.available()];

                        dataStream.read(buffer);
                        dataStream.close();

                        FileOutputStream fos = new FileOutputStream(cachedMapFileUri);
                        fos.write(buffer);
                        fos.close();
                        // Only a complete copy changes path; any exception while opening, reading
                        // or writing leaves path at mapPath.
                        path = cachedMapFileUri.getPath();
                    } catch (Exception e) {
                        /* Swallowing exception here */
                    }
                } else {
                    path = cachedMapFileUri.getAbsolutePath();
                }
            } else if(TextUtils.isEmpty(path)){

                // A drawable of 1 pixel or less in either dimension counts as no map, so path
                // becomes null and nothing is loaded.
                Drawable basicMapDrawable = getResources().getDrawable(AppResources.AppDrawables.basic_map);

                if(basicMapDrawable != null && basicMapDrawable.getIntrinsicWidth() > 1 && basicMapDrawable.getIntrinsicHeight() > 1) {
                    // the "file://" scheme is prepended below
                    path = "/android_res/drawable/basic_map.png";
                } else {
                    path = null;
                }

            }

            // The title is set unless the arguments contain set_title=false.
            final Boolean setTitle = BundleUtils.getValueOrDefault("set_title", true, getArguments());
            if (setTitle) {
                getActivity().setTitle(mapConfiguration.title());
            }

            if (path != null) {
                loadMapUrl("file://" + path);
            }

    }

    /**
     * Posts to the UI thread because the image loader may call it from elsewhere, and returns
     * quietly if the fragment is no longer attached.
     */
    public final void loadMapUrl(final String urlPath) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {

                // If either view is missing, the stack trace is printed, but finally still loads
                // the URL into mapView.
                try {
                    getView().findViewById(AppResources.IdRes.map_basic_empty).setVisibility(View.GONE);
                    getView().findViewById(AppResources.IdRes.map_basic_webview).setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    mapView.loadUrl(urlPath);
                }

            }
        });
    }

    /**
     * The host activity is looked up by this interface in onAttach; it declares no methods.
     */
    public interface MapHost {
    }

}
