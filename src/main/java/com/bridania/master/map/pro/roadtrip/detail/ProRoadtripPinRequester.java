/*
 * Exchanges roadtrip data with the backend over HTTP: it loads a pin's reviews, submits new pins
 * and fetches pins around a point. Reviews and pin submission run in AsyncTasks that report on the
 * main thread through ReviewsListener or AddPinListener. fetchRoadtripPins instead blocks the
 * calling thread, which on Android must not be the main thread. Responses are read as
 * gzip-compressed JSON and parsed into plain holders; RoadtripPin and RoadtripType are Parcelable
 * so they can travel in bundles, as the detail fragment's arguments do. Errors are logged and
 * surface as a missing callback, onPinAddFailed, or a RoadtripResult holding whatever was parsed
 * before the error.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;
import com.bridania.master.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProRoadtripPinRequester {

    private static final String TAG = ProRoadtripPinRequester.class.getSimpleName();

    /**
     * onPinAdded gets back the same NewPinData that was submitted, not anything read from the
     * server's response.
     */
    public interface AddPinListener {
        void onPinAdded(NewPinData pin);
        void onPinAddFailed();
    }

    /**
     * Called only when reviews were loaded and parsed; on failure nothing is called at all.
     */
    public interface ReviewsListener {
        void onReviewsLoaded(ReviewsResult result);
    }

    /**
     * Starts as an empty list and 0.0, which loadReviews overwrites from the response.
     */
    public static final class ReviewsResult {
        public List<Review> reviews = new ArrayList<Review>();
        public double averageRating = 0.0;
    }

    /**
     * Filled with JSON opt defaults, so a missing date or rating becomes 0 and a missing title or
     * text becomes an empty string.
     */
    public static final class Review {
        public String title, text;
        public long date;
        public int rating;
    }

    /**
     * Returns at once; the listener is invoked later from the task's onPostExecute.
     */
    public static void fetchReviews(ReviewsListener l, RoadtripPin rp) {
        AppUtils.executeTask(new FetchReviewsTask(l, rp), new Void[]{});
    }

    public static void addPin(AddPinListener l, NewPinData npd) {
        AppUtils.executeTask(new AddPinTask(l, npd), new Void[]{});
    }

    private static final class FetchReviewsTask extends AsyncTask<Void, Void, ReviewsResult> {

        /**
         * The task holds the listener, often a fragment, until it finishes.
         */
        private ReviewsListener l;
        private RoadtripPin rp;

        public FetchReviewsTask(ReviewsListener l, RoadtripPin rp) {
            this.l = l;
            this.rp = rp;
        }

        @Override
        protected final void onPostExecute(ReviewsResult result) {
            // A null result means the load failed, and in that case no callback is made.
            if(result != null) {
                l.onReviewsLoaded(result);
            }
        }

        ReviewsResult loadReviews() {
            // For a pin with id 42 this yields base + "/api/MapPin.svc/reviews?vid=42&count=999",
            // so at most 999 reviews are asked for.
            String url = AppSettings.getInstance().getBaseUrl()
                    + "/api/MapPin.svc/reviews?"
                    + "vid=" + rp.id
                    + "&count=" + 999;

            // AppUtils.openStream returning null is treated as a failure and ends the load with
            // null.
            InputStream is = AppUtils.openStream(url);
            if(is == null) {
                return null;
            } else {
                try {
                    GZIPInputStream zis = new GZIPInputStream(is);
                    String contents = AppUtils.readStream(zis);
                    // The whole body has already been read into contents, so the source stream can
                    // be closed before parsing.
                    AppUtils.closeQuietly((Closeable) is);
                    is = null;
                    JSONObject jsonReviews = new JSONObject(contents);
                    jsonReviews.toString();
                    try {
                        ReviewsResult result = new ReviewsResult();
                        // getJSONArray throws if "Reviews" is missing, which the inner catch turns
                        // into a null result; optDouble yields NaN when "AverageRating" is
                        // missing.
                        JSONArray jsonReviewArray = jsonReviews.getJSONArray("Reviews");
                        result.averageRating = jsonReviews.optDouble("AverageRating");
                        for(int rr = 0; rr < jsonReviewArray.length(); ++rr) {
                            JSONObject jsonReview = jsonReviewArray.getJSONObject(rr);
                            Review review = new Review();
                            review.date = jsonReview.optLong("ReviewDateTime");
                            review.rating = jsonReview.optInt("Rating");
                            review.title = jsonReview.optString("Title");
                            review.text = jsonReview.optString("ReviewText");
                            result.reviews.add(review);
                        }
                        return result;
                    } catch (JSONException e) {
                        Log.e(TAG, "Error", e);
                    }

                } catch (Exception e) {
                    // Catches data that is not gzip, read errors and a body that is not a JSON
                    // object; each of these leads to the null return below.
                    Log.e(TAG, "Error", e);
                }
            }

            return null;
        }

        @Override
        protected final ReviewsResult doInBackground(Void... params) {
            return loadReviews();
        }
    }

    private static final class AddPinTask extends AsyncTask<Void, Void, Boolean> {

        private AddPinListener l;
        private NewPinData npd;

        public AddPinTask(AddPinListener l, NewPinData npd) {
            this.l = l;
            this.npd = npd;
        }

        /**
         * Returns true only on HTTP 200; any other status or any exception, including a null
         * npd.type, yields false.
         */
        Boolean submitPin() {
            DefaultHttpClient client;
            HttpPost request;
            HttpResponse response = null;
            StatusLine status = null;

            try {
                client = new DefaultHttpClient(AppUtils.getHttpParams());
                request = new HttpPost(AppSettings.getInstance().getBaseUrl()
                        + "/api/Roadtrip.svc/Roadtrip/pins/add");
                // With org.json, put with a null value removes the key, so every field set to null
                // below is left out of the body rather than sent as JSON null.
                JSONObject body = new JSONObject();

                // Collect Parameters
                body.put("AppId", 155);
                // The device type id comes from string resources and the Udid from app settings,
                // so both identify this install to the server.
                body.put("DeviceTypeId", String.valueOf(AppSettings.getInstance().getString(AppResources.StringIds.GP_APP_DEVICE_TYPE_ID)));
                body.put("Udid", AppSettings.getInstance().getDeviceId());

                body.put("RoadtripPinName", npd.name);
                body.put("FestAppRoadtripPinTypeId", npd.type.id);
                // A non-null address selects address mode and no coordinates are sent; otherwise
                // only Lat and Long go out, so 0.0, 0.0 is sent when the caller never set them.
                if(npd.address != null) {
                    body.put("Address1", npd.address);
                    body.put("Address2", null);
                    body.put("Address3", null);
                    body.put("City", npd.city);
                    body.put("State", npd.state);
                    body.put("Zip", npd.zip);
                } else {
                    body.put("Lat", npd.latitude);
                    body.put("Long", npd.longitude);
                }
                body.put("Phone", null);
                body.put("Url", null);
                body.put("FacebookId", null);
                body.put("Rating", null);
                body.put("ReviewTitle", null);
                body.put("ReviewText", null);

                String json = body.toString();

                // The body is encoded as UTF-8 and labelled text/plain by the header below.
                StringEntity entity = new StringEntity(json, "UTF-8");
                request.setEntity(entity);

                request.addHeader("Content-Type", "text/plain");

                response = client.execute(request);

                status = response.getStatusLine();
                // Only 200 counts as success; other 2xx codes are logged as failures like any
                // error status.
                if(status.getStatusCode() == 200) {
                    return true;
                } else {
                    Log.e(TAG, "Response Code:" + status.getStatusCode());
                    Log.e(TAG, "Response Reason:" + status.getReasonPhrase());
                }

            } catch(Exception e2) {
                Log.e(TAG, "Error Loading Roadtrip:", e2);
            }

            return false;
        }
        @Override
        protected final Boolean doInBackground(Void... params) {
            return submitPin();
        }

        @Override
        protected final void onPostExecute(Boolean success) {
            // submitPin only returns true or false, so unboxing here cannot meet null.
            if(success) {
                l.onPinAdded(npd);
            } else {
                l.onPinAddFailed();
            }
        }
    }

    /**
     * address decides the submission mode in submitPin: non-null sends address fields, null sends
     * latitude and longitude.
     */
    public static final class NewPinData {
        public String name, address, city, state, zip;
        public double latitude, longitude;
        public RoadtripType type;
    }

    public static final class RoadtripResult {
        public List<PinCategory> categories = new ArrayList<PinCategory>();
        public List<RoadtripType> types = new ArrayList<RoadtripType>();
        /**
         * Package-private; callers outside reach pins only through getPinsForType.
         */
        List<RoadtripPin> pins = new ArrayList<RoadtripPin>();

        /**
         * Builds a new list by scanning every pin and matching typeId to the type's id, keeping
         * response order; a type with no pins gives an empty list.
         */
        public final List<RoadtripPin> getPinsForType(RoadtripType type) {
            ArrayList<RoadtripPin> pins = new ArrayList<RoadtripPin>();
            for(RoadtripPin pin : this.pins) {
                if(pin.typeId == type.id) {
                    pins.add(pin);
                }
            }
            return pins;
        }
    }

    /**
     * Always returns a non-null RoadtripResult; on a non-200 status it is empty, and after an
     * exception it holds the categories, types and pins added before the exception.
     */
    public static RoadtripResult fetchRoadtripPins(LatLng center, double radiusMeters) {
        RoadtripResult result = new RoadtripResult();
        try {
            long startTime = System.currentTimeMillis();
            DefaultHttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
            HttpPost request = new HttpPost(AppSettings.getInstance().getBaseUrl()
                    + "/api/Roadtrip.svc/Roadtrip/pins/aroundme");
            HttpResponse response = null;
            StatusLine status = null;

            JSONObject obj = new JSONObject();
            obj.put("AppId", 155);
            obj.put("DeviceTypeId", AppSettings.getInstance().getString(AppResources.StringIds.GP_APP_DEVICE_TYPE_ID));
            obj.put("Lat", center.latitude);
            obj.put("Long", center.longitude);
            obj.put("Radius", radiusMeters);
            obj.put("Start", 0);
            // Start 0 and Take 999 request the first page of at most 999 pins, each with up to 10
            // reviews.
            obj.put("Take", 999);
            obj.put("MaxReviewsPerMapPin", 10);

            String json = obj.toString();
            String.format("requestRoadtripPins:\n%s", json);
            StringEntity se = new StringEntity(json);
            request.setEntity(se);

            request.addHeader("Content-Type", "text/plain");

            response = client.execute(request);
            status = response.getStatusLine();
            if(status.getStatusCode() == 200) {
                // The whole body is buffered, then decompressed in 128 KB reads, each read decoded
                // as UTF-8 and appended.
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                GZIPInputStream gzis = new GZIPInputStream(bais);
                byte[] buffer = new byte[128 * 1024];
                int read = gzis.read(buffer);
                StringBuilder sb = new StringBuilder();
                while (read != -1) {
                    sb.append(new String(buffer, 0, read, "UTF-8"));
                    read = gzis.read(buffer);
                }

                /* Sample JSON:
                 {
                    "MapPins": {
                        "MapPinCategory": [...],
                        "MapPinTypes": [...],
                        "etc": [...]
                    }
                 }
                 */
                JSONObject jsonPins = new JSONObject(sb.toString());
                // getJSONObject throws when "MapPins" is missing, which the outer catch logs,
                // leaving the result empty.
                jsonPins = jsonPins.getJSONObject("MapPins");

                // optJSONArray gives null for a missing key, hence the null checks before each
                // loop.
                JSONArray categoriesArray = jsonPins.optJSONArray("MapPinCategory");
                JSONArray categoryTypesArray = jsonPins.optJSONArray("MapPinTypes");

                // Categories:
                if(categoriesArray != null) {
                    for(int i = 0; i < categoriesArray.length(); i++) {
                        JSONObject jsonCategory = categoriesArray.getJSONObject(i);
                        PinCategory category = new PinCategory();
                        category.id = jsonCategory.optLong("MapPinCategoryId");
                        category.name = jsonCategory.optString("MapPinCategoryName");
                        category.sortOrder = jsonCategory.optInt("SortOrder");
                        category.color = jsonCategory.optString("CategoryColor");
                        result.categories.add(category);
                    }
                }

                // Types, each with its pins stored under the type name
                if(categoryTypesArray != null) {
                    for(int i = 0; i < categoryTypesArray.length(); i++) {
                        JSONObject jsonType = categoryTypesArray.getJSONObject(i);
                        RoadtripType t = RoadtripType.fromJson(jsonType);
                        result.types.add(t);
                        // A type's pins sit in an array inside MapPins whose key is the type's
                        // MapPinTypeName, so a type with no such array contributes no pins.
                        JSONArray pinsArray = jsonPins.optJSONArray(t.name);
                        if(pinsArray != null) {
                            for(int p = 0; p < pinsArray.length(); p++) {
                                RoadtripPin pin = RoadtripPin.fromJson(pinsArray.getJSONObject(p));
                                result.pins.add(pin);
                            }
                        }
                    }
                }

                // Summary statistics; formatted only, not logged
                String.format("Total Categories: %d", result.categories.size());
                String.format("Total Types: %d", result.types.size());
                String.format("Total Pins: %d", result.pins.size());

                // Each distinct latitude and longitude pair is counted once, compared with
                // LatLng.equals; the count only feeds the formatted string below.
                List<LatLng> totalPositions = new ArrayList<LatLng>();
                int typesTotalPins = 0;
                for(RoadtripType t : result.types) {
                    List<RoadtripPin> typePins = result.getPinsForType(t);
                    typesTotalPins += typePins.size();
                    for(RoadtripPin pin : typePins) {
                        LatLng position = new LatLng(pin.latitude, pin.longitude);
                        if(!totalPositions.contains(position)) {
                            totalPositions.add(position);
                        }
                    }
                }

                String.format("Total Unique LatLngs: %d", totalPositions.size());
                String.format("Total Pins included in type: %d", typesTotalPins);

                long finishTime = System.currentTimeMillis();
                String.format("Total Time: %d", finishTime-startTime);
            } else {
                Log.e(TAG, "Response Code:" + status.getStatusCode());
                Log.e(TAG, "Response Reason:" + status.getReasonPhrase());
            }
        } catch (Exception e2) {
            // Also catches JSON errors inside the loops, so a malformed element stops parsing at
            // that point.
            Log.e(TAG, "Error Loading Roadtrip", e2);
        }

        return result;
    }

    /**
     * Roadtrip Pin Data Class
     */
    public static class RoadtripPin extends Model implements Parcelable {
        public long id, typeId;
        public String name;
        public double latitude, longitude;
        public String website, address1, address2, address3, city, state, zip;
        public double averageRating;

        /**
         * optString gives an empty string for a missing key and the text "null" for a JSON null,
         * which is why the detail fragment filters both; a missing Lat or Long becomes NaN, and
         * without MapPinAddress all address fields stay null.
         */
        public static RoadtripPin fromJson(JSONObject o) {
            RoadtripPin pin = new RoadtripPin();
            pin.id = o.optLong("MapPinId");
            pin.typeId = o.optLong("MapPinTypeId");
            pin.name = o.optString("MapPinName");
            pin.latitude = o.optDouble("Lat");
            pin.longitude = o.optDouble("Long");
            pin.website = o.optString("MapPinWebsite");
            pin.averageRating = o.optDouble("AverageRating");

            JSONObject addressObj = o.optJSONObject("MapPinAddress");
            if(addressObj != null) {
                pin.address1 = addressObj.optString("Address1");
                pin.address2 = addressObj.optString("Address2");
                pin.address3 = addressObj.optString("Address3");
                pin.city = addressObj.optString("City");
                pin.state = addressObj.optString("StateAbbr");
                pin.zip = addressObj.optString("Zip");
            }

            return pin;
        }

        /**
         * Private, so instances come only from fromJson or the Parcel constructor.
         */
        private RoadtripPin() {

        }

        /**
         * This parcelable constructor is needed for reconstruction of the object.
         * The class implements the Parcelable interface.
         *
         * @param in RoadtripPin Parcelable object.
         *
         */
        public RoadtripPin(Parcel in) {
            // Reads must follow writeToParcel field by field, with state before city in both;
            // changing one order without the other shifts every later field.
            this.id = in.readLong();
            this.typeId = in.readLong();
            this.name = in.readString();
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
            this.website = in.readString();
            this.address1 = in.readString();
            this.address2 = in.readString();
            this.address3 = in.readString();
            this.state = in.readString();
            this.city = in.readString();
            this.zip = in.readString();
            this.averageRating = in.readDouble();
        }

        @Override
        public final long getId() {
            return id;
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PRO_ROADTRIP;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags apply.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is what the Parcel constructor reads back.
            dest.writeLong(id);
            dest.writeLong(typeId);
            dest.writeString(name);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(website);
            dest.writeString(address1);
            dest.writeString(address2);
            dest.writeString(address3);
            dest.writeString(state);
            dest.writeString(city);
            dest.writeString(zip);
            dest.writeDouble(averageRating);
        }

        /**
         * createFromParcel rebuilds each pin through the Parcel constructor, and newArray supplies
         * a correctly typed array.
         */
        public static final Creator<RoadtripPin> CREATOR = new Creator() {
            @Override
            public Object[] newArray(int size) {
                return new RoadtripPin[size];
            }

            @Override
            public Object createFromParcel(Parcel source) {
                return new RoadtripPin(source);
            }
        };
    }

    /**
     * Pin category
     */
    public static final class PinCategory {
        /**
         * Values are copied from the response as read; color stays the raw string received.
         */
        public long id;
        public String name, color;
        public int sortOrder;
    }

    /**
     * Pin type; its name keys the pin array in the response
     */
    public static class RoadtripType implements Parcelable {
        /**
         * name is both the display key from the server and the key of this type's pin array in
         * MapPins.
         */
        public long id;
        public String name;
        public String displayName;
        public int sortOrder;
        public long categoryId;
        public String markerColor;

        /**
         * Uses the same opt defaults as RoadtripPin.fromJson: 0 for missing numbers and an empty
         * string for missing text.
         */
        public static RoadtripType fromJson(JSONObject o) {
            RoadtripType type = new RoadtripType();
            type.id = o.optLong("MapPinTypeId");
            type.name = o.optString("MapPinTypeName");
            type.displayName = o.optString("MapPinTypeDisplayName");
            type.sortOrder = o.optInt("SortOrder");
            type.categoryId = o.optLong("MapPinCategoryId");
            type.markerColor = o.optString("MarkerImageColor");
            return  type;
        }

        public RoadtripType() {

        }

        /**
         * This parcelable constructor is needed for reconstruction of the object.
         * The class implements the Parcelable interface.
         *
         * @param in RoadtripType Parcelable object.
         *
         */
        public RoadtripType(Parcel in) {
            // Follows writeToParcel's order exactly; a field added to one must be added to the
            // other in the same place.
            this.id = in.readLong();
            this.name = in.readString();
            this.displayName = in.readString();
            this.sortOrder = in.readInt();
            this.categoryId = in.readLong();
            this.markerColor = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(displayName);
            dest.writeInt(sortOrder);
            dest.writeLong(categoryId);
            dest.writeString(markerColor);
        }

        /**
         * Rebuilds types through the Parcel constructor, so a RoadtripType can be put into and
         * read from a bundle like a pin.
         */
        public static final Creator<RoadtripType> CREATOR = new Creator() {
            @Override
            public Object[] newArray(int size) {
                return new RoadtripType[size];
            }

            @Override
            public Object createFromParcel(Parcel source) {
                return new RoadtripType(source);
            }
        };
    }
}
