/*
 * Provides the shared list screen for the when and where lineup views. It inflates the lineup
 * layout, asks ModelManager for this fragment's model under the key from getFragmentKey, and acts
 * as the CachedModel resolver, falling back to the subclass's load() when given no model.
 * Subclasses supply the key, load and store. A sponsor banner is added as a non-selectable list
 * header when sponsors exist and the sponsor feature flag is on, and it moves to the next sponsor
 * on each resume. The options menu gains a grid button unless the hide_grid_btn argument is set or
 * grid view is disabled in settings.
 */
package com.bridania.master.lineup.whenwhere;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.listener.LineupClickListener;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.util.BundleUtils;

public abstract class BaseWhenWhereFragment extends BaseListFragment implements CachedModel.Resolver {

    public static final String TAG = BaseWhenWhereFragment.class.getSimpleName();

    /**
     * Set to true by subclasses in store; their onViewCreated checks it to decide whether to show
     * the progress bar.
     */
    protected boolean dataLoaded = false;
    SearchView searchView;
    /**
     * The inflated sponsor header, kept so subclass search handlers can remove it from the list
     * and add it back; stays null when no header was added.
     */
    View sponsorBannerView;
    protected ProgressBar progressBar;
    protected LinearLayout emptyLayout;
    private LineupClickListener viewSwitcher;
    /**
     * Read from the arguments in onAttach, so it is set before onCreateOptionsMenu reads it.
     */
    private boolean hideGridButton;

    public abstract String getFragmentKey();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        viewSwitcher = getCallback(LineupClickListener.class);

        hideGridButton = BundleUtils.getValueOrDefault("hide_grid_btn", false, getArguments());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.empty_layout);
        progressBar = (ProgressBar) view.findViewById(AppResources.IdRes.lineup_bar);

        // The key is taken here, so subclasses must set whatever getFragmentKey reads before
        // calling super.onViewCreated. This fragment is passed as the CachedModel.Resolver.
        ModelManager.getInstance().requestModel(getFragmentKey(), this);

        // Runs before this method sets any adapter; addSponsorHeader also copes with an adapter
        // that is already present.
        addSponsorHeader();

        searchView = (SearchView) view.findViewById(AppResources.IdRes.search_view);
        searchView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //if anywhere is touched, open the search action view using the SearchView object from xml.
                searchView.onActionViewExpanded();
            }
        });


        // From API 21 the list nests its scrolling with the CoordinatorLayout; older versions take
        // the bottom-margin path instead.
        if(Build.VERSION.SDK_INT >= 21) {
            getListView().setNestedScrollingEnabled(true);
        } else {

            // Task for getting the height of the search view and removing this listener.
            // It also uses the height to set the margin for the list view.
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver observer = view.getViewTreeObserver();

                    // The height stays 0 until the search view is laid out, so the listener waits
                    // for a real height before removing itself. The cast requires the list to sit
                    // in a CoordinatorLayout.
                    if (searchView.getHeight() != 0) {
                        // removeGlobalOnLayoutListener is the older name of the same call, used
                        // below API 16.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            observer.removeGlobalOnLayoutListener(this);
                        else
                            observer.removeOnGlobalLayoutListener(this);
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid button needs both the argument and the app-wide setting to allow it.
        boolean showGridView = !hideGridButton &&
                AppSettings.getInstance().isGridViewEnabled();

        if (showGridView) {
            inflater.inflate(AppResources.MenuIds.shared_gridview_menu, menu);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {

        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == AppResources.IdRes.menu_gridview) {

            viewSwitcher.onGridClicked(20);
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume shows the next sponsor; banner is null when the view holds no view with that
        // id.
        if (SponsorRotator.hasSponsors() &&
                AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SPONSORS_ENABLED)) {

            View view = getView();

            ImageView banner = (ImageView) view.findViewById(AppResources.IdRes.sponsor_banner);

            if (banner != null) {

                banner.setVisibility(View.VISIBLE);

                SponsorRotator.showNextSponsor((ImageView) getView().findViewById(AppResources.IdRes.sponsor_banner),
                        getActivity());
            }
        }
    }


    /**
     * Adds the header only under the same two conditions that getSponsorHeaderCount tests, so the
     * two agree. It is called from onViewCreated and again by subclass search handlers when a
     * query is cleared.
     */
    public final void addSponsorHeader() {
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SPONSORS_ENABLED)) {

            ListAdapter savedAdapter = null;

            // ListView on older platform versions throws if addHeaderView follows setAdapter. Any
            // adapter already in place is therefore detached here and set back after the header is
            // added.
            if (getListAdapter() != null) {

                savedAdapter = getListAdapter();
                setListAdapter((ListAdapter) null);
            }

            sponsorBannerView = LayoutInflater
                    .from(getActivity())
                    .inflate(AppResources.LayoutIds.sponsor_banner, null);

            SponsorRotator.showNextSponsor((ImageView) sponsorBannerView.findViewById(AppResources.IdRes.sponsor_banner),
                    getActivity());

            // Null data and isSelectable false keep the banner from being chosen as a list item.
            getListView().addHeaderView(sponsorBannerView, null, false);

            if (savedAdapter != null) {

                setListAdapter(savedAdapter);
            }
        }
    }

    /**
     * Returns 1 when addSponsorHeader would add a header, else 0. WhenFragment uses it to offset
     * section positions.
     */
    public static int getSponsorHeaderCount() {

        return SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SPONSORS_ENABLED) ? 1 : 0;
    }

    @Override
    public final CachedModel resolve(CachedModel result) {

        return result == null ? load() : result;
    }
}
