/*
 * Shows the detail screen for one point of interest on top of the shared profile screen, building
 * its tabs, header, about section, menu rows and reviews. The POI and its review setting come from
 * a factory method or, after recreation, from the fragment arguments read in onAttach, and
 * onViewCreated depends on them being set. onViewCreated starts an asynchronous review fetch whose
 * callback sorts the reviews newest first and calls showReviews. It loads the header image on a
 * background task and reads the menu pin ids before populateContent, because the tab list depends
 * on whether a menu exists. onClick expands or collapses the about text held in two webviews,
 * passes social links to POIActionListener and toggles the My Menu save kept in the POISaves
 * table.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseViewHelper;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinItemLinkTable;
import com.bridania.master.model.POI;
import com.bridania.master.model.Review;
import com.bridania.master.model.VendorInfo;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewFetcher;
import com.bridania.master.retail.ReviewListAdapter;
import com.bridania.master.retail.ReviewListBuilder;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.saves.MapPinSavesTableHolder;
import com.bridania.master.saves.MyMenuPoi;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class POIDetailFragment extends ProfileFragment {

    private static final String TAG = POIDetailFragment.class.getSimpleName();
    /**
     * Labels for the read-more button, read from resources in onViewCreated before the about
     * webviews are wired; onClick swaps between them.
     */
    private           String readMoreText;
    private           String readLessText;
    View aboutReadContainer;
    /**
     * In the non-animated mode, true means the full webview is the one showing; in the animated
     * mode it picks which animation the next click plays, as traced in onClick.
     */
    boolean             aboutExpanded;
    /**
     * Set by a factory method, or reloaded by id in onAttach when the fragment was recreated
     * without it.
     */
    POI                 poi;
    private           POIActionListener      actionListener;
    /**
     * Only reviewsEnabled is read here, and after recreation only that field is restored from the
     * arguments.
     */
    private           MapPinItemLinkTable profileConfig;
    private           ProgressDialog         loadingDialog;
    private           String                 loadingMessage;
    private           TextView               headerNameText;
    private           TextView               headerDetailsText;
    /**
     * Add-to-menu button views, looked up from the activity in showReviews and relabeled by the
     * add-to-menu click.
     */
    private           LinearLayout addToMenuContainer;
    private           FestImageView addToMenuIcon;
    private           FestTextView addToMenuText;
    /**
     * Reviews of this POI, read from the app database once the fetch completes and sorted newest
     * first.
     */
    List<Review> vendorReviews;
    /**
     * Both webviews load the same description; the non-animated mode switches their visibility,
     * while the animated mode resizes only the short one.
     */
    ProfileWebView shortAboutWebview;
    ProfileWebView fullAboutWebview;
    TextView readMoreButton;
    /**
     * Starts true and is cleared when the POI has a description or any Twitter, Facebook or
     * Instagram link; while true, clicks on the read container do nothing.
     */
    private boolean descriptionEmpty    = true;
    /**
     * Set once the expand and collapse animations exist, so they are built on a single click and
     * reused afterwards.
     */
    private boolean animationsCreated;
    /**
     * Scroll values reported by each about webview; -1, set in onResume, means not yet reported,
     * and scrollMeasured lets the comparison run once per resume.
     */
    int shortWebviewScrollY;
    int fullWebviewScrollY;
    boolean scrollMeasured;
    /**
     * Unconstrained height of the short webview, measured on the first animated click; below 300
     * the text counts as too short to collapse.
     */
    private int                aboutWebviewHeight;
    /**
     * Map pin ids of this POI's menu items; a non-empty list sets hasMenu, which adds the menu tab
     * and the menu rows.
     */
    private List<Long> menuPinIds;
    private boolean               aboutAdded;
    private boolean               hasMenu;
    private boolean               myMenuEnabled;
    private boolean               myMenuVendorsEnabled;
    /**
     * Read from the GP_PROFILE_BIO_EXPANDED_ENABLED flag in onViewCreated; true selects the
     * animated resizing of the short webview instead of switching between webviews.
     */
    public   boolean               bioExpandedEnabled;
    private ProfileFragment.HeightAnimation expandAnimation;
    private ProfileFragment.HeightAnimation collapseAnimation;
    private POIDetailFragment.HeaderImageTask headerImageTask;
    /**
     * Created in onViewCreated, shut down in onPause and initialized again in onResume.
     */
    private ImageLoader        lifecycleTracker;

    /**
     * Creates the fragment with the My Menu flags read from the app settings, then stores the POI
     * id and flags in the arguments so they survive recreation.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinItemLinkTable profileConfig) {
        POIDetailFragment fragment = new POIDetailFragment();
        fragment.poi = poi;
        fragment.profileConfig = profileConfig;
        fragment.myMenuVendorsEnabled = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_MY_MENU_VENDORS_ENABLED);
        fragment.myMenuEnabled = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_MY_MENU_ENABLED);
        fragment.putArguments();
        return fragment;
    }

    /**
     * Same as the other factory, but the My Menu flags are passed in rather than read from
     * settings.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinItemLinkTable profileConfig, boolean myMenuEnabled, boolean myMenuVendorsEnabled) {
        POIDetailFragment fragment = new POIDetailFragment();
        fragment.poi = poi;
        fragment.profileConfig = profileConfig;
        fragment.myMenuEnabled = myMenuEnabled;
        fragment.myMenuVendorsEnabled = myMenuVendorsEnabled;
        fragment.putArguments();
        return fragment;
    }

    /** Puts the fields into the arguments, from which a recreated fragment reads them back in onAttach. */
    private void putArguments() {
        Bundle args = new Bundle();
        // Both poi and profileConfig must be non-null here, since both are read.
        args.putLong("poi_id", poi.getId());
        args.putBoolean("reviews_enabled", profileConfig.reviewsEnabled);
        args.putBoolean("my_menu_enabled", myMenuEnabled);
        args.putBoolean("my_menu_vendors_enabled", myMenuVendorsEnabled);
        setArguments(args);
    }

    @Override
    public final String getAnalyticsPrefix() {
        return "POI";
    }

    /**
     * Resolves the action listener from the host; on a recreated fragment, where poi is still
     * null, it rebuilds poi, a fresh profileConfig and both My Menu flags from the arguments.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actionListener = getCallback(POIActionListener.class);
        if (poi == null) {
            Bundle args = getArguments();
            // Loads the POI model by the saved id through the model manager.
            poi = (POI) ModelManager.getInstance().getModel(Model.ModelType.POI, args.getLong("poi_id"), true);
            profileConfig = new MapPinItemLinkTable();
            profileConfig.reviewsEnabled = args.getBoolean("reviews_enabled");
            myMenuEnabled = args.getBoolean("my_menu_enabled");
            myMenuVendorsEnabled = args.getBoolean("my_menu_vendors_enabled");
        }
    }

    /**
     * Builds the whole screen; everything after the review fetch runs only while the fragment is
     * attached to an activity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Created here, so onResume and onPause, which follow view creation, find a tracker to
        // initialize or shut down.
        lifecycleTracker = new ImageLoader();
        Analytics.trackScreenDetail(getActivity(), getString(AppResources.StringRes.analytics_screen_poi_detail), poi.getName());

        // The dialog is set up as indeterminate and non-cancelable, with the pull label as its
        // message.
        loadingMessage = getString(AppResources.StringRes.pull_to_refresh_pull_label);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);

        headerDetailsText = (TextView) view.findViewById(AppResources.IdRes.prof_hdr_details);

        new StringBuilder("Executing review fetcher with id = ").append(poi.getId());
        // Fetches this POI's reviews in the background; the listener reads them back from the
        // database only when reviews are enabled for the profile.
        AppUtils.executeTask(
                new ReviewFetcher(new ReviewFetcher.ReviewFetchListener() {
                    @Override
                    public void onReviewsFetched() {
                        Log.e("VendorReview", "Retrieved vendor reviews");
                        // add in review section
                        if (POIDetailFragment.this.profileConfig.reviewsEnabled) {

                            // The fetched reviews are reread from the app database by the POI id
                            // rather than handed to the listener.
                            vendorReviews = EventDao.getVendorReviews(DatabaseManager.getAppDatabase(), poi.getId());
                            new StringBuilder("Vendor with ID = ").append(poi.getId()).append(" has ").append(vendorReviews);

                            // sort the reviews
                            Collections.sort(POIDetailFragment.this.vendorReviews, new Comparator<Review>() {
                                @Override
                                public int compare(Review lhs, Review rhs) {

                                    if (lhs.getTimestamp() < rhs.getTimestamp()) {
                                        return 1;
                                    }
                                    if (lhs.getTimestamp() > rhs.getTimestamp()) {
                                        return -1;
                                    }
                                    return 0;
                                }
                            });
                            // The fetch can finish after the fragment has left its activity, and
                            // showReviews needs the activity to inflate rows and find the
                            // add-to-menu button.
                            if (getActivity() != null) {
                                showReviews();
                            }
                        }
                    }
                }),
                new Long[] {poi.getId()});

        if (getActivity() != null) {
            // Asks the activity to rebuild its options menu, so onCreateOptionsMenu can add the
            // map item for this POI.
            getActivity().supportInvalidateOptionsMenu();

            // Read before populateContent because the tab list and the opening tab both depend on
            // hasMenu.
            menuPinIds = EventDao.getMenuPinIds(DatabaseManager.getAppDatabase(), poi.getId());
            if (menuPinIds.size() > 0) {
                hasMenu = true;
            }

            populateContent();
            if (hasMenu) {
                // The opening tab title differs when a menu tab exists.
                showTab(getString(AppResources.StringRes.poi_detail_opening_tab_with_menu));
            }
            else {
                showTab(getString(AppResources.StringRes.poi_detail_opening_tab));
            }

            // With the header-reviews flag on and reviews enabled, the header shows a star rating;
            // otherwise it shows the name and subtitle. The rating is rounded, so 3.5 becomes 4
            // and 3.4 becomes 3.
            if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_RETAIL_HEADER_REVIEWS_ENABLED)) {
                if (profileConfig.reviewsEnabled) {
                    showRating(poi.getName(), (int)Math.round(poi.rating), (int) poi.reviewCount);
                }
                else {
                    setHeaderDetails(poi.getName(), poi.getSubtitle(), null);
                }
            }
            else {
                setHeaderDetails(poi.getName(), poi.getSubtitle(), null);
            }


            // Loads the header image off the main thread; its result is dropped if the fragment's
            // view is gone by then.
            AppUtils.executeTask(new POIDetailFragment.HeaderImageTask(poi.getImageUrl()), new Object[0]);

            // aboutAdded is true once populateContent has run, and the empty-container check keeps
            // the sections from being added to a container that already holds views.
            if (aboutAdded && this.aboutContainer.getChildCount() == 0) {

                if (profileConfig.reviewsEnabled) {
                    // The review section holds the write-review button and the add-to-menu button,
                    // both routed to onClick; showReviews later fills its written-review
                    // container.
                    ViewGroup reviewSection = (ViewGroup) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_review, null);
                    int[] reviewGroupViewIds = new int[] {
                            AppResources.IdRes.artist_detail_review_website_container,
                            AppResources.IdRes.poi_detail_add_to_menu
                    };
                    setClickListeners(this, reviewSection, reviewGroupViewIds);
                    addReviewView(reviewSection);
                }

                if (aboutAdded) {
                    // Adds the optional favorite section and then the about section.
                    addFavoriteSection();
                }

            }

            if (hasMenu) {
                addMenuItems();
            }

            readMoreText = getString(AppResources.StringRes.artist_read_more);
            readLessText = getString(AppResources.StringRes.artist_read_less);

            bioExpandedEnabled = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_PROFILE_BIO_EXPANDED_ENABLED);

            // Looked up from the fragment view after the about section was added above.
            shortAboutWebview = (ProfileWebView)getView().findViewById(AppResources.IdRes.artist_detail_about_webview_s);
            fullAboutWebview = (ProfileWebView)getView().findViewById(AppResources.IdRes.artist_detail_about_webview_u);
            readMoreButton = (TextView)getView().findViewById(AppResources.IdRes.artist_detail_about_read_more);
            aboutReadContainer = getView().findViewById(AppResources.IdRes.artist_detail_about_read_container);

            // Records the first value each webview reports, then decides the initial about layout
            // once both values are in. If the short view's value is at most the full one's, for
            // example 0 and 0, there is nothing more to show, so the read-more button is hidden
            // and the container stops taking clicks. Otherwise the animated mode starts with the
            // short view and the non-animated mode with the full view.
            ProfileWebView.HeightCallback scrollCallback = new ProfileWebView.HeightCallback() {
                @Override
                public void onContentHeightChanged(View v, int scrollY) {
                    if (v == shortAboutWebview && shortWebviewScrollY == -1) {
                        shortWebviewScrollY = scrollY;
                    }

                    if (v == fullAboutWebview && fullWebviewScrollY == -1) {
                        fullWebviewScrollY = scrollY;
                    }

                    if (shortWebviewScrollY != -1 && fullWebviewScrollY != -1 && !scrollMeasured) {
                        scrollMeasured = true;
                        if (shortWebviewScrollY <= fullWebviewScrollY) {
                            shortAboutWebview.setVisibility(View.VISIBLE);
                            fullAboutWebview.setVisibility(View.GONE);
                            readMoreButton.setVisibility(View.GONE);
                            aboutReadContainer.setClickable(false);
                        } else {
                            if (bioExpandedEnabled) {
                                aboutExpanded = false;
                                shortAboutWebview.setVisibility(View.VISIBLE);
                                fullAboutWebview.setVisibility(View.GONE);
                            } else {
                                shortAboutWebview.setVisibility(View.GONE);
                                fullAboutWebview.setVisibility(View.VISIBLE);
                                aboutExpanded = true;
                            }
                        }
                    }
                }
            };

            // Both webviews share one callback so it can compare their values.
            shortAboutWebview.setCallback(scrollCallback);
            fullAboutWebview.setCallback(scrollCallback);

            // Initial state before the callback reports: the animated mode marks the text as not
            // expanded and shows the read-less label, while the non-animated mode shows both
            // webviews until the callback picks one.
            if (bioExpandedEnabled) { //show bio and add an animation
                aboutExpanded = false;
                readMoreButton.setText(readLessText);
            } else { // show bio without animation
                shortAboutWebview.setVisibility(View.VISIBLE);
                fullAboutWebview.setVisibility(View.VISIBLE);
                readMoreButton.setText(readMoreText);
                aboutExpanded = true;
            }

            updateMinHeight();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped here and started again in onResume, so the tracker runs only while the fragment
        // is resumed.
        lifecycleTracker.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the webview measurements so the height callback decides the about layout again
        // after each resume.
        shortWebviewScrollY     = -1;
        fullWebviewScrollY      = -1;
        scrollMeasured          = false;
        try {
            headerDetailsText.setTextColor(Color.WHITE);
            headerNameText.setTextColor(Color.parseColor("#3f3f3f"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        lifecycleTracker.init();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (headerImageTask != null) {
            headerImageTask.cancel(true);
        }
    }

    /**
     * Adds the map item only at the first ProFest or ProPath configuration, and only when the
     * POI's latitude and longitude are both nonzero. The loop stops at that configuration, so the
     * menu is inflated at most once. A POI lying exactly on the equator or the prime meridian gets
     * no map item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        if (this.poi != null) {
            for (MapConfiguration conf : MapConfiguration.store.getAll()) {
                if (MapConfiguration.MapType.fromValue(conf.type) == MapConfiguration.MapType.ProFest ||
                        MapConfiguration.MapType.fromValue(conf.type) == MapConfiguration.MapType.ProPath) {
                    if (this.poi.latitude != 0 && this.poi.longitude != 0) {
                        inflater.inflate(AppResources.MenuRes.poi_detail_menu, menu);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The map item opens the map at this POI through the listener.
        if (item.getItemId() == AppResources.IdRes.menu_map) {
            actionListener.onClickMap(poi.getId(), poi.latitude, poi.longitude);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * POI profiles report that they cannot be liked.
     */
    @Override
    public final boolean isLikeable() {
        return false;
    }

    /**
     * Dispatches by view id; ids not handled here fall through to the profile base class.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        // The address row opens the map the same way as the menu item.
        if (viewId == AppResources.IdRes.artist_detail_about_address_container) {
            actionListener.onClickMap(poi.getId(), poi.latitude, poi.longitude);
        }
        else if (viewId == AppResources.IdRes.artist_detail_about_read_container) {
            // With no description and no social link, the read container ignores clicks.
            if (!descriptionEmpty) {
                // Non-animated mode switches which webview is visible and flips the label and the
                // flag.
                if (!bioExpandedEnabled) {
                    if (aboutExpanded) {
                        shortAboutWebview.setVisibility(View.VISIBLE);
                        fullAboutWebview.setVisibility(View.GONE);
                        readMoreButton.setText(readLessText);
                        aboutExpanded = false;
                    } else {
                        fullAboutWebview.setVisibility(View.VISIBLE);
                        shortAboutWebview.setVisibility(View.GONE);
                        readMoreButton.setText(readMoreText);
                        aboutExpanded = true;
                    }
                } else {
                    // Built on the first click, when the short webview can be measured; measure(0,
                    // 0) passes unspecified specs, so the height is the content's own.
                    if (!animationsCreated) {
                        shortAboutWebview.measure(0, 0);
                        // Heights under 300 hide the read-more button and return without setting
                        // animationsCreated, so a later click measures again. For a height of 800,
                        // one animation is built with 800 and the other with 300, each lasting 500
                        // ms.
                        aboutWebviewHeight = shortAboutWebview.getMeasuredHeight();
                        // too short to collapse, hide read more button
                        if (aboutWebviewHeight < 300) {
                            readMoreButton.setVisibility(View.GONE);
                            return;
                        }
                        expandAnimation = new HeightAnimation(
                                shortAboutWebview, aboutWebviewHeight, true);
                        collapseAnimation = new HeightAnimation(
                                shortAboutWebview, 300, false);
                        expandAnimation.setDuration(500);
                        collapseAnimation.setDuration(500);
                        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animationsCreated = true;
                    }

                    // The flag picks the animation: starting from false as set in onViewCreated,
                    // the first click plays the collapse animation and sets the flag true; the
                    // next click plays the expand animation and sets it false.
                    if (aboutExpanded) {
                        shortAboutWebview.startAnimation(expandAnimation);
                        readMoreButton.setText(readLessText);
                        new StringBuilder("is set: ").append(animationsCreated);
                        aboutExpanded = false;
                    } else {
                        shortAboutWebview.startAnimation(collapseAnimation);
                        readMoreButton.setText(readMoreText);
                        new StringBuilder("is set: ").append(animationsCreated);
                        aboutExpanded = true;
                    }
                }
            }
        }

        else if (viewId == AppResources.IdRes.artist_detail_about_twitter_container) {

            // Logs which social link was opened, labeled with the POI name, then hands the
            // stripped handle stored in the tag to the listener.
            Analytics.trackEventWithLabel(getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    poi.getName(),
                    "Twitter"
            );

            actionListener.onClickTwitter(
                    (String) view.getTag()
            );
        }
        else if (viewId == AppResources.IdRes.artist_detail_about_website_container ||
                viewId == AppResources.IdRes.artist_detail_about_facebook_container ||
                viewId == AppResources.IdRes.artist_detail_about_instagram_container) {

            // Website, Facebook and Instagram share one handler: each logs its own analytics
            // label, then the URL stored in the view's tag goes to onClickWebsite.
            if (viewId == AppResources.IdRes.artist_detail_about_website_container) {
                Analytics.trackEventWithLabel(getActivity(),
                        getString(AppResources.StringRes.analytics_category_artist_social),
                        poi.getName(),
                        "Website"

                );
            }
            if (viewId == AppResources.IdRes.artist_detail_about_facebook_container) {
                Analytics.trackEventWithLabel(getActivity(),
                        getString(AppResources.StringRes.analytics_category_artist_social),
                        poi.getName(),
                        "Facebook"
                );
            }
            if (viewId == AppResources.IdRes.artist_detail_about_instagram_container) {
                Analytics.trackEventWithLabel(getActivity(),
                        getString(AppResources.StringRes.analytics_category_artist_social),
                        poi.getName(),
                        "Instagram"
                );
            }

            actionListener.onClickWebsite((String) view.getTag());
        }
        else if (viewId == AppResources.IdRes.artist_detail_review_website_container) {
            // The write-review row opens the review dialog for this POI.
            onClickWriteReview();
        }
        else if (viewId == AppResources.IdRes.poi_detail_add_to_menu) {
            // If a review is saved, the button opens that review; otherwise it toggles the POI's
            // My Menu flag and writes it to the POISaves table.
            MyMenuPoi myMenuPoi = new MyMenuPoi(poi.getId());
            if (myMenuPoi.hasReview()) {
                ViewMyReviewDialog.newInstance(poi.getId(), Model.ModelType.POI)
                        .show(getFragmentManager(), null);
            }
            else {
                // Flips membership, then writes all three flags as 1 or 0.
                myMenuPoi.userMenu = !myMenuPoi.userMenu;
                ContentValues values = new ContentValues();
                values.put("IsDirty", myMenuPoi.dirty ? 1 : 0);
                values.put("IsUserMenu", myMenuPoi.userMenu ? 1 : 0);
                values.put("IsTried", myMenuPoi.tried ? 1 : 0);
                // Updates the existing row when the pin id is already saved, otherwise inserts a
                // new row that also carries MapPinId; for example, a first tap on an unsaved POI
                // inserts a row with IsUserMenu 1.
                List<Long> savedPoiList = MyMenuPoi.getSavedIds(myMenuPoi.database);
                if (savedPoiList.contains(myMenuPoi.mapPinId)) {
                    myMenuPoi.database.update(
                            "POISaves",
                            values,
                            "MapPinId=" + myMenuPoi.mapPinId
                    );
                }
                else {
                    values.put("MapPinId", myMenuPoi.mapPinId);
                    myMenuPoi.database.insert(
                            "POISaves",
                            values
                    );
                }

                // Relabels the button to match the new state.
                if (myMenuPoi.userMenu) {
                    addToMenuText.setText(AppResources.StringRes.my_menu_remove_btn_txt);
                    addToMenuIcon.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(AppResources.AppDrawables.minus_ic_small);
                }
                else {
                    addToMenuText.setText(AppResources.StringRes.my_menu_add_btn_txt);
                    addToMenuContainer.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(AppResources.AppDrawables.plus_ic_small);
                }
            }
        }
        else {
            super.onClick(view);
        }
    }

    /**
     * Opens the POI review dialog with the POI's id and name.
     */
    public void onClickWriteReview() {
        ReviewPOIDialogFragment.newInstance(poi.getId(), poi.getName()).show(getFragmentManager(), null);
    }

    /**
     * Collects one tab entry per section present: the menu only when hasMenu, about always,
     * reviews only when enabled, share only under its flag. It sorts them by the configured order
     * and passes their titles to populateTabs. It also sets aboutAdded, which onViewCreated checks
     * before adding the review and about sections.
     */
    private void populateContent() {
        final ArrayList<ProfileFragment.SortItem> sortItems = new ArrayList<>();
        if (hasMenu) {
            ProfileFragment.SortItem myMenuSortItem = new ProfileFragment.SortItem(menuLabel, getSortOrder(AppSettings.ProfileTabType.MY_MENU));
            sortItems.add(myMenuSortItem);
        }

        ProfileFragment.SortItem aboutSortItem = new ProfileFragment.SortItem(aboutLabel, getSortOrder(AppSettings.ProfileTabType.ABOUT));
        sortItems.add(aboutSortItem);
        aboutAdded = true;

        if (profileConfig.reviewsEnabled) {
            ProfileFragment.SortItem reviewsSortItem = new ProfileFragment.SortItem(reviewsLabel, getSortOrder(AppSettings.ProfileTabType.REVIEWS));
            sortItems.add(reviewsSortItem);
        }

        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_PROFILE_SHARE_ENABLED)) {
            ProfileFragment.SortItem shareSortItem = new ProfileFragment.SortItem(shareLabel, getSortOrder(AppSettings.ProfileTabType.SHARE));
            sortItems.add(shareSortItem);
        }

        // sort by display order here
        sortItems(sortItems);

        final ArrayList<String> tabTitles = new ArrayList<>();
        for (ProfileFragment.SortItem si : sortItems) {
            tabTitles.add(si.title);
        }

        populateTabs(tabTitles);
    }

    /**
     * Adds the favorite section when POI favoriting is enabled, then builds and adds the about
     * section with subtypes, description, address, website and social links, each hidden when the
     * POI lacks it.
     */
    private void addFavoriteSection() {

        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.POI_FAVORITING_ENABLED)) {
            ViewGroup favoriteSection = (ViewGroup) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_favorite, null);
            final LinearLayout favoriteBackground   = (LinearLayout) favoriteSection.findViewById(AppResources.IdRes.poi_favorite_website_container);
            final FestImageView  favoriteIcon        = (FestImageView) favoriteSection.findViewById(AppResources.IdRes.favorite_button_ic);
            final FestTextView favoriteText        = (FestTextView)  favoriteSection.findViewById(AppResources.IdRes.favorite_button_text);
            // An already favorited POI starts with the added look.
            if (poi.favorite) {
                favoriteBackground.getBackground().setColorFilter(ContextCompat.getColor(getContext(), AppResources.ColorRes.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);;
                favoriteIcon.setBackground(ContextCompat.getDrawable(getActivity(), AppResources.AppDrawables.event_detail_check_ic));
                favoriteText.setText(getResources().getText(AppResources.StringRes.poi_favorite_added));
            }

            favoriteBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // Each tap flips poi.favorite through setFavorite and swaps the color, icon and
                // text between the added and add looks.
                if (!poi.favorite) {
                    poi.setFavorite(true);
                    favoriteBackground.getBackground().setColorFilter(ContextCompat.getColor(getContext(), AppResources.ColorRes.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);;
                    favoriteIcon.setBackground(ContextCompat.getDrawable(getActivity(), AppResources.AppDrawables.event_detail_check_ic));
                    favoriteText.setText(getResources().getText(AppResources.StringRes.poi_favorite_added));
                } else {
                    poi.setFavorite(false);
                    favoriteBackground.getBackground().setColorFilter(ContextCompat.getColor(getContext(), AppResources.ColorRes.main_fest_color), PorterDuff.Mode.SRC_ATOP);;
                    favoriteIcon.setBackground(ContextCompat.getDrawable(getActivity(), AppResources.AppDrawables.event_detail_plus_ic));
                    favoriteText.setText(getResources().getText(AppResources.StringRes.poi_favorite_add));
                }
                }
            });
            addAboutView(favoriteSection);
        }

            LinearLayout aboutSection = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_about, null);
            final AboutHolder aboutHolder = new AboutHolder(aboutSection);
            // All six rows route to onClick, which tells them apart by view id.
            BaseViewHelper.setClickListeners(this, new View[] {aboutHolder.websiteContainer, aboutHolder.readContainer, aboutHolder.twitterContainer,
                    aboutHolder.addressContainer, aboutHolder.facebookContainer, aboutHolder.instagramContainer});

            // Subtypes show only when the POI has some and the show-subtypes flag is on.
            if (!poi.getSubtypes().isEmpty() && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES)) {
                aboutSection.findViewById(AppResources.IdRes.poi_detail_about_types_container).setVisibility(View.VISIBLE);
                TextView poiSubtypesText = (TextView) aboutSection.findViewById(AppResources.IdRes.poi_detail_about_types_text);
                poiSubtypesText.setText(poi.getSubtypes());
            } else {
                aboutSection.findViewById(AppResources.IdRes.poi_detail_about_types_container).setVisibility(View.GONE);
            }
            String description = poi.description;

            // A null, empty or single-space description counts as missing, and both webviews then
            // show the no-description text instead.
            if (description != null && !description.equals("") && !description.equals(" ")) {
                // White font tags are rewritten to black before the HTML is formatted.
                description = AppUtils.formatHtml(description.replace("<font color=\"white\">", "<font color=\"black\">"));

                // The formatted description is prefixed with an XML declaration and followed by a
                // closing div tag, then loaded into both webviews with no base URL.
                String htmlText = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + description + "</div>";
                aboutHolder.userWebView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                aboutHolder.songWebView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                descriptionEmpty = false;
            } else {
                aboutHolder.userWebView.loadDataWithBaseURL(null, getString(AppResources.StringRes.profile_no_description), "text/html", "UTF-8", null);
                aboutHolder.songWebView.loadDataWithBaseURL(null, getString(AppResources.StringRes.profile_no_description), "text/html", "UTF-8", null);
            }


            // The address appears only when vendor info exists and at least one map configuration
            // is not SimpleFest; with no configurations at all, isSimple stays true and the
            // address stays hidden.
            VendorInfo vendorInfo = EventDao.getVendorInfo(DatabaseManager.getAppDatabase(), poi.getId());
            aboutHolder.addressContainer.setVisibility(View.GONE);
            boolean            isSimple     = true;
            for (MapConfiguration conf : MapConfiguration.store.getAll()) {
                if (MapConfiguration.MapType.fromValue(conf.type) != MapConfiguration.MapType.SimpleFest) {
                    isSimple = false;
                    break;
                }
            }
            if (!isSimple && vendorInfo != null) {
                // A missing first line is dropped: with addressLine null the text is just city,
                // state and zip joined by commas; otherwise the line comes first, followed by a
                // newline.
                String addrLine1 = vendorInfo.addressLine == null ? "" : vendorInfo.addressLine + '\n';
                String addrLine2 = vendorInfo.city + ", " +
                        vendorInfo.state + ", " +
                        vendorInfo.zipCode;

                String addressText = addrLine1 + addrLine2;
                aboutHolder.addressContainer.setVisibility(View.VISIBLE);
                aboutHolder.addressText.setText(addressText);
            }

            // The map, SoundCloud and video rows are always hidden here.
            aboutHolder.mapContainer.setVisibility(View.GONE);

            // Each link row is shown only when its string is non-empty, and its tag carries the
            // value onClick passes on.
            boolean hasWebsite = poi.website != null && poi.website.length() > 0;
            if (hasWebsite) {
                aboutHolder.websiteContainer.setTag(poi.website);
            }
            else {
                aboutHolder.websiteContainer.setVisibility(View.GONE);
            }

            boolean hasTwitter = poi.twitter != null && poi.twitter.length() > 0;
            if (hasTwitter) {
                String twitterAddress = poi.twitter != null ? poi.twitter : "";
                // A leading @ is stripped for the tag and added back for display, so both @shop
                // and shop give the tag shop and the text @shop.
                if (twitterAddress.startsWith("@")) {
                    twitterAddress = twitterAddress.substring(1);
                }
                aboutHolder.twitterContainer.setTag(twitterAddress);
                aboutHolder.twitterText.setText("@" + twitterAddress);
                // Any social link also makes the read container clickable by clearing
                // descriptionEmpty.
                descriptionEmpty = false;
            }
            else {
                aboutHolder.twitterContainer.setVisibility(View.GONE);
            }

            aboutHolder.soundcloudContainer.setVisibility(View.GONE);

            boolean hasFacebook = poi.facebook != null && poi.facebook.length() > 0;
            if (hasFacebook) {
                String fbAddress = poi.facebook != null ? poi.facebook : "";
                aboutHolder.facebookContainer.setTag(fbAddress);
                descriptionEmpty = false;
            }
            else {
                aboutHolder.facebookContainer.setVisibility(View.GONE);
            }

            // Instagram is also hidden when the AP_POI_HIDE_INSTAGRAM flag is on.
            boolean hasInstagram = poi.instagram != null && poi.instagram.length() > 0 && !AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_POI_HIDE_INSTAGRAM);
            if (hasInstagram) {
                String instagramAddress = poi.instagram != null ? poi.instagram : "";
                aboutHolder.instagramContainer.setTag(instagramAddress);
                descriptionEmpty = false;
            }
            else {
                aboutHolder.instagramContainer.setVisibility(View.GONE);
            }

            aboutHolder.videoContainer.setVisibility(View.GONE);

            this.addAboutView(aboutSection);

    }

    /**
     * Turns the menu pin ids into rows through the review list adapter and appends them to the
     * menu container with a separator between rows, so three items give item, separator, item,
     * separator, item.
     */
    private void addMenuItems() {
        ReviewListBuilder builder = ReviewListBuilder.fromIds(menuPinIds);
        ReviewListAdapter myMenuAdapter = new ReviewListAdapter(getActivity(), builder.items, getFragmentManager(), myMenuEnabled);
        // Tapping a row shows the saved review if there is one, otherwise opens a review dialog
        // for the pin's model; if loading the model throws, the tap does nothing.
        myMenuAdapter.clickListener = new ReviewListAdapter.ReviewClickListener() {
            @Override
            public void onReviewClicked(long mapPinId) {
                MapPinSavesTableHolder savesTableHolder = new MapPinSavesTableHolder(mapPinId);
                if (savesTableHolder.hasReview()) {
                    ViewMyReviewDialog.newInstance(savesTableHolder.mapPinId, Model.ModelType.MAP_PIN_ITEM)
                            .show(getFragmentManager(), null);
                }
                else {
                    MapPinItem mapPinItem;
                    try {
                        mapPinItem = (MapPinItem) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, mapPinId, true);
                    } catch (Exception e) {
                        return;
                    }
                    ReviewDialogFragment.newInstance(mapPinItem)
                            .show(getFragmentManager(), null);
                }
            }
        };

        int count = myMenuAdapter.getCount();
        Log.e("test", String.valueOf(count));
        for (int i = 0; i < count; ++i) {
            // getView gets no view to reuse, so each row is created fresh.
            View item = myMenuAdapter.getView(i, null, getMenuContainer());
            addMenuView(item);
            if (i + 1 < count) {
                LinearLayout separator = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(AppResources.LayoutIds.poi_detail_menu_item_separator, null);
                addMenuView(separator);
            }
        }
    }

    /**
     * Appends one row per review that has text to the written-review container, then sets up the
     * add-to-menu button. It expects the review section added in onViewCreated to be in place,
     * since it looks up the container and the button there and in the activity.
     */
    public final void showReviews() {
        // add in the reviews

        LinearLayout reviewTestContainer = (LinearLayout) reviewContainer.findViewById(AppResources.IdRes.profile_written_review_container);
        int rowIndex = 0;
        POIDetailFragment.ReviewViewHolder reviewViewHolder;

        for (Review review : vendorReviews) {

            // must have text to show
            if (review.getText() != null && !review.getText().equalsIgnoreCase("null")) {
                RelativeLayout reviewRow = (RelativeLayout) LayoutInflater.from(this.getActivity()).inflate(AppResources.LayoutIds.vendor_detail_review_item, null);

                reviewViewHolder = new POIDetailFragment.ReviewViewHolder(reviewRow);
                reviewRow.setTag(reviewViewHolder);

                // row title
                if (review.getTitle() == null || review.getTitle().trim().equalsIgnoreCase("null")) {
                    reviewViewHolder.titleText.setVisibility(View.GONE);
                } else {
                    reviewViewHolder.titleText.setText(review.getTitle().trim());
                }
                // The title is hidden under the same null rule; title and body are trimmed, and
                // the date is formatted from the review timestamp.
                reviewViewHolder.bodyText.setText(review.getText().trim());
                reviewViewHolder.dateText.setText(AppUtils.formatDate(review.getTimestamp()));
                reviewViewHolder.ratingStars.setRating(review.getRating());

                // Backgrounds alternate by shown rows: for reviews A, B without text, and C, A
                // gets the lighter gray and C the darker one.
                if (rowIndex % 2 == 0) {
                    reviewRow.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    reviewRow.setBackgroundColor(Color.parseColor("#DCDCDC"));
                }

                reviewTestContainer.addView(reviewRow);
                rowIndex++;
            }
        }

        this.addToMenuContainer = (LinearLayout) getActivity().findViewById(AppResources.IdRes.poi_detail_add_to_menu);
        this.addToMenuIcon = (FestImageView) getActivity().findViewById(AppResources.IdRes.poi_detail_add_to_menu_img);
        this.addToMenuText = (FestTextView) getActivity().findViewById(AppResources.IdRes.poi_detail_add_to_menu_txt);
        // The button appears only when My Menu vendors is enabled.
        addToMenuContainer.setVisibility(myMenuVendorsEnabled ? View.VISIBLE : View.GONE);
        MyMenuPoi myMenuPoi = new MyMenuPoi(poi.getId());
        // A saved review turns the button into a view action, and a POI already on the user's menu
        // gets the remove label; otherwise the layout's own label stays.
        if (myMenuPoi.hasReview()) {
            addToMenuText.setText(AppResources.StringRes.my_menu_view);
            addToMenuIcon.setImageResource(AppResources.AppDrawables.pencil_ic_small);
        }
        else if (myMenuPoi.userMenu) {
            if (myMenuPoi.userMenu) {
                addToMenuText.setText(AppResources.StringRes.my_menu_remove_btn_txt);
                addToMenuIcon.setImageResource(AppResources.AppDrawables.minus_ic_small);
            }
            else {
                addToMenuText.setText(AppResources.StringRes.my_menu_add_btn_txt);
                addToMenuIcon.setImageResource(AppResources.AppDrawables.plus_ic_small);
            }
        }

    }

    /**
     * Builds key:value pairs separated by $,$ and URL-encodes the result. The app id, POI id,
     * latitude and longitude come from String.valueOf, so they are never empty and always appear,
     * as does the type entry; the name, website, image and HTML-stripped description are added
     * only when non-empty. For app id 7, name Cafe and id 12, the string starts
     * AppId:7$,$type:location$,$title:Cafe$,$MapPinId:12, and each later entry is prefixed with
     * $,$.
     */
    @Override
    public final String getShareUrl() {
        POI poi = this.poi;
        String appId = String.valueOf(AppSettings.getInstance().getAppId());
        String vendorName = poi.getName();
        String templateId = String.valueOf(poi.getId());
        String imageUrl = poi.getImageUrl();
        String link = poi.website;
        String lat = String.valueOf(poi.latitude);
        String longitude = String.valueOf(poi.longitude);
        String description = stripHtml(poi.description);

        String bio = "";
        if (appId != null && !"".equalsIgnoreCase(appId)) {
            bio = "AppId:" + appId + "$,$";
        }
        if (!"".equalsIgnoreCase("location")) {
            bio = bio + "type:location$,$";
        }
        if (vendorName != null && !"".equalsIgnoreCase(vendorName)) {
            bio = bio + "title:" + vendorName + "$,$";
        }
        if (templateId != null && !"".equalsIgnoreCase(templateId)) {
            bio = bio + "MapPinId:" + templateId;
        }

        if (link != null && !"".equalsIgnoreCase(link)) {
            bio = bio + "$,$" + "website:" + link;
        }
        if (imageUrl != null && !"".equalsIgnoreCase(imageUrl)) {
            bio = bio + "$,$" + "image:" + imageUrl;
        }
        if (description != null && !"".equalsIgnoreCase(description)) {
            bio = bio + "$,$" + "description:" + description;
        }
        if (lat != null && !"".equalsIgnoreCase(lat)) {
            bio = bio + "$,$" + "Lat:" + lat;
        }

        if (longitude != null && !"".equalsIgnoreCase(longitude)) {
            bio = bio + "$,$" + "Lng:" + longitude;
        }
        bio = urlEncode(bio);
        return bio;
    }

    /**
     * Delegates to the base class message builder with this POI.
     */
    @Override
    public final String getShareText(int templateId) {
        return buildShareMessage(poi, templateId);
    }

    public final boolean isHeaderImageDisabled() {
        return false;
    }

    /**
     * Each share action runs the base behavior, then logs a POI sharing event labeled with the POI
     * name.
     */
    @Override
    public void onClickShareFacebook() {
        super.onClickShareFacebook();
        Analytics.trackEventWithLabel(getActivity(),
                getString(AppResources.StringRes.analytics_category_poi_sharing),
                getString(AppResources.StringRes.analytics_action_share_with_facebook),
                poi.getName()
        );
    }

    @Override
    public void onClickShareTwitter() {
        super.onClickShareTwitter();
        Analytics.trackEventWithLabel(getActivity(),
                getString(AppResources.StringRes.analytics_category_poi_sharing),
                getString(AppResources.StringRes.analytics_action_share_with_twitter),
                poi.getName()
        );
    }

    @Override
    public void onClickShareEmail() {
        super.onClickShareEmail();
        Analytics.trackEventWithLabel(getActivity(),
                getString(AppResources.StringRes.analytics_category_poi_sharing),
                getString(AppResources.StringRes.analytics_action_share_with_email),
                poi.getName()
        );
    }

    @Override
    public void onClickShareSMS() {
        super.onClickShareSMS();
        Analytics.trackEventWithLabel(getActivity(),
                getString(AppResources.StringRes.analytics_category_poi_sharing),
                getString(AppResources.StringRes.analytics_action_share_with_sms),
                poi.getName()
        );
    }

    /**
     * Implemented by the host and found in onAttach; it handles links and map requests that leave
     * this screen.
     */
    public interface POIActionListener {
        public void onClickTwitter(String url);

        public void onClickWebsite(String url);

        public void onClickMap(long vendorId, double lat, double lng);
    }

    /**
     * Holds the four views of one review row; showReviews stores it as the row's tag.
     */
    private static final class ReviewViewHolder {
        public final TextView titleText;
        public final TextView dateText;
        public final TextView bodyText;
        public final RatingHolder ratingStars;

        public ReviewViewHolder(View reviewView) {
            titleText   = (TextView) reviewView.findViewById(AppResources.IdRes.reviewed_title);
            dateText    = (TextView) reviewView.findViewById(AppResources.IdRes.reviewed_date);
            bodyText    = (TextView) reviewView.findViewById(AppResources.IdRes.reviewed_text);
            ratingStars = (RatingHolder) reviewView.findViewById(AppResources.IdRes.reviewed_stars);
        }
    }

    /**
     * Loads the header bitmap in the background and shows it while the fragment still has its
     * view; an empty URL skips loading and leaves the header as it is.
     */
    private final class HeaderImageTask extends AsyncTask {

        private String imageUrl;
        private boolean loadImage = true;
        public HeaderImageTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return loadHeaderBitmap();
        }

        @Override
        protected void onPostExecute(Object o) {

            Bitmap artistBitmap = (Bitmap) o;
            super.onPostExecute(artistBitmap);
            // The task may finish after the fragment has detached or lost its view, and it stops
            // in that case.
            if (POIDetailFragment.this.getActivity() == null || POIDetailFragment.this.getView() == null) {
                return;
            }
            final ImageView headerImage = (ImageView) POIDetailFragment.this.getView().findViewById(AppResources.IdRes.prof_hdr_image_bg);
            // A null bitmap or a skipped load leaves the header unchanged.
            if (loadImage && artistBitmap != null && headerImage != null) {
                headerImage.setBackgroundColor(POIDetailFragment.this.getResources().getColor(AppResources.ColorRes.transparent));
                headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                headerImage.setImageBitmap(artistBitmap);
            }
        }

        private Bitmap loadHeaderBitmap() {

            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                // The stream is closed in finally, even if decoding throws.
                final InputStream inputStream = AppUtils.openStream(imageUrl);
                try {
                    bitmap = AppUtils.decodeBitmap(inputStream);
                }
                finally {
                    AppUtils.closeQuietly((Closeable) inputStream);
                }
            }
            else {
                loadImage = false;
            }

            return bitmap;
        }
    }
}
