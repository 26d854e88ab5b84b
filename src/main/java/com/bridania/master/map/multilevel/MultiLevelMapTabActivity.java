/*
 * Shows one or more maps from the ids and type sent by the selector, either as tabs or as a single
 * map fragment. onCreate stores the MAP_IDS and MAP_TYPE extras, and setupMaps builds one tab per
 * id from the MapConfiguration looked up for the app. It uses the GPS map fragment for "GPS",
 * BasicMapFragment for "PNG" and skips any other type. The pinMenuEnabled flag set there decides
 * in onCreateOptionsMenu whether the pin menu is added.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.tabs.TabModel;
import com.bridania.master.tabs.TabModel.TabItem;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiLevelMapTabActivity extends MapTabActivity {

	private int[] mapIds;
	private String mapType;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are filled before super.onCreate runs, so any code that call triggers already
		// sees them.
		Bundle extras = getIntent().getExtras();
		mapIds = extras.getIntArray("MAP_IDS");
		mapType = extras.getString("MAP_TYPE");		
		super.onCreate(savedInstanceState);
		setDrawersEnabled(false);
	}

	@Override
	public final void setupMaps(Bundle savedInstanceState) {
		List<TabItem> tabItems = new ArrayList<TabItem>();
		// Starts as true; any GPS tab clears it, and a single BasicMapFragment sets it back to
		// true.
		pinMenuEnabled = true;
		for (int mapId : mapIds) {

			Bundle b = new Bundle();
			// Each tab gets its own copy of all intent extras plus its own map_configuration.
			b.putAll(getIntent().getExtras());

			MapConfiguration mapConfiguration = MapConfiguration.store.find(AppSettings.getInstance().getAppId(), mapId);
			if (mapType.equals("GPS")) {
				b.putParcelable("map_configuration", mapConfiguration);
				tabItems.add(new TabItem(mapConfiguration.title(), new PinMapTab(this, "profest", ActivityRouter.getGpsMapFragment(this), b), "profest"));
				pinMenuEnabled = false;
			} else if (mapType.equals("PNG")) {
				b.putParcelable("map_configuration", mapConfiguration);
				tabItems.add(new TabItem(mapConfiguration.title(), new PinMapTab(this, "simple_fest", BasicMapFragment.class, BasicMapFragment.newInstance(), b), "simple_fest"));
			}
		}
		final boolean hideSpinner = BundleUtils.getValueOrDefault("hide_spinner", false, getIntent().getExtras());
		// Tabs appear only for two or more maps when hide_spinner is not set; otherwise only the
		// first tab's fragment is shown, so three PNG ids with hide_spinner true show just the
		// first map.
		if (tabItems.size() > 1 && !hideSpinner) {
			TabModel tabs = new TabModel(tabItems);
			setTabs(tabs);
			selectTab(BundleUtils.getValueOrDefault("initial_tab", "propark", getIntent().getExtras()));
		} else if (savedInstanceState == null && tabItems.size() > 0) {
			TabItem t = tabItems.get(0);
			setTitle(t.title);
			PinMapTab tab = (PinMapTab) t.content;
			Bundle args = tab.tabInfo.args;
			// single_map is put into the tab's own args before the fragment is created and given
			// them.
			args.putBoolean("single_map", true);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment f = tab.tabInfo.createFragment();
			f.setArguments(args);
			ft.add(AppResources.IdRes.content_frame, f);
			ft.commit();
			if(f instanceof BasicMapFragment)
				pinMenuEnabled = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The pin menu is added only while pinMenuEnabled is false and the feature flag is on.
		if ( ! pinMenuEnabled && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_MULTI_LEVEL_MAP_PINS_ENABLED)) {
			getMenuInflater().inflate(AppResources.MenuIds.pin_menu, menu);
		}

		return true;
	}	



}
