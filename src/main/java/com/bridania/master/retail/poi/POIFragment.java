package com.bridania.master.retail.poi;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the points of interest of the category (POI type) with the given name, by name; a tap
 * opens the POI's profile.
 */
public class POIFragment extends ListFragment {

    private final ImageLoader imageLoader = new ImageLoader();

    public static POIFragment newInstance(String categoryName, boolean showSpinner) {
        POIFragment fragment = new POIFragment();
        Bundle args = new Bundle();
        args.putString("category", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<POI> pois = new ArrayList<>();
        Cursor c = DatabaseManager.getAppDatabase().query("POI", new String[] {"MapPinId"},
                "MapPinTypeDisplayName=?",
                new String[] {getArguments().getString("category")}, "MapPinName");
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
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(getActivity(), POIDetailActivity.class).putExtra("poi_id", id));
    }
}
