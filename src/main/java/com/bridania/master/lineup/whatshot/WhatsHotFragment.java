/*
 * Shows three ranked lists, chosen from an action-bar spinner: artists that have events, ordered
 * by like count; the user's liked artists, ordered by like count; and events, ordered by how often
 * they are scheduled. Choosing a spinner entry sets currentTab and calls registerReload, which
 * asks ModelManager for a model with this fragment as resolver. resolve and load build a fresh
 * ItemSource for currentTab and lineupFilterId, and store hands it to a single WhatsHotAdapter,
 * swapping its source on later loads. onViewCreated must find the progress bar and empty views
 * before selectMostLiked runs, since each tab switch touches them. When a sponsor header is
 * present, list positions are one ahead of source positions.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.AppDrawables;
import com.bridania.master.AppResources.ArrayIds;
import com.bridania.master.AppResources.ColorRes;
import com.bridania.master.AppResources.FeatureFlag;
import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.MenuIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.adapter.MenuSpinnerAdapter;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventListItem;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.userdata.ScheduledEventsTableHolder;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own resolver: resolve ignores the model it is given and calls load, so every
 * resolution rebuilds the source for whatever tab is current at that moment.
 */
public class WhatsHotFragment extends BaseListFragment implements CachedModel.Resolver {

    private static final String TAG = WhatsHotFragment.class.getSimpleName();

    private int sortMode;
    /**
     * Starts at 0, which is not a Tab value, so the first selectMostLiked call passes its guard
     * and triggers a load; load throws if it runs while this is still 0.
     */
    int currentTab;

    /**
     * Set by the first store; onViewCreated shows the progress bar only before then, so a
     * recreated view after data has arrived does not spin.
     */
    private boolean dataLoaded = false;
    ProgressBar progressBar;
    View nothingHereView;
    View noLikesView;
    /**
     * Created once, on the first store, and then kept; later loads replace its source instead of
     * replacing the adapter, so the list keeps its header and listener wiring.
     */
    private WhatsHotAdapter adapter;
    /**
     * Read from the fragment arguments; with any value but -3, the sources keep only items tied to
     * an event whose filter id equals it.
     */
    private long lineupFilterId;

    /**
     * Caches the four views of a lineup_list_item row in the row's tag, so binding a recycled row
     * needs no further view lookups.
     */
    private static final class ItemViewHolder {
        public final ImageView imageView;
        public final TextView nameText;
        public final TextView likesText;
        public final ImageView alertToggle;

        public ItemViewHolder(View root) {
            imageView = (ImageView) root.findViewById(AppResources.IdRes.lineup_list_item_image);
            nameText = (TextView) root.findViewById(AppResources.IdRes.lineup_list_item_name);
            likesText = (TextView) root.findViewById(AppResources.IdRes.lineup_list_item_likes);
            alertToggle = (ImageView) root.findViewById(AppResources.IdRes.lineup_list_item_alert_toggle);
        }
    }

    /**
     * One loaded snapshot for a tab; positions here are data positions starting at 0 and do not
     * count the sponsor header row.
     */
    private interface ItemSource extends CachedModel {
        int getCount();

        Intent getIntentAt(int position);

