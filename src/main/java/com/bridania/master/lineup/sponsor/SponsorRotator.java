/*
 * Rotates sponsor banners round-robin through one shared list loaded from the Sponsors table. A
 * lazily created instance fills the static loader, index and list on first use through hasSponsors
 * or showNextSponsor. Each showNextSponsor call binds the current sponsor to the given image view,
 * logs a view event, and advances the index, wrapping back to 0 after the last sponsor. With three
 * sponsors, successive calls show 0, 1, 2, 0. refreshImages asks the loader for every sponsor
 * image without a target view, and does nothing when the list has not been loaded.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Sponsor;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.ImageTable;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public final class SponsorRotator {
    private static SponsorRotator instance;

    /**
     * The constructor does the loading, so this runs it once and later calls return early.
     */
    private static synchronized void ensureInstance() {
        if (instance != null) {
            return;
        }

        instance = new SponsorRotator();
    }

    public static ImageLoader imageLoader;
    public static ArrayList<Sponsor> sponsors;
    /**
     * Position of the next sponsor to show. It is shared by every caller and is only advanced
     * inside the synchronized showNextSponsor.
     */
    public static int index;

    private SponsorRotator() {
        super();
        imageLoader = new ImageLoader();
        index = 0;
        loadSponsors();
    }

    public static boolean hasSponsors() {
        ensureInstance();
        return (sponsors.isEmpty() == false);
    }

    public static synchronized Sponsor showNextSponsor(ImageView imageView, final Context context) {
        ensureInstance();

        // Wrapping happens before the read, so after the last sponsor the next call starts again
        // at 0.
        if (index == sponsors.size()) {
            index = 0;
        }

        final Sponsor sponsor = sponsors.get(index);
        final String name = sponsor.name;
        final String url = sponsor.url;
        // Name and URL are captured as finals, so the click opens this sponsor even after the
        // index has moved on.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                Analytics.trackEventWithLabel(context,
                        context.getResources().getString(AppResources.StringRes.analytics_category_sponsor),
                        context.getResources().getString(AppResources.StringRes.analytics_action_click),
                        name);

                if (url != null) {
                    String tempurl = url;

                    // Prefix a scheme only when the URL has none
                    if (!tempurl.contains("http://") && !tempurl.contains("https://")) {
                        tempurl = "http://" + url;
                    }

                    Intent intent = WebActivity.createIntent(context, tempurl, name);
                    context.startActivity(intent);
                }
            }

        });

        // A bitmap already in ImageTable is shown at once. Otherwise the loader fetches the same
        // URL into the view.
        Bitmap cachedBitmap = ImageTable.getBitmap(sponsor.imageUrl2x);

        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            imageLoader.displayImage(sponsors.get(index).imageUrl2x, imageView);
        }

        Analytics.trackEventWithLabel(context,
                context.getResources().getString(AppResources.StringRes.analytics_category_sponsor),
                context.getResources().getString(AppResources.StringRes.analytics_action_view),
                name);

        // The index is advanced only after the view, listener and analytics are set up.
        ++index;

        return sponsor;
    }

    private static void loadSponsors() {
        sponsors = new ArrayList<Sponsor>();

        // Every row of the Sponsors table becomes a Sponsor in query order, and the cursor is
        // closed even if conversion throws.
        Cursor cursor = DatabaseManager.getAppDatabase().rawQuery("SELECT * FROM Sponsors");
        try {
            if (cursor.moveToFirst()) {
                do {
                    sponsors.add((Sponsor) Sponsor.TABLE.fromCursor(cursor));
                }

                while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Unlike the other entry points, this does not create the instance. It only makes sure a
     * loader exists.
     */
    public static void refreshImages() {

        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }

        if (sponsors != null) {

            for(int i = 0; i<sponsors.size(); i++) {

                imageLoader.displayImage(sponsors.get(i).imageUrl2x, (ImageView) null);
            }
        }
    }

}
