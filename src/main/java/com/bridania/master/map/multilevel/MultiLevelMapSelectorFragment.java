/*
 * Lists the maps described in a raw JSON resource and opens the tabbed map screen for the one
 * tapped. onCreateView reads the resource, fills mapEntries with one MapItem per entry and backs
 * the list with their names in the same order, so a row's adapter id is its index in mapEntries.
 * onActivityCreated adds a banner header that cannot be selected. onListItemClick turns the
 * entry's ids text into an int array for MultiLevelMapTabActivity.
 */
package com.bridania.master.map.multilevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiLevelMapSelectorFragment extends BaseListFragment {

	private ArrayList<MapItem> mapEntries = new ArrayList<MultiLevelMapSelectorFragment.MapItem>();
	private View mBannerView;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(AppResources.LayoutIds.list_content, container, false);

        // The resource is copied byte by byte, and toString then decodes it with the platform
        // default charset.
        InputStream inputStream = getResources().openRawResource(AppResources.RawRes.map_titles);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

		JSONObject json;
		try {
			// The expected shape is {"maps":{"map":[{"name","type","ids"}]}}. A parse error is
			// only logged and keeps the entries added before it, so the list can be partial or
			// empty.
			json = new JSONObject(byteArrayOutputStream.toString());
			json = json.getJSONObject("maps");
			JSONArray array = json.getJSONArray("map");
			for(i=0;i<array.length();i++){
				String name = array.getJSONObject(i).getString("name");
				String type = array.getJSONObject(i).getString("type");
				String ids = array.getJSONObject(i).getString("ids");
				mapEntries.add(new MapItem(name,  type, ids));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		ArrayAdapter adapter = new ArrayAdapter(getActivity(), AppResources.LayoutIds.multilevel_map_list, getNames());

		setListAdapter(adapter);

		return v;

	}

	/**
	 * Holds one JSON entry; ids stays as text until a click parses it.
	 */
	public final class MapItem {
		public String name;
		public String type;
		public String ids;

		public MapItem(String name, String type,  String ids) {
			this.name = name;
			this.type = type;
			this.ids = ids;

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is detached, the header added and the adapter restored, because older
		// ListView versions reject addHeaderView after setAdapter.
		ListAdapter adapter = null;
		if (getListAdapter() != null) {
			adapter = getListAdapter();
			setListAdapter(null);
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mBannerView = inflater.inflate(
                AppResources.LayoutIds.map_selector_banner, null);
		getListView().addHeaderView(mBannerView, null, false);
		
		if (adapter != null) {
			setListAdapter(adapter);			
		}

	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// Uses id rather than position: the header takes position 0, but the wrapping adapter
		// reports the ArrayAdapter's own id, which equals the entry's index.
		int i = (int) id;
		String mapIds = mapEntries.get(i).ids;
		String mapType = mapEntries.get(i).type;
		// Each run of characters other than digits, '-' and '?' becomes one space. For example,
		// "[3, 7]" becomes " 3 7 ", is trimmed to "3 7" and split into {3, 7}.
		List ids = Arrays.asList(mapIds.replaceAll("[^-?0-9]+", " ").trim().split(" "));
		int[] idsInt = new int[ids.size()];
		for(int j=0;j<ids.size();j++){
			idsInt[j] = Integer.valueOf((String)ids.get(j));
		}
		Intent intent = new Intent(v.getContext(), MultiLevelMapTabActivity.class);
		intent.putExtra("MAP_TYPE",mapType);
		intent.putExtra("MAP_IDS",idsInt);

        startActivity(intent);

	}

	/**
	 * Names keep the order of mapEntries, which the id-based lookup on click relies on.
	 */
	private String[] getNames(){
		String[] result = new String[mapEntries.size()];
		for(int i=0;i<mapEntries.size();i++){
			result[i] = mapEntries.get(i).name;
		}
		return result;
	}

}