        void bindView(int position, ItemViewHolder viewHolder, ImageLoader imageLoader);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the tab spinner appears in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.whats_hot_activity, container, false);
    }

    @Override
    public void onViewCreated(View like, Bundle savedInstanceState) {
        super.onViewCreated(like, savedInstanceState);
        progressBar = (ProgressBar) like.findViewById(IdRes.progress_bar);
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // On older platform versions ListView rejects addHeaderView once an adapter is set, so any
        // adapter already attached is detached, the header added, then the adapter put back.
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(FeatureFlag.AP_SPONSORS_ENABLED)) {
            ListAdapter oldAdapter;
            if (getListAdapter() != null) {
                oldAdapter = getListAdapter();
                this.setListAdapter(null);
            } else {
                oldAdapter = null;
            }
            View headerContainer = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.sponsor_banner, null);
            // The header is added as not selectable; its row id from the header-wrapping adapter
            // is -1, which onListItemClick uses to ignore taps on it.
            getListView().addHeaderView(headerContainer, null, false);
            if (oldAdapter != null) {
                this.setListAdapter(oldAdapter);
            }
        }
        // -3 means the lineup is not filtered
        this.lineupFilterId = BundleUtils.getValueOrDefault("lineup_filter_id",
                Long.valueOf(-3L), this.getArguments()).longValue();

        // Both empty views get a white background and start in whatever visibility the layout
        // gives them; tab switches and store decide their visibility afterwards.
        nothingHereView = like.findViewById(IdRes.whats_hot_nothing_here);
        nothingHereView.setBackgroundResource(ColorRes.white);
        noLikesView = like.findViewById(IdRes.whats_hot_no_likes);
        noLikesView.setBackgroundResource(ColorRes.white);

        // Must follow the findViewById calls above, because it changes the progress bar and empty
        // views. On a recreated view whose tab is already Most Liked, the guard skips the reload.
        selectMostLiked();
        sortMode = EventDataSource.SortMode.MY_LIKES;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuIds.spinner_menu, menu);
        // The spinner is the action view of the menu item, so it exists only after the menu is
        // inflated.
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(IdRes.menu_spinner));
        SpinnerStyler.style(spinner, getResources());
        String[] menuEntries = getResources().getStringArray(ArrayIds.whats_hot_entries);
        // The ids read here go to the spinner adapter alongside the labels; the listener below
        // branches on the selected id by comparing it with IdRes constants.
        TypedArray menuIdsTa = getResources().obtainTypedArray(ArrayIds.whats_hot_values);
        int[] menuIds = new int[menuIdsTa.length()];
        for (int i = 0; i < menuIds.length; i++) {
            menuIds[i] = menuIdsTa.getResourceId(i, 0);
        }
        // A TypedArray must be recycled after use; all values are copied into menuIds first.
        menuIdsTa.recycle();
        spinner.setAdapter(new MenuSpinnerAdapter(menuEntries, menuIds));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each branch is guarded by currentTab, so picking the entry already shown does
                // nothing, while picking a new one shows progress, sets the tab and reloads.
                if (id == IdRes.whats_hot_most_liked) {
                    selectMostLiked();
                } else if (id == IdRes.whats_hot_my_likes) {
                    if (currentTab != Tab.ALL_TABS_MY_LIKES) {
                        progressBar.setVisibility(View.VISIBLE);
                        nothingHereView.setVisibility(View.GONE);
                        // The My Likes empty view is shown at once while loading; store hides it
                        // again if the loaded list has entries.
                        noLikesView.setVisibility(View.VISIBLE);
                        currentTab = Tab.ALL_TABS_MY_LIKES;
                        WhatsHotFragment.this.registerReload();

                        Analytics.trackScreen(getActivity(), getResources().getString(StringRes.analytics_screen_my_likes));
                    }
                } else if (id == IdRes.whats_hot_most_scheduled) {
                    if (currentTab != Tab.ALL_TABS_SCHEDULED) {
                        progressBar.setVisibility(View.VISIBLE);
                        currentTab = Tab.ALL_TABS_SCHEDULED;
                        nothingHereView.setVisibility(View.GONE);
                        noLikesView.setVisibility(View.GONE);
                        WhatsHotFragment.this.registerReload();

                        Analytics.trackScreen(getActivity(), getResources().getString(StringRes.analytics_screen_most_scheduled));
                    }
                }
            }

        });
    }

    public final boolean isLoadingEnabled() {
        return false;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Every data row has id 0 from the adapter, so only the header row, with id -1, is skipped
        // here.
        if (id != -1L) {
            Intent i;
            if (SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(FeatureFlag.AP_SPONSORS_ENABLED)) {
                //Header is included in listview
                i = this.adapter.getIntent(position - 1);
            } else {
                // Without a header, list and source positions match; with one, list position 3
                // maps to source position 2 above.
                i = this.adapter.getIntent(position);
            }

            // Event-based sources return null when the event cannot be looked up again, and then
            // nothing is started.
            if (i != null)
                startActivity(i);
        }
    }

    /**
     * Also called from onViewCreated, so it must not run before progressBar and the empty views
     * are assigned.
     */
    public final void selectMostLiked() {
        if (currentTab != Tab.ALL_TABS_MOST_LIKED) {
            progressBar.setVisibility(View.VISIBLE);
            nothingHereView.setVisibility(View.GONE);
            noLikesView.setVisibility(View.GONE);
            currentTab = Tab.ALL_TABS_MOST_LIKED;
            registerReload();

            Analytics.trackScreen(getActivity(), getResources().getString(StringRes.analytics_screen_most_liked));
        }
    }

    final void registerReload() {
        // The requested name has no effect on what is loaded, because resolve always calls load,
        // which reads currentTab and lineupFilterId.
        ModelManager.getInstance().requestModel("NameDoesn'tMattter.WeAlwaysReload", this);
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // The image loader is shut down on pause and initialised again in onResume, so it does
            // no work while the fragment is not shown.
            adapter.imageLoader.shutdown();
        }

        super.onPause();
        // Saved under TAG; store restores it after each load, and onDestroy clears it so a new
        // fragment instance starts at the top.
        int firstPositionVisible = getListView().getFirstVisiblePosition();
        AppSettings.getInstance().saveListPosition(firstPositionVisible, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance().clearListPosition(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null adapter means data was loaded before; reloading picks up like and schedule
        // changes made while paused, and the image loader is restarted for new rows.
        if (adapter != null) {
            registerReload();
            adapter.notifyDataSetChanged();
            adapter.imageLoader.init();
        }

        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean(FeatureFlag.AP_SPONSORS_ENABLED)) {
            // The banner image view lives in the header inflated in onViewCreated, so it is found
            // through the fragment view.
            SponsorRotator.showNextSponsor((ImageView) getView().findViewById(IdRes.sponsor_banner), getActivity());
        }
    }

    @Override
    public final CachedModel load() {
        // Each call builds a new source from the databases; nothing is cached between tab switches
        // or resumes.
        switch (currentTab) {
            case Tab.ALL_TABS_MOST_LIKED:
                return MostLikedSource.create(getActivity(), lineupFilterId);
            case Tab.ALL_TABS_MY_LIKES:
                return MyLikesSource.create(getActivity(), lineupFilterId);
            case Tab.ALL_TABS_SCHEDULED:
                return ScheduledEventSource.create(getActivity(), lineupFilterId);
            default:
                throw new IllegalStateException("current tab must be one of the above");
        }
    }

    @Override
    public final CachedModel resolve(CachedModel model) {
        return load();
    }

    @Override
    public final void store(CachedModel model) {
        // A load can finish after the fragment is detached; with no activity the result is dropped
        // and no views are touched.
        if (getActivity() == null) return;
        ItemSource source = (ItemSource) model;
        progressBar.setVisibility(View.GONE);
        dataLoaded = true;

        // The My Likes tab has its own empty view, which is shown when that tab is selected and
        // kept only while the result is empty, so the generic empty view is used only on the
        // other tabs. The generic view is not hidden here; hiding it happens when the tab changes.
        if (currentTab != Tab.ALL_TABS_MY_LIKES && source.getCount() == 0)
            nothingHereView.setVisibility(View.VISIBLE);
        // Example: on My Likes with 0 liked artists the no-likes view stays visible; with 4 it is
        // hidden.
        if (currentTab == Tab.ALL_TABS_MY_LIKES)
            noLikesView.setVisibility(source.getCount() == 0 ? View.VISIBLE : View.GONE);

        // Swapping the source and notifying keeps the adapter instance already attached to the
        // list, header included.
        if (adapter == null) {
            adapter = new WhatsHotAdapter(source);
            setListAdapter(adapter);
        } else {
            adapter.source = source;
            adapter.notifyDataSetChanged();
        }

        //Set Listview to last position
        if (this.isAdded() && AppSettings.getInstance().hasListPosition(TAG)) {
            int savedPosition = AppSettings.getInstance().getListPosition(TAG);
            // Runs after every load, so a tab switch also jumps to the position saved at the last
            // pause, not to the top.
            getListView().setSelectionFromTop(savedPosition, 0);

        }
    }

    /**
     * Int constants for the three tabs; getValues returns a copy so callers cannot change the
     * shared array.
     */
    public static final class Tab {

        public static final int ALL_TABS_MOST_LIKED = 1;
        public static final int ALL_TABS_MY_LIKES = 2;
        public static final int ALL_TABS_SCHEDULED = 3;

        private static final int[] VALUES = new int[] {
                ALL_TABS_MOST_LIKED, ALL_TABS_MY_LIKES, ALL_TABS_SCHEDULED
        };

        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    /**
     * Renders rows from the current ItemSource; the fragment replaces source on each reload and
     * calls notifyDataSetChanged.
     */
    private static final class WhatsHotAdapter extends BaseAdapter {

        ItemSource source;
        final ImageLoader imageLoader = new ImageLoader();

        public WhatsHotAdapter(ItemSource source) {
            this.source = source;
        }

        @Override
        public final Object getItem(int position) {
            // The item for a row is the intent that a tap on it would start.
            return getIntent(position);
        }

        @Override
        public final long getItemId(int position) {
            // All rows report id 0, which keeps them clear of the -1 that onListItemClick reserves
            // for the header.
            return 0;
        }

        @Override
        public final int getCount() {
            // Reports 0 rows while no source is set.
            return source == null ? 0 : source.getCount();
        }

        public final Intent getIntent(int position) {
            return source.getIntentAt(position);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is chosen when a row is first inflated: event_list_item with its own
            // holder for an EventDataSource, lineup_list_item with ItemViewHolder otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view;
                if (source instanceof EventDataSource) {
                    convertView = view = inflater.inflate(LayoutIds.event_list_item, null);
                    view.setTag(new EventListItem.ViewHolder(view));
                } else {
                    convertView = view = inflater.inflate(LayoutIds.lineup_list_item, null);
                    view.setTag(new ItemViewHolder(view));
                }
            }

            if (source instanceof EventDataSource) {
                // For this branch, the row data is read from the static EventDataSource.instance
                // and drawn by EventListItem.bind instead of the source's bindView.
                EventDataSource eds = (EventDataSource) source;
                EventListItem.ViewHolder eventHolder = (EventListItem.ViewHolder) convertView.getTag();
                Event event = EventDataSource.instance.events.get(position);
                EventListItem.bind(eventHolder, event,
                        EventDataSource.instance.artistsById.get(Long.valueOf(event.getArtistId())),
                        DatabaseManager.getAppDatabase(), imageLoader, eds.context, false);
            } else {
                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                source.bindView(position, holder, imageLoader);
            }

            return convertView;
        }

    }

    /**
     * Lists every artist that has an event, optionally limited by the lineup filter, keeping each
     * artist's events and ordering by like count with the highest first.
     */
    private static final class MostLikedSource implements ItemSource {

        private final List<Artist> artists = new ArrayList<>();
        private final Map<Long, List<Event>> likersByArtist = new HashMap<>();
        private final Context context;

        private String likeLabel, likesLabel;

        private MostLikedSource(Context context) {
            if (context != null) {
                // Only the application context is kept, so a source kept after the fragment is
                // gone does not hold on to the activity.
                this.context = context.getApplicationContext();
            } else {
                this.context = null;
            }
        }

        /**
         * Synchronized on the class, so two concurrent builds of this source run one after the
         * other.
         */
        public static synchronized MostLikedSource create(Context context, long filterId) {
            MostLikedSource source = new MostLikedSource(context);
            Database database = DatabaseManager.getAppDatabase();
            ModelManager modelManager = ModelManager.getInstance();
            List<Long> artistIds = EventDao.getArtistIds(database);
            for (long artistId : artistIds) {
                Artist artist = null;
                try {
                    // An artist that cannot be loaded is logged and left out of the list.
                    artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, artistId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Stays true unless one of the artist's events has the requested filter id.
                // Example: filter 7 with events of filter 2 and 7 keeps the artist; events of
                // filter 2 only drop it; filter -3 keeps every artist.
                boolean filtered = true;
                List<Event> likers = new ArrayList<Event>();
                for (long eventId : EventDao.getEventIdsForArtist(database, artistId)) {
                    try {
                        // A failed event lookup is logged and skipped; the artist can still be
                        // listed with the events that did load.
                        Event event = (Event) modelManager.getModel(Model.ModelType.EVENT, eventId, true);
                        likers.add(event);
                        if (event.getFilterId() == filterId)
                            filtered = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (filterId != -3L && filtered)
                    continue;
                source.artists.add(artist);
                source.likersByArtist.put(artistId, likers);
            }
            // Descending by like count: with 10 and 4 likes the comparator returns 4 - 10 = -6, so
            // the artist with 10 comes first. The sort is stable, so ties keep database order.
            Collections.sort(source.artists, new Comparator<Artist>() {

                @Override
                public int compare(Artist a1, Artist a2) {
                    return (int) (a2.getLikeCount() - a1.getLikeCount());
                }

            });
            return source;
        }

        @Override
        public final int getCount() {
            return artists.size();
        }

        @Override
        public final Intent getIntentAt(int position) {
            return ArtistDetailActivity.createIntent(context, artists.get(position).getId());
        }

        @Override
        public final void bindView(int position, ItemViewHolder holder, ImageLoader imageLoader) {
            Artist artist = artists.get(position);
            // The rank shown is position + 1, so it follows the sorted order: the first row reads
            // "1. " and the name.
            holder.nameText.setText((position + 1) + ". " + artist.getName());

            if (artist.isScheduled()) {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_scheduled));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_scheduled));
            }

            long numLikes = artist.getLikeCount();
            likeLabel = context.getString(StringRes.like_label);
            likesLabel = context.getString(StringRes.likes_label);

            ArtistLikesTableHolder likesHolder = new ArtistLikesTableHolder(artist.getId());

            // The singular label is used only for exactly 1; 0 and 2 both take the plural, as in
            // "0 likes".
            holder.likesText.setText(numLikes + (numLikes == 1 ? " " + likeLabel : " " + likesLabel));

            // The user's own like, read per row, decides the colour of the count, separate from
            // the total count shown.
            if (likesHolder.liked) {
                holder.likesText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_liked));
            } else {
                holder.likesText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_liked));
            }

            // Counts are shown only when the setting allows them. A recycled row follows the
            // current setting.
            if (AppSettings.getInstance().areLikeCountsVisible()) {
                holder.likesText.setVisibility(View.VISIBLE);
            } else {
                holder.likesText.setVisibility(View.INVISIBLE);
            }

            // Rows are recycled, so the alert icon is hidden first and shown only for an artist
            // with an alert set.
            holder.alertToggle.setVisibility(View.GONE);
            if (AppSettings.getInstance().hasAlert(artist.getId()))
                holder.alertToggle.setVisibility(View.VISIBLE);

            // The default icon replaces any image left from a recycled row before the artist image
            // is requested.
            holder.imageView.setImageResource(AppDrawables.list_view_default_ic);
            imageLoader.displayImage(artist.imageUrl, holder.imageView);
        }
    }

    /**
     * Same build, order and row binding as MostLikedSource, but the artist ids come from the
     * user's liked-artist table instead of from all artists with events.
     */
    private static final class MyLikesSource implements ItemSource {

        private List<Artist> artists = new ArrayList<>();
        private Map<Long, List<Event>> likersByArtist = new HashMap<>();
        private Context context;

        private String likeLabel, likesLabel;

        private MyLikesSource(Context context) {
            this.context = context.getApplicationContext();
        }

        public static MyLikesSource create(Context context, long filterId) {
            MyLikesSource source = new MyLikesSource(context);
            Database database = DatabaseManager.getAppDatabase();
            ModelManager modelManager = ModelManager.getInstance();
            // Liked ids come from the user database, while events are still read from the app
            // database below.
            List<Long> artistIds = ArtistLikesTableHolder.getLikedArtistIds(DatabaseManager.getUserDatabase());
            for (long artistId : artistIds) {
                Artist artist = null;
                try {
                    artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, artistId, true);
                } catch (Exception e) {
                    Log.e(TAG, "Null model returned for artist id " + artistId, e);
                    continue;
                }
                boolean filtered = true;
                List<Event> likers = new ArrayList<Event>();
                for (long eventId : EventDao.getEventIdsForArtist(database, artistId)) {
                    try {
                        Event event = (Event) modelManager.getModel(Model.ModelType.EVENT, eventId, true);
                        likers.add(event);
                        if (event.getFilterId() == filterId)
                            filtered = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Same rule as in MostLikedSource: a filter of -3 keeps every liked artist, any
                // other value needs at least one matching event.
                if (filterId != -3L && filtered)
                    continue;
                source.artists.add(artist);
                source.likersByArtist.put(artistId, likers);
            }
            Collections.sort(source.artists, new Comparator<Artist>() {

                @Override
                public int compare(Artist a1, Artist a2) {
                    return (int) (a2.getLikeCount() - a1.getLikeCount());
                }

            });
            return source;
        }

        @Override
        public final int getCount() {
            return artists.size();
        }

        @Override
        public final Intent getIntentAt(int position) {
            return ArtistDetailActivity.createIntent(context, artists.get(position).getId());
        }

        @Override
        public final void bindView(int position, ItemViewHolder holder, ImageLoader imageLoader) {
            Artist artist = artists.get(position);
            holder.nameText.setText((position + 1) + ". " + artist.getName());

            if (artist.isScheduled()) {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_scheduled));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_scheduled));
            }

            long numLikes = artist.getLikeCount();
            likeLabel = context.getString(StringRes.like_label);
            likesLabel = context.getString(StringRes.likes_label);

            ArtistLikesTableHolder likesHolder = new ArtistLikesTableHolder(artist.getId());

            holder.likesText.setText(numLikes + (numLikes == 1 ? " " + likeLabel : " " + likesLabel));

            if (likesHolder.liked) {
                holder.likesText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_liked));
            } else {
                holder.likesText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_liked));
            }

            if (AppSettings.getInstance().areLikeCountsVisible()) {
                holder.likesText.setVisibility(View.VISIBLE);
            } else {
                holder.likesText.setVisibility(View.INVISIBLE);
            }

            holder.alertToggle.setVisibility(View.GONE);
            if (AppSettings.getInstance().hasAlert(artist.getId()))
                holder.alertToggle.setVisibility(View.VISIBLE);

            holder.imageView.setImageResource(AppDrawables.list_view_default_ic);
            imageLoader.displayImage(artist.imageUrl, holder.imageView);
        }

    }

    /**
     * Event-based source; when the adapter holds one, its rows are drawn from the static instance
     * through EventListItem, not through this class's bindView.
     */
    private static final class EventDataSource implements ItemSource {

        /**
         * MY_LIKES is the value the fragment stores in sortMode when its view is created.
         */
        private static final class SortMode {

            public static final int MOST_LIKED = 1;
            public static final int MY_LIKES = 2;

            private static final int[] VALUES = new int[] {
                    MOST_LIKED, MY_LIKES
            };

        }

        static EventDataSource instance;

        Context context;

        public List<Event> events;

        public Map<Long, Artist> artistsById;

        @Override
        public final int getCount() {
            return events.size();
        }

        @Override
        public final Intent getIntentAt(int position) {
            // The event is fetched again by id to get its artist id; if that lookup throws, no
            // intent is built and null is returned.
            long eventId = events.get(position).getId();
            long artistId;
            try {
                artistId = ((Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true)).getArtistId();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return ArtistDetailActivity.createIntent(context, artistId, eventId);
        }

        @Override
        public final void bindView(int position, ItemViewHolder holder, ImageLoader imageLoader) {
            Event event = events.get(position);
            // artistsById is keyed by artist id, so the event's artist id finds the artist for
            // this row.
            Artist artist = artistsById.get(event.getArtistId());
            holder.nameText.setText((position + 1) + ". " + artist.getName());

            ScheduledEventsTableHolder scheduledHolder = new ScheduledEventsTableHolder(event.getId());
            if (scheduledHolder.scheduled) {
                // A scheduled event name takes the theme's accent colour instead of the fixed list
                // colour.
                holder.nameText.setTextColor(ThemeUtils.getAccentColor(context));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_scheduled));
            }

            // The seats value is cast to int before it is shown with the seats label.
            holder.likesText.setText((int) event.seatsRemaining + " " + context.getString(StringRes.seats_remaining_label));
            holder.likesText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_liked));

            holder.alertToggle.setVisibility(View.GONE);
            if (AppSettings.getInstance().hasAlert(artist.getId()))
                holder.alertToggle.setVisibility(View.VISIBLE);

            holder.imageView.setImageResource(AppDrawables.list_view_default_ic);
            imageLoader.displayImage(artist.imageUrl, holder.imageView);
        }

    }

    /**
     * Lists every event, optionally limited to one filter id, with its artist, ordered by
     * scheduled count with the highest first.
     */
    private static final class ScheduledEventSource implements ItemSource {

        private Context context;
        public List<Event> events = new ArrayList<>();
        public Map<Long, Artist> artistsById = new HashMap<>();
        private String dateText;

        private ScheduledEventSource(Context context) {
            this.context = context.getApplicationContext();
        }

        public static ScheduledEventSource create(Context context, long filterId) {
            ScheduledEventSource source = new ScheduledEventSource(context);
            Database database = DatabaseManager.getAppDatabase();
            ModelManager modelManager = ModelManager.getInstance();
            List<Long> eventIds = EventDao.getEventIds(database);
            for (long eventId : eventIds) {
                try {
                    Event event = (Event) modelManager.getModel(Model.ModelType.EVENT, eventId, true);
                    // Both lookups sit in one try, so if either the event or its artist fails to
                    // load, the event is logged and left out.
                    Artist artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, event.getArtistId(), true);
                    // -3 keeps every event; any other value keeps only events whose filter id
                    // equals it.
                    if (filterId == -3L || event.getFilterId() == filterId) {
                        source.events.add(event);
                        // Several events by one artist write the same key, so each artist is
                        // stored once.
                        source.artistsById.put(artist.getId(), artist);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Null model returned for event id " + eventId, e);
                }
            }
            Collections.sort(source.events, new Comparator<Event>() {

                @Override
                public int compare(Event lhs, Event rhs) {
                    // Descending by scheduled count: counts 3 and 8 give 8 - 3 = 5 for compare(3,
                    // 8), so the event scheduled 8 times comes first. The sort is stable, so ties
                    // keep database order.
                    return (int) (rhs.getScheduledCount() - lhs.getScheduledCount());
                }

            });
            return source;
        }

        @Override
        public final int getCount() {
            return events.size();
        }

        @Override
        public final Intent getIntentAt(int position) {
            // As in EventDataSource, the artist id comes from a fresh lookup of the event; a
            // failed lookup yields null and onListItemClick then starts nothing.
            long eventId = events.get(position).getId();
            long artistId;
            try {
                artistId = ((Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true)).getArtistId();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return ArtistDetailActivity.createIntent(context, artistId, eventId);
        }

        @Override
        public final void bindView(int position, ItemViewHolder holder, ImageLoader imageLoader) {
            Event event = events.get(position);
            Artist artist = artistsById.get(event.getArtistId());
            holder.nameText.setText((position + 1) + ". " + artist.getName());

            ScheduledEventsTableHolder scheduledHolder = new ScheduledEventsTableHolder(event.getId());
            // The name colour reflects whether the user scheduled this event, read per row from
            // the scheduled-events table.
            if (scheduledHolder.scheduled) {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_scheduled));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_scheduled));
            }

            // The value shown is the event's scheduled count, so a row reads the count, a space,
            // then the scheduled label, for example "12 " followed by the label.
            long eventStartDate = event.getScheduledCount();
            dateText = context.getString(StringRes.scheduled_label);

            holder.likesText.setText(eventStartDate + " " + dateText);
            holder.likesText.setTextColor(context.getResources().getColor(ColorRes.lineup_list_item_not_liked));

            // Rows are recycled, so the alert icon is hidden first and shown only when the event's
            // artist has an alert set.
            holder.alertToggle.setVisibility(View.GONE);
            if (AppSettings.getInstance().hasAlert(artist.getId()))
                holder.alertToggle.setVisibility(View.VISIBLE);

            holder.imageView.setImageResource(AppDrawables.list_view_default_ic);
            imageLoader.displayImage(artist.imageUrl, holder.imageView);
        }

    }

}
