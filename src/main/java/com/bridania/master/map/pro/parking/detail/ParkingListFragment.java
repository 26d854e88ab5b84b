/*
 * Lists every parking row from the database, sorted by name, and opens ParkingDetailActivity for
 * the one tapped. onViewCreated shows a loading dialog when no adapter exists yet and requests the
 * "POI2" model with this fragment as resolver. load builds and caches the sorted list in listData,
 * and resolve returns a fresh copy of that cache. store creates the adapter with letter headers
 * the first time and dismisses the dialog. Traffic and weather clicks go to the host through
 * ParkingListListener.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.AlertTable;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ParkingListFragment extends BaseListFragment implements CachedModel.Resolver {

    static final class ParkingListData implements CachedModel {
        public List<AlertTable> items;

        public ParkingListData() {
            super();
            items = new ArrayList<AlertTable>();
        }
    }

    public interface ParkingListListener {
        public abstract void onClickTraffic();
        public abstract void onClickWeather();
    }

    private static final String TAG = ParkingListFragment.class.getSimpleName();

    private ParkingListAdapter adapter;
    private ProgressDialog loadingDialog;
    private ParkingListListener listener;

    /**
     * Cached sorted list shared by load, resolve and onResume.
     */
    private ParkingListData listData;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = getCallback(ParkingListListener.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An adapter that survives view recreation is detached and attached again, and no loading
        // dialog is shown.
        ListAdapter lastAdapter = null;
        if (getListAdapter() != null) {
            lastAdapter = getListAdapter();
            setListAdapter((ListAdapter) null);
        }

        if (lastAdapter != null) {
            setListAdapter(lastAdapter);
        } else {
            // The dialog is shown only when no adapter exists yet, and store dismisses it.
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(AppResources.StringRes.map_parking_loading));
            loadingDialog.show();
        }

        ModelManager.getInstance().requestModel("POI2", this);
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resolve runs load first when nothing is cached yet, then the adapter is pointed at the
        // fresh copy.
        final ParkingListData data = (ParkingListData) resolve(listData);
        if (adapter != null) {
            adapter.resume();
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == AppResources.IdRes.parking_traffic) {
            listener.onClickTraffic();

        } else if (viewId == AppResources.IdRes.parking_weather) {
            listener.onClickWeather();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Intent i = new Intent(getActivity(), ParkingDetailActivity.class);
        // The list row id is passed as the "ModelId" extra.
        i.putExtra("ModelId", id);
        startActivity(i);
    }

    @Override
    public final CachedModel load() {
        final ParkingListData data = new ParkingListData();
        final Database db = DatabaseManager.getAppDatabase();
        final ModelManager modelManager = ModelManager.getInstance();

        // Each parking id is turned into a model; any that throws is logged and left out rather
        // than aborting the whole list.
        for (final Long modelId : EventDao.getParkingIds(db)) {
            final long id = modelId;
            try {
                final AlertTable model = (AlertTable) modelManager.getModel(Model.ModelType.PARKING, id, true);
                data.items.add(model);
            } catch (Exception e) {
                Log.e(TAG, "Null parking model from id " + id, e);
            }
        }
        // Sorts case-insensitively using Locale.US lower-casing, e.g. "alpha" before "Beta"; names
        // must be non-null.
        Collections.sort(data.items, new Comparator() {
            @Override
            public int compare( Object object1, Object object2 ) {
                return ((AlertTable)object1).name.toLowerCase(Locale.US).compareTo(((AlertTable)object2).name.toLowerCase(Locale.US));
            }
        });

        listData = data;
        return data;
    }

    @Override
    public final CachedModel resolve(final CachedModel oldModel) {
        final ParkingListData data = new ParkingListData();

        // load fills listData when it is empty, so the copy below always has a source.
        if (listData == null) {
            load();
        }

        // The copy is a new list holding the same row objects, so the adapter's list is separate
        // from the cache.
        data.items.clear();
        final List<AlertTable> parking = listData.items;

        data.items.addAll(parking);
        return data;
    }

    @Override
    public final void store(final CachedModel newModel) {
        if (getActivity() == null) {
            return;
        }
        final ParkingListData data = (ParkingListData) newModel;

        // Only the first store builds the adapter and its header wrapper; later calls keep the
        // existing adapter and its data and only notify it.
        if (adapter == null) {
            adapter = new ParkingListAdapter(data);
            adapter.resume();
            final List<CompositeListAdapter.SectionHeaderProvider> providers = new ArrayList<CompositeListAdapter.SectionHeaderProvider>();
            providers.add(new ParkingHeaderFactory(getActivity()));

            setListAdapter(new CompositeListAdapter(adapter, providers));
        }

        loadingDialog.dismiss();
        adapter.notifyDataSetChanged();
    }
}
