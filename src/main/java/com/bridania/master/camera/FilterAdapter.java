/*
 * Binds a list of camera filters to rows that each hold a title and a sample thumbnail, and
 * reports taps as list positions through FilterSelectListener. Row 0 is shown as the no-filter
 * entry with a bundled drawable, and the other rows fetch their filter's sample image by URL. That
 * fetch works directly on the fields of one shared ImageViewLoader: its soft in-memory cache
 * first, then its disk cache, then a download, with the loader's executor running the load and
 * download tasks. The listener field is assigned from outside this class and is called without a
 * null check, so it must be set before any row is tapped.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.camera.filter.CameraFilter;
import com.bridania.master.util.ImageFileCache;
import com.bridania.master.util.ImageViewLoader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private static final String TAG = FilterAdapter.class.getSimpleName();

    private Context context;
    /**
     * Every bind uses TAG as the key, so this map holds at most one loader. That loader is created
     * on the first bind of a row past position 0 and sized from that row's thumbnail.
     */
    private HashMap<String, ImageViewLoader> loaders = new HashMap<String, ImageViewLoader>();
    private List<CameraFilter> filters;
    FilterSelectListener listener;

    public FilterAdapter(Context context, List<CameraFilter> filterList) {
        this.context = context;
        filters = filterList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(AppResources.LayoutIds.filter_view, viewGroup, false);

        return new FilterViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FilterViewHolder holder = (FilterViewHolder)viewHolder;

        CameraFilter filter = filters.get(position);
        // Null entries are skipped entirely.
        if (filter != null) {
            if (position == 0) {
                // "No Filter" is first, and no preview photo
                holder.titleText.setText(this.context.getString(AppResources.StringRes.camera_no_filter));
                holder.thumbnail.setImageResource(AppResources.AppDrawables.camera_sample_thumb);
            } else {
                holder.titleText.setText(filter.name);
                // Clears the recycled view's old bitmap, so a previous filter's thumbnail does not
                // show while this one loads.
                holder.thumbnail.setImageBitmap(null);

                final ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                final Resources resources = this.context.getResources();
                final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                final float density = displayMetrics.density;
                // The loader takes dp: the thumbnail layout sizes (px) over density, truncated:
                // 90 / 1.5 gives 60.
                final float px = (float) params.width / density;
                final float themeHeightPx = (float) params.height / density;

                final Context context = this.context;
                final String name = TAG;
                final int themeWidth = (int) px;
                final int themeHeight = (int) themeHeightPx;
                // The loader's target size is fixed when it is created, so later rows reuse the
                // first row's dp size even if their layout params differ.
                if (!this.loaders.containsKey(name)) {
                    this.loaders.put(name, new ImageViewLoader(context, themeWidth, themeHeight));
                }
                final ImageViewLoader imageLoader = this.loaders.get(name);

                final ImageView imageView = holder.thumbnail;
                final String url = filter.sampleImageUrl;
                if (imageView == null) {
                    throw new NullPointerException("ImageView may not be null");
                }
                // A filter with no sample URL keeps the cleared, empty thumbnail.
                if (url != null) {
                    // Use the in-memory bitmap if it is still referenced
                    SoftReference<Bitmap> reference = imageLoader.softCache.get(url);
                    Bitmap bitmap;
                    if (reference == null) {
                        bitmap = null;
                    } else {
                        bitmap = reference.get();
                    }
                    // On a cache hit the bitmap is set at once; clearAnimation stops any animation
                    // left on the recycled view.
                    if (bitmap != null) {
                        imageView.clearAnimation();
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // Records the URL this view now wants and adds the view to the list
                        // waiting on that URL, creating the list on first use.
                        imageLoader.viewUrls.put(imageView, url);
                        ArrayList<ImageView> views = imageLoader.pendingViews.get(url);
                        if (views == null) {
                            views = new ArrayList<ImageView>();
                            imageLoader.pendingViews.put(url, views);
                        }
                        views.add(imageView);
                        // With no file cache on the loader, the view is queued but no task is
                        // started here.
                        if (imageLoader.loader != null) {
                            ImageFileCache fileCache = imageLoader.loader;
                            File file = fileCache.getCacheFile(url);
                            // Load from disk when the file is already cached
                            synchronized (fileCache.cachedFiles) {
                                if (fileCache.cachedFiles.contains(file.getAbsolutePath())) {
                                    try {
                                        // A rejected task, for example after the executor has shut
                                        // down, is logged and not rethrown. The return still skips
                                        // the download step below.
                                        fileCache.executor.execute(fileCache.new LoadTask(url));
                                    } catch (Exception e) {
                                        Log.e(ImageFileCache.TAG,
                                                "Exception while trying to execute task. Probably because the pool is already shutdown.",
                                                e);
                                    }
                                    return;
                                }
                            }
                            // Otherwise start a download unless one is already pending
                            synchronized (fileCache.inProgressUrls) {
                                // inProgressUrls prevents a second DownloadTask for a URL that is
                                // already downloading; later views only join the pending list.
                                if (!fileCache.inProgressUrls.contains(url)) {
                                    fileCache.inProgressUrls.add(url);
                                    try {
                                        fileCache.executor.execute(fileCache.new DownloadTask(url));
                                    } catch (Exception e) {
                                        Log.e(ImageFileCache.TAG,
                                                "Exception while trying to execute task. Probably because the pool is already shutdown.",
                                                e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return filters.size();
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself, so ids follow the order of the list rather than the
        // filter.
        return i;
    }

    public interface FilterSelectListener {
        void onFilterSelected(int position);
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleText;
        protected ImageView thumbnail;

        public FilterViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(AppResources.IdRes.filter_text);
            thumbnail = (ImageView) itemView.findViewById(AppResources.IdRes.filter_image);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Passes the row's current layout position, which is the index into filters.
            listener.onFilterSelected(getLayoutPosition());
        }
    }
}
