/*
 * Loads camera filters from the app database and applies them to photos. loadAll reads each
 * Filters row in JsonArrayIndexColumn order; the row constructor then pulls that filter's
 * ColorOverlays and ImageOverlays rows, keeps the valid ones and sorts them. apply draws those
 * overlays onto a copy of a photo, using bitmaps the caller loads for the names from
 * getImageOverlayNames.
 */
package com.bridania.master.camera.filter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CameraFilter {

	/** The festival package's Filters section; JsonArrayIndexColumn is the row's place in it. */
	public static final ModelTable TABLE = new PlainTable("Filters", null,
			"FilterId INTEGER PRIMARY KEY,FilterName TEXT,FilterDescription TEXT,FilterSampleImageUrl TEXT,JsonArrayIndexColumn INTEGER");

	public final String name;
    public final String sampleImageUrl;
	private final String description;
	private final List<Overlay> overlays;
    private final long filterId;
    private Context context;
    
	private static final String TAG = CameraFilter.class.getSimpleName();

	/**
	 * Builds the no-filter entry: its name comes from a string resource, its id is 0 and it has no
	 * overlays, so apply only copies the photo.
	 */
	private CameraFilter(Context context) {
        overlays = new ArrayList<Overlay>();
        this.context = context;
		name = this.context.getString(AppResources.StringRes.camera_no_filter);
		description = null;
		sampleImageUrl = null;
		filterId = 0;
	}

	/**
	 * Reads the filter on the cursor's current row, so the caller must position the cursor first.
	 * Overlays of both kinds are matched by FilterId, and rows whose isValid is false are dropped.
	 */
	private CameraFilter(Context context, Cursor filterCursor, Database database) {
        overlays = new ArrayList<Overlay>();
        this.context = context;
		name = filterCursor.getString(filterCursor.getColumnIndexOrThrow("FilterName"));
		description = filterCursor.getString(filterCursor.getColumnIndexOrThrow("FilterDescription"));
		sampleImageUrl = filterCursor.getString(filterCursor.getColumnIndexOrThrow("FilterSampleImageUrl"));

		filterId = filterCursor.getInt(filterCursor.getColumnIndexOrThrow("FilterId"));

		String where = "FilterId=" + filterId;

		Cursor colorOverlays = database.query("ColorOverlays", null, where, null, null);
		for (int i = 0; i < colorOverlays.getCount(); i++) {
			colorOverlays.moveToPosition(i);
			ColorOverlay colorOverlay = new ColorOverlay(colorOverlays);
			if (colorOverlay.isValid()) {
				overlays.add(colorOverlay);
			}
		}
		colorOverlays.close();

		Cursor imageOverlays = database.query("ImageOverlays", null, where, null, null);
		for (int i = 0; i < imageOverlays.getCount(); i++) {
			imageOverlays.moveToPosition(i);
			ImageOverlay imageOverlay = new ImageOverlay(imageOverlays);
			if (imageOverlay.isValid()) {
				overlays.add(imageOverlay);
			}
		}
		imageOverlays.close();

		//Overlays are sorted once all of them are added.
		Collections.sort(overlays);
	}

	/**
	 * The list always starts with the no-filter entry. Then come filters whose overlay keys all
	 * resolve, then those with a key that does not, each group in JsonArrayIndexColumn order. For
	 * rows A, B and C where only B has a missing overlay, the result is [no filter, A, C, B].
	 */
	public static List<CameraFilter> loadAll(Context context) {
		List<CameraFilter> filters = new ArrayList<CameraFilter>();
		List<CameraFilter> invalidFilters = new ArrayList<CameraFilter>();
		Database database = DatabaseManager.getAppDatabase();

		Cursor cursor = database.query("Filters", null, null, null, "JsonArrayIndexColumn");
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			CameraFilter filter = new CameraFilter(context, cursor, database);
			if (filter.hasMissingOverlay()) {
				invalidFilters.add(filter);
			} else {
				filters.add(filter);
			}
		}

		cursor.close();

		List<CameraFilter> validFilters = new ArrayList<CameraFilter>(filters);
		validFilters.addAll(invalidFilters);
		// Inserted last at index 0, so it leads the list; an empty table gives a one-element list.
		validFilters.add(0, new CameraFilter(context));
		return validFilters;
	}

	//Returns the non-empty image overlay names associated to the filter
	public final List<String> getImageOverlayNames()
	{
		List<String> imageOverlayNames = new ArrayList<String>();
		for(Overlay overlay : overlays)
		{
			if(overlay instanceof ImageOverlay)
			{
				ImageOverlay imgOverlay = (ImageOverlay)overlay;
				String imageName = imgOverlay.imageName;
				if(imageName != null && imageName.length() != 0)
				{
					imageOverlayNames.add(imageName);
				}
			}
		}
		return imageOverlayNames;
	}


	/**
	 * A copy of the photo with the overlays drawn over it in layer order. images holds the image
	 * overlays' pictures by name (see getImageOverlayNames).
	 */
	public final Bitmap apply(Bitmap photo, Map<String, Bitmap> images) {
		// The copy is made mutable because a Canvas can only draw into a mutable bitmap; the
		// caller's photo is not drawn on.
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// Overlays were sorted in the constructor, so each one draws over those before it in that
		// order.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, images);
		}
		return result;
	}

	/**
	 * True as soon as one overlay key has no OverlayLookup entry; a filter with no overlays gives
	 * false.
	 */
	private boolean hasMissingOverlay() {
		for (Overlay overlay : overlays) {
			if (OverlayLookup.find(overlay.key) == null) {
				return true;
			}
		}
		return false;
	}

	@Override public String toString() {
		return "{" + name + " [" + overlays.size() + "]}";
	}
}
