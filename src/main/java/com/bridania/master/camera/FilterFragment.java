/*
 * Filter screen for a captured photo. The photo is decoded on the main thread when the view is
 * made, while a background thread loads the filters and their overlay images and hands the list
 * back through a main-looper Handler, which fills the strip. Taps then rebuild the preview, and
 * save or cancel end the screen through the host's FilterListener. The released flag, set when the
 * view goes, stops late results and taps from touching a dead view.
 */
package com.bridania.master.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filter.CameraFilter;
import com.bridania.master.util.ImageFileCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the cropped photo above a strip of the festival's filters. A tap on a filter draws it over
 * the photo; save writes the result over the cropped file and reports it to the host
 * ({@link FilterListener}). With AutoSave the photo is saved as it is, at once.
 */
public class FilterFragment extends BaseFragment {

    /**
     * Implemented by the host: onCancel when the user backs out or the photo cannot be read,
     * onImageSaved with the written file's URI.
     */
    public interface FilterListener {
        void onCancel();

        void onImageSaved(Uri imageUri);
    }

    /**
     * Takes the filters loaded off the main thread into the strip.
     */
    static final class FilterSelectHandler extends Handler {
        final FilterFragment fragment;

        FilterSelectHandler(FilterFragment fragment) {
            // Bound to the main looper so the strip is filled on the UI thread even though the
            // message is sent from the loader thread.
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            // The view may be gone by the time loading ends; then the list is dropped and nothing
            // is touched.
            if (fragment.released) {
                return;
            }
            List<CameraFilter> filters = (List<CameraFilter>) message.obj;
            // Stored before the adapter is set, so selections, which need a non-null list, work
            // from the first tap.
            fragment.filters = filters;
            FilterAdapter adapter = new FilterAdapter(fragment.getActivity(), filters);
            adapter.listener = new SelectionListener(this, filters);
            fragment.filterList.setAdapter(adapter);
        }

        static final class SelectionListener implements FilterAdapter.FilterSelectListener {
            final FilterFragment.FilterSelectHandler handler;
            final List<CameraFilter> filters;

            SelectionListener(FilterFragment.FilterSelectHandler handler, List<CameraFilter> filters) {
                this.handler = handler;
                this.filters = filters;
            }

            @Override
            public final void onFilterSelected(final int filterAt) {
                // Selections are ignored after the fragment is released or while it has no filters. The
                // index is read from the captured list.
                if (!this.handler.fragment.released && this.handler.fragment.filters != null) {
                    FilterFragment.applyFilter(this.handler.fragment, this.filters.get(filterAt));
                }
            }
        }
    }

    /**
     * Package-private so the nested handler and listener can read them; released turns true in
     * onDestroyView and never back.
     */
    boolean released;
    List<CameraFilter> filters;

    private FilterListener listener;
    private Uri imageUri;
    private Bitmap photo;
    /**
     * Last filter result; null until a filter is picked, and then save writes the plain photo.
     */
    private Bitmap filtered;
    /**
     * Overlay name to decoded bitmap; written by the loader thread and read when a filter is
     * applied.
     */
    private final Map<String, Bitmap> overlayImages = new HashMap<>();
    private ImageView preview;
    private RecyclerView filterList;

    /**
     * Arguments: Source, the photo's URI under Data, and AutoSave; the longer overload adds
     * ScreenWidth and RegulatorWidth.
     */
    public static FilterFragment newInstance(String source, Uri imageUri, boolean autoSave) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("Source", source);
        args.putParcelable("Data", imageUri);
        args.putBoolean("AutoSave", autoSave);
        fragment.setArguments(args);
        return fragment;
    }

    public static FilterFragment newInstance(String source, Uri imageUri, boolean autoSave, int width, int regulator) {
        FilterFragment fragment = newInstance(source, imageUri, autoSave);
        fragment.getArguments().putInt("ScreenWidth", width);
        fragment.getArguments().putInt("RegulatorWidth", regulator);
        return fragment;
    }

    /**
     * Draws the filter over the photo and shows the result; the photo itself stays as it was.
     */
    static void applyFilter(FilterFragment fragment, CameraFilter filter) {
        // Always starts from the original photo, so filters do not stack: picking A then B shows B
        // alone over the photo.
        fragment.filtered = filter.apply(fragment.photo, fragment.overlayImages);
        fragment.preview.setImageBitmap(fragment.filtered);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved on attach, so a host without FilterListener fails here, before any view is
        // made.
        listener = getCallback(FilterListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageUri = getArguments().getParcelable("Data");
        preview = (ImageView) view.findViewById(AppResources.IdRes.filter_preview);
        filterList = (RecyclerView) view.findViewById(AppResources.IdRes.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        setClickListeners(new int[]{AppResources.IdRes.filter_save, AppResources.IdRes.filter_cancel});

        try {
            InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            photo = null;
        }
        // An IOException and an undecodable stream both end here: the user is told, the host
        // cancels, and neither AutoSave nor loading runs.
        if (photo == null) {
            Toast.makeText(getActivity(), AppResources.StringRes.toast_loading_error, Toast.LENGTH_LONG).show();
            listener.onCancel();
            return;
        }
        preview.setImageBitmap(photo);

        // Returning here means no filter loading starts for an auto-saved photo.
        if (getArguments().getBoolean("AutoSave")) {
            save();
            return;
        }

        // Filters and their overlay images come from the database and the network: load them off
        // the main thread.
        final FilterSelectHandler handler = new FilterSelectHandler(this);
        // Read on the main thread before the thread starts, as getActivity may be null by the time
        // the loader runs.
        final Context context = getActivity().getApplicationContext();
        new Thread(() -> {
            List<CameraFilter> loaded = CameraFilter.loadAll(context);
            for (CameraFilter filter : loaded) {
                for (String name : filter.getImageOverlayNames()) {
                    InputStream in = ImageFileCache.openUrlStream(name);
                    // An overlay whose stream cannot be opened is left out of the map, and its
                    // ImageOverlay then draws nothing.
                    if (in != null) {
                        overlayImages.put(name, BitmapFactory.decodeStream(in));
                    }
                }
            }
            // The list travels in obj; handleMessage reads nothing else from the message.
            handler.obtainMessage(0, loaded).sendToTarget();
        }).start();
    }

    @Override
    public void onDestroyView() {
        // Set before the view is torn down so a pending filter message or tap sees it and skips
        // the dead views.
        released = true;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.IdRes.filter_save) {
            save();
        } else if (view.getId() == AppResources.IdRes.filter_cancel) {
            listener.onCancel();
        } else {
            super.onClick(view);
        }
    }

    private void save() {
        // Prefers the filtered image; with none chosen, or under AutoSave, the decoded photo is
        // written.
        Bitmap image = filtered != null ? filtered : photo;
        try {
            OutputStream out = getActivity().getContentResolver().openOutputStream(imageUri);
            // JPEG at quality 100, so even an unfiltered save re-encodes the file.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            listener.onImageSaved(imageUri);
        } catch (IOException e) {
            // On failure the host is not told, and the screen stays open for another try.
            Toast.makeText(getActivity(), AppResources.StringRes.camera_save_error, Toast.LENGTH_LONG).show();
        }
    }
}
