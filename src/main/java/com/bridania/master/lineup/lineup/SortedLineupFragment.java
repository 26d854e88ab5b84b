/*
 * Lineup with a sort spinner that switches between the base fragment's filtered alphabetical list
 * and a list grouped by event type. Choosing an entry sets sortByName and posts a model request.
 * resolve here always calls load, and store installs a fresh adapter wrapper whose row factory
 * matches the current mode. The event type filter spinner is suppressed, so the sort spinner is
 * the only menu spinner.
 */
package com.bridania.master.lineup.lineup;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.adapter.MenuSpinnerAdapter;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.Database;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.List;

public class SortedLineupFragment extends LineupFragment {

    private Spinner sortSpinner;
    private boolean sortByName;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Suppresses the base filter spinner and starts in grouped-by-type mode.
        hideFilterSpinner = true;
        sortByName = false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The base call adds nothing here because hideFilterSpinner is set.
        inflater.inflate(AppResources.MenuIds.spinner_menu, menu);
        MenuItem menuSortSpinner = menu.findItem(AppResources.IdRes.menu_spinner);
        sortSpinner = (Spinner) MenuItemCompat.getActionView(menuSortSpinner);
        SpinnerStyler.style(sortSpinner, getResources());
        String[] sortNames = getResources().getStringArray(AppResources.ArrayIds.sorted_lineup_entries);
        TypedArray sortValues = getResources().obtainTypedArray(AppResources.ArrayIds.sorted_lineup_values);
        // Resource ids are kept in an int array parallel to sortNames; a missing resource reads as
        // 0.
        int[] sortNamesIntArray = new int[sortValues.length()];
        for (int i = 0; i < sortNamesIntArray.length; i++){
            sortNamesIntArray[i] = sortValues.getResourceId(i, 0); //get resource id for each entry in the array
        }
        sortValues.recycle();
        MenuSpinnerAdapter sortNamesAdapter = new MenuSpinnerAdapter(sortNames, sortNamesIntArray);
        sortSpinner.setAdapter(sortNamesAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only these two ids change the mode; any other selection leaves it unchanged.
                if (id == AppResources.IdRes.sort_by_name) {
                    sortByName = true;
                    reloadLineup();
                } else if (id == AppResources.IdRes.sort_by_type) {
                    sortByName = false;
                    reloadLineup();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public final void reloadLineup(){
        // Posted to the main looper instead of requesting from inside the spinner callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ModelManager.getInstance()
                        .requestModel(getFragmentTag(), SortedLineupFragment.this);
            }
        });
    }

    @Override
    public CachedModel resolve(CachedModel localModel) {
        // Always rebuilds, since a cached result can't show which sort mode produced it.
        localModel = load();
        return localModel;
    }

    @Override
    public CachedModel load() {
        if (sortByName){
            return super.load();
        } else {
            Database db = DatabaseManager.getAppDatabase();
            ModelManager mm = ModelManager.getInstance();
            List<Long> ids = EventDao.getEventTypeIds(db);
            LineupData result = new LineupData();
            // Grouped mode: each event type, in EventDao's order, collects its artists with
            // showInLineup set, tags them with that type and sorts them by name before appending.
            // For example, types A then B, with A holding "Zed" and "Abe", give Abe, Zed, then B's
            // artists. The selection filter isn't applied, and an artist in two types is appended
            // under each.
            for (int i = 0; i < ids.size(); i++) {
                List<Long> artistIds = EventDao.getArtistIdsForEventType(db, ids.get(i));
                List<Artist> artistsList = new ArrayList<>();
                for (int x = 0; x < artistIds.size(); x++) {
                    try {
                        Artist artist = (Artist) mm.getModel(Model.ModelType.ARTIST, artistIds.get(x), true);
                        if (artist.showInLineup) {
                            EventType eventType = (EventType) mm.getModel(Model.ModelType.EVENT_TYPE, ids.get(i), true);
                            artist.eventType = eventType;
                            artistsList.add(artist);
                        }
                    } catch (Exception e) {
                        // A failed artist or event type lookup skips only that artist.
                        e.printStackTrace();
                    }
                }
                sortArtists(artistsList);
                result.artists.addAll(artistsList);
            }
            return result;
        }
    }

    @Override
    public void store(CachedModel localModel) {
        if (getActivity() == null) {
            return;
        }

        if (localModel == null) {
            return;
        }

        LineupData data = (LineupData) localModel;

        if (artistAdapter == null && data.artists != null) {
            artistAdapter = new ArtistAdapter(getActivity(), data.artists);
            artistAdapter.initialize();
        } else if (data.artists != null) {
            artistAdapter.artists = data.artists;
        }

        // Rewrapped on every store so the row factory follows sortByName; the progress bar, empty
        // layout and search listener are left untouched.
        setListAdapter(wrapAdapter(artistAdapter));
        restoreListPosition();
    }

    @Override
    public CompositeListAdapter<Artist> wrapAdapter(ArtistAdapter artistAdapter){
        // Name mode keeps the base ArtistSectionHeaders; type mode uses ArtistRowFactory instead.
        if (sortByName){
            return super.wrapAdapter(artistAdapter);
        } else {
            List factories = new ArrayList<>();
            factories.add(new ArtistRowFactory(getActivity()));
            return new CompositeListAdapter<>(artistAdapter, factories);
        }
    }
}
