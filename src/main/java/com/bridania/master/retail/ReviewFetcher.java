/*
 * Runs off the UI thread with a point of interest id as its parameter. It downloads up to 999
 * reviews as a gzip-compressed JSON object, writes each entry of the Reviews array into the Review
 * table, and then calls the listener on the UI thread.
 */
package com.bridania.master.retail;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Fetches the reviews of a point of interest from the backend (gzip) into the app database's Review
 * table, then tells the listener (also when the fetch failed, so stored reviews still show).
 */
public class ReviewFetcher extends AsyncTask<Long, Void, Void> {

    public interface ReviewFetchListener {
        void onReviewsFetched();
    }

    private final ReviewFetchListener listener;

    public ReviewFetcher(ReviewFetchListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Long... ids) {
        try {
            // Only ids[0] is used, so execute must be given at least one id.
            String url = AppSettings.getInstance().getBaseUrl() + "/api/MapPin.svc/reviews?vid=" + ids[0] + "&count=999";
            JSONArray reviews = new JSONObject(AppUtils.readStream(new GZIPInputStream(new URL(url).openStream()))).getJSONArray("Reviews");
            Database database = DatabaseManager.getAppDatabase();
            // An entry lacking ReviewId, Rating or ReviewDateTime throws and stops the loop, but
            // rows already inserted stay. A missing Title or ReviewText becomes an empty string.
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject review = reviews.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("ReviewId", review.getLong("ReviewId"));
                values.put("MapPinId", ids[0]);
                values.put("Rating", review.getInt("Rating"));
                values.put("ReviewTitle", review.optString("Title"));
                values.put("ReviewText", review.optString("ReviewText"));
                values.put("CreatedDate", review.getLong("ReviewDateTime"));
                database.insert("Review", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs even when the fetch failed, because the exception was caught and doInBackground
        // still returned normally.
        listener.onReviewsFetched();
    }
}
