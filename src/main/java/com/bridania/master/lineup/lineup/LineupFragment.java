/*
 * Lists lineup artists filtered by event type and searchable by name, with an optional sponsor
 * banner as a list header. onResume and filter changes call requestModel with this fragment as
 * Resolver. resolve reuses a cached LineupData only when its selection matches the current one;
 * otherwise load reads artists from the database, and store binds them to an ArtistAdapter.
 * EventTypeLineupLoader fetches event types separately and invalidates the menu so the filter
 * spinner appears once they exist. load rebuilds the static eventTypeSelection before
 * isArtistVisible reads it, and the first visible row is saved on pause and restored after each
 * store.
 */
package com.bridania.master.lineup.lineup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.adapter.SelectionListeners;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.Database;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistSectionHeaders;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Sponsor;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements CachedModel.Resolver {

    // region Interfaces
    public interface LineupComponent {
    }
    // endregion

    // region Members
    private static final String TAG = LineupFragment.class.getSimpleName();

    /**
     * Static, so every instance and subclass shares one map from event type id to whether that
     * type is selected; load replaces it and isArtistVisible reads it during that same load.
     */
    protected static Map<Long, Boolean> eventTypeSelection = new HashMap<>();
    /**
     * Filter from the arguments, -3 when none is given; with that default the selection follows
     * per-type visibility in AppSettings instead of one fixed type.
     */
    protected long filterId;
    protected boolean hideFilterSpinner;
    protected ArtistAdapter artistAdapter;
    /**
     * Event types stored by EventTypeLineupLoader; null until then, and onCreateOptionsMenu builds
     * nothing while it is null.
     */
    protected LineupLoader.LoaderResult eventTypeData;

    private LineupComponent lineupComponent;

    private ProgressBar progressBar;
    private View sponsorBannerView;
    private ImageView sponsorBanner;

    private LinearLayout emptyLayout;
    private SearchView searchView;

    private EventTypeLineupLoader eventTypeLoader;
    /**
     * Set by store, so a view recreated after data has already arrived doesn't show the progress
     * bar again.
     */
    private boolean dataLoaded = false;
    private Sponsor sponsorBannerModel;

    protected LineupData lineupData;
    // endregion

    // region Lifecycle
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        lineupComponent = getCallback(LineupComponent.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        filterId = BundleUtils.getValueOrDefault("lineup_filter_id", -3L, args);
        // Only the default, unfiltered lineup offers the options menu with the event type spinner.
        setHasOptionsMenu(filterId == -3L);

        hideFilterSpinner = BundleUtils.getValueOrDefault("hide_filter_spinner", false, args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.empty_layout);
        progressBar = (ProgressBar) view.findViewById(AppResources.IdRes.lineup_bar);
        searchView = (SearchView) view.findViewById(AppResources.IdRes.search_view);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Nested scrolling on the list view needs API 21; older versions get a bottom margin instead
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final View finalView = view;

            ViewTreeObserver observer = searchView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = finalView.getViewTreeObserver();

                    // Layout can run before the search box is measured, so the listener stays
                    // registered until a pass reports a nonzero height, then removes itself and
                    // the margin is set once.
                    if (searchView.getHeight() != 0) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            obs.removeGlobalOnLayoutListener(this);
                        } else {
                            obs.removeOnGlobalLayoutListener(this);
                        }

                        // Adds bottom margin to lineup's listview equivalent to the search box height.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        } else {
            getListView().setNestedScrollingEnabled(true);
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addSponsorBanner();

        // Event types are requested only while none have been stored, so later activity creation
        // reuses them.
        if (eventTypeData == null) {
            if (eventTypeLoader == null){
                eventTypeLoader = createEventTypeLoader();

            }
            // The key includes filterName so loaders with different filters don't share a result;
            // the no-argument loader leaves filterName null, which Java concatenates as the text
            // null.
            ModelManager.getInstance()
                    .requestModel("EventTypes" + eventTypeLoader.filterName, eventTypeLoader);
        }
    }

    protected EventTypeLineupLoader createEventTypeLoader(){ return new EventTypeLineupLoader(); }

    private void addSponsorBanner() {
        // Same sponsor and feature flag check as the banner rotation in onResume.
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SPONSORS_ENABLED)) {
            ListAdapter adapter = null;
            if (getListAdapter() != null) { // saving the adapter to re-set it after the header is added
                adapter = getListAdapter();
                setListAdapter(null);
            }

            sponsorBannerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.sponsor_banner, null);
            SponsorRotator.showNextSponsor((ImageView) sponsorBannerView.findViewById(AppResources.IdRes.sponsor_banner),
                    getActivity());
            // Added while no adapter is set, because ListView before API 19 rejects addHeaderView
            // after an adapter is attached; the header is not selectable, so tapping it never
            // reaches onListItemClick.
            getListView().addHeaderView(sponsorBannerView, null, false);

            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    @Override
    public void onPause() {
        // artistAdapter stays null until the first store, so nothing is paused if no data has
        // arrived.
        if (artistAdapter != null){
            artistAdapter.pause();
        }
        super.onPause();
        // Saved under the fragment tag; restoreListPosition reads it after the next store and
        // onDestroy clears it, so the position only lasts for this fragment's lifetime.
        int index = getListView().getFirstVisiblePosition();
        AppSettings.getInstance().saveListPosition(index, this.getFragmentTag());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance().clearListPosition(getFragmentTag());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Wait until the event types are loaded
        if (eventTypeData == null) {
            return;
        }

        // Don't create if there's only one event type or if told explicitly to hide
        if (EventDao.getEventTypeIds(DatabaseManager.getAppDatabase()).size() <= 1 || hideFilterSpinner) {
            return;
        }

        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_HIDE_LINEUP_FILTER)) {
            return;
        }

        // Builds the action bar spinner from eventTypeData, with filterId passed to its adapter.
        inflater.inflate(AppResources.MenuIds.spinner_menu, menu);
        MenuItem eventTypeSpinnerItem = menu.findItem(AppResources.IdRes.menu_spinner);
        Spinner eventTypeSpinner = (Spinner) MenuItemCompat.getActionView(eventTypeSpinnerItem);
        SpinnerStyler.style(eventTypeSpinner, getResources());

        EventTypeSpinnerAdapter eventTypeSpinnerAdapter = new EventTypeSpinnerAdapter(getActivity(), eventTypeData, filterId);

        if (eventTypeSpinner != null) {
            eventTypeSpinner.setAdapter(eventTypeSpinnerAdapter);
        }

        eventTypeSpinnerAdapter.selectionListener = new SelectionListeners.OnSelectionListener() {
            @Override
            public void onSelectionChanged(final int position, final boolean value) {
                // The reload is posted to the main looper instead of running inside the selection
                // callback; the new request makes resolve compare the cached selection with a
                // rebuilt one, and clearing the query drops any search filter on the new list.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ModelManager.getInstance()
                                .requestModel(getFragmentTag(), LineupFragment.this);
                        if (searchView != null) {
                            searchView.setQuery("", false);
                        }
                    }
                });
            }
        };
    }
    // endregion

    // region Public Methods
    protected String getFragmentTag() {
        // Key for both the model request and the saved list position; a subclass overriding it
        // keeps both apart from this one.
        return TAG;
    }

    /**
     * Returns true as soon as a saved position exists, even though the scroll runs later on the
     * posted runnable and may fail; posting lets the list take the adapter's new rows first.
     */
    public final boolean restoreListPosition() {

        boolean offSetFound = false;

        if (AppSettings.getInstance().hasListPosition(getFragmentTag())) {

            offSetFound = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int position = AppSettings.getInstance().getListPosition(getFragmentTag());

                    try {
                        // getListView throws IllegalStateException once the content view is gone,
                        // which is logged and ignored.
                        getListView().setSelectionFromTop(position, 0);

                    } catch (IllegalStateException e) {

                        Log.e(TAG, "Unable to restore list position.");

                    }
                }
            });
        }

        return offSetFound;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts viewing the lineup toward the app rating prompt
        org.b.a.a_2.a(getActivity(), AppSettings
                .getInstance()
                .getInt(AppResources.StringIds.GP_APP_RATING_VIEW_LINEUP_EVENT_WEIGHT));

        // Shows the next sponsor on every resume and remembers which one is displayed.
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SPONSORS_ENABLED)) {
            sponsorBanner = (ImageView) getView().findViewById(AppResources.IdRes.sponsor_banner);
            if (sponsorBanner != null) {
                sponsorBannerModel = SponsorRotator.showNextSponsor(sponsorBanner, getActivity());
            }
        }

        // Requested on every resume, so selection changes made elsewhere are picked up; once store
        // has set the search listener, the cleared query re-runs it with empty text, showing all
        // artists and restoring the banner.
        ModelManager.getInstance()
                .requestModel(getFragmentTag(), this);

        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }
    // endregion

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Rows reporting id -1 open nothing; any other id is passed to the detail screen as an
        // artist id.
        if (id != -1) {
            startActivity(ArtistDetailActivity.createIntent(getActivity(), id));
        }
    }

    @Override
    public CachedModel load() {
        LineupData result = new LineupData();

        Database db = DatabaseManager.getAppDatabase();
        ModelManager mm = ModelManager.getInstance();

        // Rebuilt before the loop because isArtistVisible reads the shared static map.
        eventTypeSelection = buildEventTypeSelection();
        List<Long> artistIds = EventDao.getArtistIds(db);
        for (long id : artistIds) {
            try {
                // An artist that fails to load is logged and left out, so one bad record doesn't
                // empty the lineup.
                Artist artist = (Artist) mm.getModel(Model.ModelType.ARTIST, id, true);

                if (isArtistVisible(artist)) {
                    result.artists.add(artist);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The selection used is saved with the data so resolve can later tell whether the filter
        // changed since this load.
        result.selection.putAll(eventTypeSelection);

        sortArtists(result.artists);

        lineupData = result;
        return result;
    }

    /**
     * Orders by name ignoring case and a leading "the " or "The ", with null names last; e.g. "The
     * Kooks" compares as "kooks" and lands after "Arcade Fire". Other casings such as "THE " are
     * not stripped.
     */
    public final void sortArtists(List<Artist> artists){
        Collections.sort(artists, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        String s1 = ((Artist) lhs).getName();
                        String s2 = ((Artist) rhs).getName();

                        if (s1 == null && s2 == null) {
                            return 0;
                        } else if (s1 == null) {
                            return 1;
                        } else if (s2 == null) {
                            return -1;
                        }

                        if (s1.startsWith("the ") || s1.startsWith("The ")) {
                            s1 = s1.substring(4);
                        }

                        if (s2.startsWith("the ") || s2.startsWith("The ")) {
                            s2 = s2.substring(4);
                        }

                        return s1.toLowerCase().compareTo(s2.toLowerCase());
                    }
                });
    }

    /**
     * With the default filter each value comes from AppSettings; otherwise only the filter's own
     * type is true, e.g. types [1, 2, 3] with filterId 2 give {1: false, 2: true, 3: false}.
     */
    public Map<Long, Boolean> buildEventTypeSelection() {

        List<Long> eventTypes = EventDao.getEventTypeIds(DatabaseManager.getAppDatabase());
        Map<Long, Boolean> selection = new HashMap<>();

        for (long eventTypeId : eventTypes) {
            if (filterId == -3L) {
                selection.put(eventTypeId, AppSettings.getInstance().isEventTypeVisible(eventTypeId));
            } else {
                selection.put(eventTypeId, filterId == eventTypeId);
            }
        }

        return selection;
    }

    @Override
    public CachedModel resolve(CachedModel localModel) {
        LineupData data = (LineupData) localModel;

        // A missing part, or a selection that differs from the current one, forces a fresh load;
        // otherwise the cached lineup is returned unchanged.
        if (data == null || data.artists == null || data.selection == null || !data.selection.equals(buildEventTypeSelection()) ) {
            localModel = load();
        }
        return localModel;
    }

    protected static boolean isArtistVisible(final Artist artist) {

        // allVisible stays true only when no type is selected, or there are no types, and then
        // every artist passes; one true value switches to the per-event check.
        boolean allVisible = true;
        for (boolean value : eventTypeSelection.values()) {
            if (value) {
                allVisible = false;
                break;
            }
        }

        if (allVisible) {
            return true;
        }

        // An artist passes if any of its events belongs to a selected type; an artist with no
        // events is hidden whenever any type is selected.
        List<Long> eventIds = EventDao.getEventIdsForArtist(DatabaseManager.getAppDatabase(), artist.getId());
        if (!eventIds.isEmpty()) {
            Model modelObject;
            com.bridania.master.model.Event event;
            for (long eventId : eventIds) {
                try {
                    modelObject = ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
                    event = (com.bridania.master.model.Event) modelObject;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // The loop variable is reused for the event's filter id, the key into
                // eventTypeSelection; a type missing from the map counts as not selected.
                eventId = event.getFilterId();

                if (eventTypeSelection.get(eventId) != null && eventTypeSelection.get(eventId)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void store(CachedModel localModel) {
        // Results that arrive after the fragment has detached, or null results, are dropped.
        if (getActivity() == null) {
            return;
        }
        if (localModel == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = true;
        final LineupData data = (LineupData) localModel;

        // An empty lineup shows the empty layout and leaves the search box hidden.
        if (data.artists.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }

        // The adapter is created and wrapped with section headers only once; later stores swap its
        // artists list in place, so the list keeps the same adapter.
        if (artistAdapter == null && data.artists != null) {
            artistAdapter = new ArtistAdapter(getActivity(), data.artists);
            artistAdapter.initialize();
            setListAdapter(wrapAdapter(artistAdapter));
        } else if (data.artists != null) {
            artistAdapter.artists = data.artists;
        }

        artistAdapter.notifyDataSetChanged();

        restoreListPosition();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing hides the sponsor header and clearing the text brings it back through
                // addSponsorBanner, which detaches and reattaches the adapter around it.
                if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                    getListView().removeHeaderView(sponsorBannerView);
                }
                if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
                    addSponsorBanner();
                }

                List<Artist> filteredArtists = new ArrayList<>();
                // Each query filters the full list captured by this store, not the previous
                // result, by case-insensitive substring; e.g. "ban" keeps "Urban Band". A null
                // name counts as empty and matches only an empty query.
                for (Artist artist : data.artists) {
                    String lowerCaseArtistName = artist.getName() == null ? "" : artist.getName().toLowerCase();
                    if (lowerCaseArtistName.contains(newText.toLowerCase())) {
                        filteredArtists.add(artist);
                    }
                }
                if (artistAdapter == null){
                    artistAdapter = new ArtistAdapter(getActivity(), filteredArtists);
                    artistAdapter.initialize();
                    List factories = new ArrayList<>();
                    factories.add(new ArtistSectionHeaders(getActivity()));
                    setListAdapter(new CompositeListAdapter(artistAdapter, factories));
                } else{
                    artistAdapter.artists = filteredArtists;
                }

                artistAdapter.notifyDataSetChanged();
                // Hidden on every query, even when nothing matches.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });

    }

    /**
     * ArtistSectionHeaders is the only row factory; SortedLineupFragment overrides this to swap
     * the factory.
     */
    public CompositeListAdapter<Artist> wrapAdapter(ArtistAdapter artistAdapter){
        List factories = new ArrayList<>();
        factories.add(new ArtistSectionHeaders(getActivity()));
        return new CompositeListAdapter<>(artistAdapter, factories);
    }

    /**
     * Result of one load: the visible artists in sorted order and the selection they were filtered
     * with.
     */
    public static final class LineupData implements CachedModel {
        public final List<Artist> artists = new ArrayList<>();
        public final Map<Long, Boolean> selection = new HashMap<>();
    }

    /**
     * Collects event types that have at least one artist, optionally limited to or excluding
     * eventTypeIds, for the filter spinner.
     */
    protected final class EventTypeLineupLoader extends LineupLoader {
        private List<Long> eventTypeIds;
        private boolean excludeSelected;
        String filterName;

        /**
         * With excludeSelected false only the listed types are kept; with true the listed types
         * are dropped.
         */
        public EventTypeLineupLoader(final List<Long> eventTypeIds, final boolean excludeSelected, String filterName) {
            this.eventTypeIds = eventTypeIds;
            this.excludeSelected = excludeSelected;
            this.filterName = filterName;
        }
        /**
         * No id list, so every event type with artists is kept.
         */
        public EventTypeLineupLoader(){
            this.eventTypeIds = null;
            this.excludeSelected = false;
        }

        @Override
        public CachedModel load() {
            LoaderResult result = new LoaderResult();

            Database db = DatabaseManager.getAppDatabase();

            ModelManager mm = ModelManager.getInstance();
            List<Long> ids = EventDao.getEventTypeIds(db);
            for (long id : ids) {
                EventType eventType;
                try {
                    eventType = (EventType) mm.getModel(Model.ModelType.EVENT_TYPE, id, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                List<Long> artistIds = EventDao.getArtistIdsForEventType(db, id);
                // Types with no artists are skipped in every mode.
                if (artistIds.size() > 0) {
                    if (eventTypeIds != null) {
                        if (excludeSelected) {
                            if (!eventTypeIds.contains(eventType.getId())) {
                                result.eventTypes.add(eventType);
                            }
                        } else {
                            if (eventTypeIds.contains(eventType.getId())) {
                                result.eventTypes.add(eventType);
                            }
                        }
                    } else {
                        result.eventTypes.add(eventType);
                    }
                }
            }

            // Lowercased under Locale.US so the order doesn't depend on the device locale's case
            // rules.
            Collections.sort(result.eventTypes, new Comparator<EventType>() {
                @Override
                public int compare(final EventType lhs, final EventType rhs) {
                    return lhs.name.toLowerCase(Locale.US).compareTo(rhs.name.toLowerCase(Locale.US));
                }
            });

            this.result = result;
            return result;
        }

        @Override
        public void store(CachedModel localModel) {
            // Ignored once detached; otherwise the menu is invalidated so onCreateOptionsMenu runs
            // again with eventTypeData set.
            if (getActivity() != null) {
                eventTypeData = (LoaderResult) localModel;
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

}
