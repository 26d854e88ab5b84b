/*
 * Collects a star rating, a title and a text in an alert dialog. On submit it first stores the
 * review locally when a saves table was given, then posts it as JSON on a background thread. The
 * review kind, the item id and the saves table travel only in the arguments bundle set by
 * withArgs, which subclasses reuse with their own service name and table.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.settings.AppSettings;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lets the user rate and review an event or a menu item (a POI in ReviewPOIDialogFragment). The
 * review is posted to the backend's reviews of that kind; a menu item's or POI's review is also
 * kept as the user's own in its saves table (marked tried; KeyAdd1 rating, KeyAdd2 title, KeyAdd3
 * text).
 */
public class ReviewDialogFragment extends DialogFragment {

    public static ReviewDialogFragment newInstance(MapPinItem item) {
        // Menu item reviews go to the MapPinItem service and are also saved in MapPinSaves.
        return withArgs(new ReviewDialogFragment(), "MapPinItem", item.getId(), "MapPinSaves");
    }

    public static ReviewDialogFragment newInstance(Event event) {
        // Event reviews have no saves table, so they are only posted.
        return withArgs(new ReviewDialogFragment(), "Event", event.getId(), null);
    }

    /**
     * Generic so that a subclass factory gets its own type back; a null savesTable turns off the
     * local copy.
     */
    protected static <T extends ReviewDialogFragment> T withArgs(T fragment, String service, long id, String savesTable) {
        Bundle args = new Bundle();
        args.putString("service", service);
        args.putLong("id", id);
        args.putString("saves_table", savesTable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.review_dialog, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringRes.review_dialog_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(AppResources.StringRes.review_dialog_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rating is cast to int, which truncates any fraction, so a bar
                        // showing 3.5 sends 3.
                        submit((int) ((RatingBar) view.findViewById(AppResources.IdRes.review_dialog_rating)).getRating(),
                                ((EditText) view.findViewById(AppResources.IdRes.review_dialog_title)).getText().toString(),
                                ((EditText) view.findViewById(AppResources.IdRes.review_dialog_text)).getText().toString());
                    }
                })
                .create();
    }

    private void submit(final int rating, final String title, final String text) {
        final Bundle args = getArguments();
        final long id = args.getLong("id");
        // The local write runs on the UI thread before the post, so the user's own review is kept
        // even if the upload fails.
        if (args.getString("saves_table") != null) {
            saveOwnReview(DatabaseManager.getUserDatabase(), args.getString("saves_table"), id, rating, title, text);
        }
        // For menu item 42 this is the base URL followed by /api/MapPinItem.svc/reviews?vid=42.
        final String url = AppSettings.getInstance().getBaseUrl() + "/api/" + args.getString("service") + ".svc/reviews?vid=" + id;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    // The body keys are Rating, Title and ReviewText, encoded as UTF-8.
                    out.write(new JSONObject().put("Rating", rating).put("Title", title).put("ReviewText", text).toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the request complete. The code itself is not
                    // checked, and any failure is only printed, never shown to the user.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates or inserts by MapPinId. An existing row keeps its other columns and gets the tried
     * flag and the review fields; a missing row is inserted with the id added. The rating is
     * stored as text, which ViewMyReviewDialog parses back.
     */
    private static void saveOwnReview(Database database, String table, long id, int rating, String title, String text) {
        ContentValues values = new ContentValues();
        values.put("IsTried", 1);
        values.put("KeyAdd1", String.valueOf(rating));
        values.put("KeyAdd2", title);
        values.put("KeyAdd3", text);
        Cursor c = database.query(table, new String[] {"MapPinId"}, "MapPinId=?", new String[] {String.valueOf(id)}, null);
        boolean exists = c.moveToFirst();
        c.close();
        if (exists) {
            database.update(table, values, "MapPinId=" + id);
        } else {
            values.put("MapPinId", id);
            database.insert(table, values);
        }
    }
}
