/*
 * Shows the detail profile of one parking row: a header with its name and address, an about tab
 * built from its description, and a tab listing its reviews. The row comes from newInstance, or on
 * attach is fetched again from ModelManager by the saved id. onViewCreated then requests a model
 * with this fragment as resolver. load and resolve read the reviews from the database, and store
 * builds the tabs, fills them through populate and wires two web views. The heights those web
 * views report decide whether the read-more toggle is shown, and onClick then swaps or animates
 * between them using the summaryShown flag.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseViewHelper;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.AlertTable;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.Review;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParkingDetailFragment extends ProfileFragment implements CachedModel.Resolver {
    public interface ParkingDetailListener {
        void onClickMap();
        void onClickLocation();

        void onClickWriteReview(long eventId);
    }

    private static final String TAG = ParkingDetailFragment.class.getSimpleName();

    /**
     * Content heights reported by the summary and full web views; -1 means not reported yet, and
     * onResume sets both back to -1.
     */
    private int summaryHeight;
    private int fullHeight;
    /**
     * Makes the visibility decision in the height callback run only once per resume, after both
     * heights are known.
     */
    private boolean heightsMeasured;
    View placeholderView;
    /**
     * Read from a feature flag in store; true makes the read container animate the summary web
     * view's height, false makes it swap which web view is visible.
     */
    public boolean bioExpandEnabled;

    private AlertTable parking;
    /**
     * Set false by populate once a non-empty description is found; onClick toggles the read views
     * only while it is false, so clicks before populate or with an empty description do nothing.
     */
    private boolean hasBio = true;

    /**
     * Filled by loadReviews, newest first; populate iterates it, so it must be set before store
     * runs.
     */
    private List<Review> reviews;
    private ProgressDialog loadingDialog;
    private String loadingMessage;

    private TextView headerTextView;
    private TextView addressView;

    /**
     * Shut down in onPause and initialised again in onResume.
     */
    private ImageLoader lifecycleHelper;

    /**
     * Set in store just before populate; populate builds the about tab only when it is true.
     */
    private boolean detailsReady;

    /**
     * Taken from getCallback in onAttach; a click on the map container is forwarded to its
     * onClickLocation.
     */
    private ParkingDetailListener listener;

    private ProfileWebView summaryWebView;
    private ProfileWebView fullWebView;
    private TextView readMoreButton;
    private View readContainer;
    /**
     * Both animations are built on the first animated click and reused by later clicks.
     */
    private HeightAnimation expandAnimation;
    private HeightAnimation collapseAnimation;
    private int expandHeight;
    /**
     * In swap mode it is true while the full web view is the visible one; in animated mode it is
     * true after a collapse, so the next click expands.
     */
    private boolean summaryShown;
    private boolean animationsReady;
    private String readMoreText;
    private String readLessText;

    /**
     * The parking row is kept in a field, and every later method reads it, so the fragment must be
     * built through this method. Its id goes into the arguments, from which a recreated fragment
     * loads the row again.
     */
    public static ParkingDetailFragment newInstance(AlertTable parking) {
        ParkingDetailFragment fragment = new ParkingDetailFragment();
        fragment.parking = parking;
        Bundle args = new Bundle();
        // The key must match the one onAttach reads back.
        args.putLong("ModelId", parking.getId());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final String getAnalyticsPrefix() {
        return "Parking";
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = getCallback(ParkingDetailListener.class);
        // The field is null when the fragment was recreated by the framework rather than built
        // through newInstance; the row is then fetched again by the id saved in the arguments.
        if (parking == null) {
            parking = (AlertTable) ModelManager.getInstance().getModel(Model.ModelType.PARKING, getArguments().getLong("ModelId"), true);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle args) {
        super.onViewCreated(view, args);
        lifecycleHelper = new ImageLoader();

        placeholderView = new View(getActivity());

        loadingMessage = getString(AppResources.StringRes.pull_to_refresh_pull_label);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);


        headerTextView = ((TextView) view.findViewById(AppResources.IdRes.prof_hdr_details));

        // The key is "POI" plus the row id, e.g. "POI42" for id 42; this fragment's load, resolve
        // and store methods serve the request.
        ModelManager.getInstance().requestModel("POI" + parking.getId(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the heights lets the web views' next reports run the read-more decision again.
        summaryHeight = -1;
        fullHeight = -1;
        heightsMeasured = false;
        try{
            headerTextView.setTextColor(Color.WHITE);
            // addressView is assigned only in populate, and only when the address is non-empty;
            // until then this call throws, and the catch prints the exception so onResume still
            // reaches lifecycleHelper.init.
            addressView.setTextColor(Color.parseColor("#3f3f3f"));
        }catch(Exception e){
            e.printStackTrace();
        }
        lifecycleHelper.init();
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == AppResources.IdRes.artist_detail_about_read_container) {
            // Acts only after populate found a description.
            if(!hasBio) {
                if (!bioExpandEnabled) {
                    if (summaryShown) {
                        summaryWebView.setVisibility(View.VISIBLE);
                        fullWebView.setVisibility(View.GONE);
                        readMoreButton.setText(readLessText);
                        summaryShown = false;
                    } else {
                        fullWebView.setVisibility(View.VISIBLE);
                        summaryWebView.setVisibility(View.GONE);
                        readMoreButton.setText(readMoreText);
                        summaryShown = true;
                    }
                } else {
                    // On the first animated click, the summary web view is measured with an
                    // unspecified size to get its full natural height as the expand target; the
                    // collapse target is fixed at 300.
                    if(!animationsReady) {
                        summaryWebView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        expandHeight = summaryWebView.getMeasuredHeight();
                        expandAnimation = new HeightAnimation(summaryWebView, expandHeight, true);
                        collapseAnimation = new HeightAnimation(summaryWebView, 300, false);

                        expandAnimation.setDuration(500);
                        collapseAnimation.setDuration(500);
                        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animationsReady = true;
                    }
                    if (summaryShown) {
                        summaryWebView.startAnimation(expandAnimation);
                        readMoreButton.setText(readLessText);
                        summaryShown = false;
                    } else {
                        summaryWebView.startAnimation(collapseAnimation);
                        readMoreButton.setText(readMoreText);
                        summaryShown = true;
                    }
                }
            }

        } else if (viewId == AppResources.IdRes.artist_detail_about_map_container){
            listener.onClickLocation();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public void onClickMap() {
        // Recolours the header text before opening MapTabActivity.
        headerTextView.setTextColor(getResources().getColor(AppResources.ColorRes.profile_header_liked));
        Intent intent = new Intent(getActivity(), MapTabActivity.class);
        startActivity(intent);
    }

    private void populate() {
        // The address is shown, except that null or the literal string "null" becomes an empty
        // subtitle.
        final String desc = (parking.address == null || parking.address.equals("null")) ? "" : parking.address;
        setHeaderDetails(parking.name, desc, null);


        // populate DETAILS tab
        if (detailsReady) {
            LinearLayout aboutTabListView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_about, null);

            BaseViewHelper.setClickListeners(this, aboutTabListView, new int[]{AppResources.IdRes.artist_detail_about_read_container, AppResources.IdRes.artist_detail_about_map_container, AppResources.IdRes.artist_detail_about_facebook_container});
            final AboutHolder aboutHolder = new AboutHolder(aboutTabListView);

            String poiDesc = parking.description;
            // A description starting with '<' is treated as HTML: white font tags are rewritten to
            // black and the result is loaded into both web views.
            if((!poiDesc.equalsIgnoreCase("")) && poiDesc.charAt(0) == '<'){
                poiDesc = poiDesc.replace("<font color=\"white\">", "<font color=\"black\">");

                aboutHolder.userWebView.loadData(poiDesc, "text/html", "UTF-8");
                aboutHolder.songWebView.loadData(poiDesc, "text/html", "UTF-8");

                hasBio = false;

            }else if((!poiDesc.equalsIgnoreCase("")) && poiDesc.charAt(0) != '<'){
                aboutHolder.poiContainer.setVisibility(View.VISIBLE);
                aboutHolder.poiText.setText(parking.description);
                hasBio = false;
                aboutHolder.readContainer.setVisibility(View.GONE);
            }else{
                hasBio = true;
                aboutHolder.readContainer.setVisibility(View.GONE);
                aboutHolder.emptyContainer.setVisibility(View.VISIBLE);

            }

            // The map row appears only for a non-empty address, and this is the only place
            // addressView is set, which onResume recolours.
            if(parking.address != null && !parking.address.equals("")) {
                aboutHolder.mapContainer.setVisibility(View.VISIBLE);
                aboutHolder.mapText.setText(parking.address);
                addressView = aboutHolder.mapText;
            }

            // Each social and media row of the shared layout is hidden for parking.
            aboutHolder.soundcloudContainer.setVisibility(View.GONE);
            aboutHolder.twitterContainer.setVisibility(View.GONE);
            aboutHolder.websiteContainer.setVisibility(View.GONE);
            aboutHolder.facebookContainer.setVisibility(View.GONE);
            aboutHolder.videoContainer.setVisibility(View.GONE);
            aboutHolder.instagramContainer.setVisibility(View.GONE);

            addAboutView(aboutTabListView);
        }

        // populate REVIEWS tab
        {
            // Unlike the about tab, the reviews tab is built on every populate call.
            ViewGroup reviewTabListView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_review, null);

            int count = 0;
            for (Review r : reviews) {
                // Reviews whose text is null, empty or the literal "null" (any case) are skipped
                // entirely.
                if (r.getText() != null && !r.getText().equalsIgnoreCase("") && !r.getText().equalsIgnoreCase("null")) {

                    RelativeLayout reviewItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.vendor_detail_review_item, null);
                    ReviewHolder holder = new ReviewHolder(reviewItem);
                    reviewItem.setTag(holder);

                    // A null title or the literal "null" hides the title view; any other title is
                    // shown trimmed.
                    if (r.getTitle() == null || r.getTitle().trim().equalsIgnoreCase("null")) {
                        holder.title.setVisibility(View.GONE);
                    } else {
                        holder.title.setText(r.getTitle().trim());
                    }

                    holder.text.setText(r.getText().trim());
                    holder.date.setText(AppUtils.formatDate(r.getTimestamp()));
                    holder.stars.setRating((float) r.getRating());

                    // count advances only for shown reviews, so the two greys alternate among
                    // visible rows even when skipped reviews lie between them; the first, third
                    // and fifth shown rows get the darker grey.
                    if (count % 2 == 0) {
                        reviewItem.setBackgroundColor(Color.parseColor("#C7CACC"));
                    } else {
                        reviewItem.setBackgroundColor(Color.parseColor("#D2D5D6"));
                    }

                    reviewTabListView.addView(reviewItem);
                    count++;
                }
            }
            addReviewView(reviewTabListView);
        }
    }

    @Override
    public final CachedModel load() {
        loadReviews();
        return null;
    }

    @Override
    public final CachedModel resolve(final CachedModel oldModel) {
        // Reloads the reviews and hands back the old model unchanged.
        loadReviews();
        return oldModel;
    }

    @Override
    public final void store(CachedModel newModel) {

        // Returns without doing anything when the fragment is detached, because everything below
        // needs the activity and its view.
        if(getActivity() == null) {
            return;
        }

        // Two tabs, about and share, ordered by the sort order kept in settings for each tab type.
        List<SortItem> items = new ArrayList<ProfileFragment.SortItem>();

        items.add(new ProfileFragment.SortItem(aboutLabel, getSortOrder(AppSettings.ProfileTabType.ABOUT)));
        items.add(new ProfileFragment.SortItem(shareLabel, getSortOrder(AppSettings.ProfileTabType.SHARE)));

        // Must be set before populate so the about tab gets built.
        detailsReady = true;

        sortItems(items);

        ArrayList<String> strings = new ArrayList<String>();
        for (SortItem sortItem : items) {
            strings.add(sortItem.title);
        }

        populateTabs(strings);
        // Opens the tab whose title is the parking opening-tab string.
        showTab(getString(AppResources.StringRes.parking_detail_opening_tab));
        populate();



        // Marks the row's linked event as read in the app database each time the detail is stored.
        EventDao.markAsRead(DatabaseManager.getAppDatabase(), parking.eventId);

        readMoreText = getString(AppResources.StringRes.artist_read_more);
        readLessText = getString(AppResources.StringRes.artist_read_less);

        bioExpandEnabled = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_PROFILE_BIO_EXPANDED_ENABLED);

        summaryWebView = (ProfileWebView) getView().findViewById(AppResources.IdRes.artist_detail_about_webview_s);
        fullWebView = (ProfileWebView) getView().findViewById(AppResources.IdRes.artist_detail_about_webview_u);
        readMoreButton = (TextView) getView().findViewById(AppResources.IdRes.artist_detail_about_read_more);
        readContainer = getView().findViewById(AppResources.IdRes.artist_detail_about_read_container);


        // Once both web views report their content height, decide whether "read more" is needed
        ProfileWebView.HeightCallback loaded = new ProfileWebView.HeightCallback() {
            @Override
            public void onContentHeightChanged(View v, int contentHeight) {
                // Each web view keeps only its first reported height; later reports are ignored
                // until onResume resets the values to -1.
                if (v == summaryWebView) {
                    if (summaryHeight == -1) {
                        summaryHeight = contentHeight;
                    }
                }
                if (v == fullWebView) {
                    if (fullHeight == -1) {
                        fullHeight = contentHeight;
                    }
                }

                if (summaryHeight != -1 && fullHeight != -1) {
                    if (!heightsMeasured) {
                        heightsMeasured = true;
                        // A summary no taller than the full view needs no toggle: the summary is
                        // shown alone, the button hidden and the container made unclickable. For
                        // example, summary 400 and full 600 gives this branch, while summary 800
                        // and full 600 goes to the else branch.
                        if (summaryHeight <= fullHeight) {
                            summaryWebView.setVisibility(View.VISIBLE);
                            fullWebView.setVisibility(View.GONE);
                            readMoreButton.setVisibility(View.GONE);
                            readContainer.setClickable(false);
                        } else {
                            // Animated mode starts on the summary with summaryShown false; swap
                            // mode starts on the full view with summaryShown true, which matches
                            // what onClick expects for each mode.
                            if (bioExpandEnabled) {
                                summaryShown = false;
                                summaryWebView.setVisibility(View.VISIBLE);
                                fullWebView.setVisibility(View.GONE);
                            } else {
                                summaryWebView.setVisibility(View.GONE);
                                fullWebView.setVisibility(View.VISIBLE);
                                summaryShown = true;
                            }
                        }
                    }
                }

            }
        };


        summaryWebView.setCallback(loaded);
        fullWebView.setCallback(loaded);

        // Initial state until both heights arrive: animated mode only sets the button text, while
        // swap mode shows both web views until the callback hides one.
        if (bioExpandEnabled) {
            summaryShown = false;
            readMoreButton.setText(readLessText);
        } else {
            summaryWebView.setVisibility(View.VISIBLE);
            fullWebView.setVisibility(View.VISIBLE);
            readMoreButton.setText(readMoreText);
            summaryShown = true;
        }
        updateMinHeight();
    }

    public void onClickAddress() {
        // The query carries the coordinates and the name in parentheses, e.g. latitude 51.5,
        // longitude -0.1 and name "Lot A" give "geo:0,0?q=51.5,-0.1 (Lot A)".
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + parking.latitude + "," + parking.longitude + " (" + parking.name + ")"));
        // Pins the intent to one specific maps activity; if that activity is not installed,
        // startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        startActivity(intent);
    }

    private void loadReviews() {
        reviews = EventDao.getReviews(DatabaseManager.getAppDatabase(), parking.getId());

        // newest reviews first
        Collections.sort(reviews, new Comparator() {
            public int compare(Object o1, Object o2) {
                Review x1 = (Review) o1;
                Review x2 = (Review) o2;

                return (x1.getTimestamp() < x2.getTimestamp() ? 1 : (x1.getTimestamp() > x2.getTimestamp()) ? -1 : 0);
            }
        });
    }

    @Override
    public final String getShareText(final int shareItemId) {
        return buildShareMessage(parking, shareItemId);
    }

    @Override
    public final String getShareUrl() {
        final String appId = String.valueOf(AppSettings.getInstance().getAppId());
        final String title = parking.name;
        final String pinId = String.valueOf(parking.getId());
        final String lat = String.valueOf(parking.latitude);
        final String lng = String.valueOf(parking.longitude);
        final String description = ProfileFragment.stripHtml(parking.description);
        final String type = "location";
        final String website = "";
        final String image = "";

        // share parameters are joined with "$,$" separators
        String params = "";
        if (appId != null && !"".equalsIgnoreCase(appId)) {
            params = "AppId:" + appId + "$,$";
        }
        if (!"".equalsIgnoreCase(type)) {
            params = params + "type:" + type + "$,$";
        }
        if (title != null && !"".equalsIgnoreCase(title)) {
            params = params + "title:" + title + "$,$";
        }
        if (pinId != null && !"".equalsIgnoreCase(pinId)) {
            params = params + "MapPinId:" + pinId;
        }
        if (!"".equalsIgnoreCase(website)) {
            params = params + "$,$website:" + website;
        }
        if (!"".equalsIgnoreCase(image)) {
            params = params + "$,$image:" + image;
        }
        if (description != null && !"".equalsIgnoreCase(description)) {
            params = params + "$,$description:" + description;
        }
        if (lat != null && !"".equalsIgnoreCase(lat)) {
            params = params + "$,$Lat:" + lat;
        }
        if (lng != null && !"".equalsIgnoreCase(lng)) {
            params = params + "$,$Lng:" + lng;
        }
        // The whole parameter string is URL-encoded as one value.
        return ProfileFragment.urlEncode(params);
    }

    /**
     * Holds the four views of one review row and is stored as that row's tag.
     */
    private static final class ReviewHolder {
        public final TextView title;
        public final TextView date;
        public final TextView text;
        public final RatingHolder stars;

        public ReviewHolder(final View v) {
            super();
            title = (TextView) v.findViewById(AppResources.IdRes.reviewed_title);
            date = (TextView) v.findViewById(AppResources.IdRes.reviewed_date);
            text = (TextView) v.findViewById(AppResources.IdRes.reviewed_text);
            stars = (RatingHolder) v.findViewById(AppResources.IdRes.reviewed_stars);
        }


    }


}
