/*
 * Builds the category's POI list once the activity exists and, when asked, an action bar filter
 * over it. newInstance packs the category name and the spinner flag into the arguments.
 * onActivityCreated reads the matching POI ids from the app database, turns each into a POI model
 * and fills the pois list that every adapter here wraps. onCreateOptionsMenu derives the filter
 * entries from that same list, and each pick swaps in a new adapter over either the whole list or
 * a filtered copy. Row taps hand the row id, which the adapter makes the POI id, to the detail
 * screen.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.MenuSpinnerAdapter;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;

/**
 * Lists the points of interest of the category (POI type) with the given name, by name; a tap
 * opens the POI's profile. With show_spinner set, an action bar spinner of their sub types (all
 * first) filters the list.
 */
public class POIFragment extends ListFragment {

    /**
     * One loader is passed to every adapter this fragment creates, so a filter change doesn't
     * start a second one.
     */
    private final ImageLoader imageLoader = new ImageLoader();
    private final ArrayList<POI> pois = new ArrayList<>();

    public static POIFragment newInstance(String categoryName, boolean showSpinner) {
        POIFragment fragment = new POIFragment();
        Bundle args = new Bundle();
        args.putString("category", categoryName);
        args.putBoolean("show_spinner", showSpinner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied first so that a second call on this instance doesn't list each POI twice.
        pois.clear();
        Cursor c = DatabaseManager.getAppDatabase().query("POI", new String[] {"MapPinId"},
                "MapPinTypeDisplayName=?",
                new String[] {getArguments().getString("category")}, "MapPinName");
        // A failing row stops the loop, and the rows read before it stay in the list; the cursor
        // is closed either way.
        try {
            while (c.moveToNext()) {
                pois.add((POI) ModelManager.getInstance().getModel(Model.ModelType.POI, c.getLong(0), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        setListAdapter(new PoiListAdapter(getActivity(), pois, imageLoader, PoiListAdapter.ListType.RETAIL, null));
        // Called only after pois is filled, so the menu it enables builds its filter entries from
        // the loaded list.
        setHasOptionsMenu(getArguments().getBoolean("show_spinner"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.MenuIds.spinner_menu, menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.IdRes.menu_spinner));
        SpinnerStyler.style(spinner, getResources());
        // Entry 0 is the all label, then each sub type name in order of first appearance with
        // duplicates dropped. For example, POIs with [Bar, Cafe] and [Cafe, Deli] give all, Bar,
        // Cafe, Deli. The list is final because the listener below reads it by position.
        final ArrayList<String> subTypes = new ArrayList<>();
        subTypes.add(getString(AppResources.StringRes.poi_filter_all));
        for (POI poi : pois) {
            for (SubType subType : poi.subTypes) {
                if (!subTypes.contains(subType.name)) {
                    subTypes.add(subType.name);
                }
            }
        }
        spinner.setAdapter(new MenuSpinnerAdapter(subTypes.toArray(new String[0])));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<POI> shown = new ArrayList<>();
                for (POI poi : pois) {
                    for (SubType subType : poi.subTypes) {
                        // The break adds a POI once even when several of its sub types match; for
                        // position 0 the full list is used instead of shown.
                        if (subType.name.equals(subTypes.get(position))) {
                            shown.add(poi);
                            break;
                        }
                    }
                }
                setListAdapter(new PoiListAdapter(getActivity(), position == 0 ? pois : shown, imageLoader, PoiListAdapter.ListType.RETAIL, null));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The id comes from PoiListAdapter.getItemId, which is the POI's id rather than the row
        // position, so it stays right when the list is filtered.
        startActivity(new Intent(getActivity(), POIDetailActivity.class).putExtra("poi_id", id));
    }
}
