/*
 * Hosts the multi-level map list: it sets the map title and places a MultiLevelMapSelectorFragment
 * in the content frame.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class MultiLevelMapActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.StringRes.map_title);
        MultiLevelMapSelectorFragment mapSelector = new MultiLevelMapSelectorFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add means a recreated activity ends up with a single selector, not a
        // restored copy plus a new one.
        transaction.replace(AppResources.IdRes.content_frame, mapSelector);
        transaction.commit();

	}	

}
