/*
 * Shows one web page per tab, or a single page without tabs when only one url is given. It reads
 * parallel lists of urls and titles from the intent. For each url it builds a TabSpec whose
 * arguments are all intent extras plus that url and the progress and single-map flags, and hands
 * the list to the tab model. With one url it skips the tab model and adds the fragment itself.
 */
package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.tabs.TabModel;
import com.bridania.master.tabs.TabModel.TabItem;
import com.bridania.master.base.BaseTabActivity;
import com.bridania.master.tabs.TabSpec;

import java.util.ArrayList;
import java.util.List;

public class MultiViewWebActivity extends BaseTabActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Both lists must be present and titles must have at least as many entries as urls; an
        // empty urls list throws at tabItems.get(0) below when there is no saved state.
        List<String> urls = getIntent().getStringArrayListExtra(WebFragment.WEBVIEW_URLS);
        List<String> tabTitles = getIntent().getStringArrayListExtra(WebFragment.TAB_TITLES);

        //begin a tab transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //Build a new tab model
        List<TabItem> tabItems = new ArrayList<TabItem>(urls.size());
        Bundle extras = new Bundle();
        for(int i = 0; i < urls.size(); i++){
            extras = new Bundle();
            // Intent extras go in first so the per-tab keys written after them override any of the
            // same name.
            extras.putAll(getIntent().getExtras());
            extras.putString(WebFragment.WEBVIEW_URL, urls.get(i));
            extras.putBoolean(WebFragment.SHOW_PROGRESS, true);
            extras.putBoolean(WebFragment.SINGLE_MAP,true);
            tabItems.add(new TabItem(tabTitles.get(i), new TabSpec(this, tabTitles.get(i), WebFragment.class ,extras), tabTitles.get(i)));

        }

        // Two or more tabs go through the tab model and open on the first title.
        if(tabItems.size() > 1){
            //build a tabmodel
            setTabs(new TabModel(tabItems));
            selectTab(tabTitles.get(0));

        }else if(savedInstanceState == null){

            //our tabs list is one fragment in size load that content manually
            TabItem item1 = tabItems.get(0);
            // Runs only on first creation; after a recreate the fragment manager restores the
            // fragment added here, so adding again would stack a second one.
            setTitle(item1.title);
            TabSpec spec = (TabSpec) item1.content;
            extras = new Bundle();
            extras.putAll(getIntent().getExtras());
            extras.putString(WebFragment.WEBVIEW_URL, urls.get(0));
            extras.putBoolean(WebFragment.SHOW_PROGRESS, true);

            // Built from the tab spec's fragment class, with the same arguments as the tab except
            // the single-map flag.
            Fragment fmt = Fragment.instantiate(this, spec.tabInfo.fragmentClass.getName());
            fmt.setArguments(extras);
            transaction.add(AppResources.IdRes.content_frame, fmt);
            transaction.commit();

        }
    }

}
