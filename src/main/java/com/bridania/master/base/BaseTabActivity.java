package com.bridania.master.base;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.bridania.master.content.TabContent;
import com.bridania.master.tabs.TabModel;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity whose action bar offers a tab list built from a {@link TabModel}.
 *
 * This activity is responsible for only the tab list control, all other flow is in {@link com.bridania.master.base.BaseActivity} and implementing children.
 */
public abstract class BaseTabActivity extends BaseActivity {

    public TabModel.TabItem currentTab;
    private TabModel tabs;
    private Map<String, ActionBar.Tab> tabViews = new HashMap<>();

    /**
     * Selects the tab whose screen name matches, or in list navigation the first tab with that tag,
     * using whichever navigation mode the action bar is in. Other modes are ignored.
     */
    public final void selectTab(String screen) {

        ActionBar toolbar = getSupportActionBar();

        switch(toolbar.getNavigationMode()) {
            case ActionBar.NAVIGATION_MODE_LIST:
                // Stays -1 when no tab has this screen name or tag, and that value is passed on as
                // is; the tab list takes it as its first tab.
                int index = -1;
                for (int i = 0; i < this.tabs.tabItems.size(); i++) {
                    if (screen.equals(this.tabs.tabItems.get(i).screenName) || screen.equals(this.tabs.tabItems.get(i).tag)) {
                        index = i;
                        break;
                    }
                }
                toolbar.setSelectedNavigationItem(index);
                break;
            case ActionBar.NAVIGATION_MODE_TABS:
                // The screen must have an entry in tabViews. A missing key yields null here.
                int tabviewIndex = this.tabViews.get(screen).getPosition();
                toolbar.setSelectedNavigationItem(tabviewIndex);
                break;
        }

    }

    public final void selectTabByTitle(String title) {

        ActionBar toolbar = getSupportActionBar();

        int index = -1;
        for (int i = 0; i < this.tabs.tabItems.size(); i++) {
            if (title.equals(this.tabs.tabItems.get(i).title)) {
                index = i;
                break;
            }
        }

        toolbar.setSelectedNavigationItem(index);
    }

    /**
     * Stores the model before wiring the listener, because the listener reads tabs on every
     * selection.
     */
    public final void setTabs(TabModel tabs) {
        this.tabs = tabs;

        ActionBar toolbar = getSupportActionBar();
        toolbar.setDisplayShowTitleEnabled(false);

        // setup tabs
        toolbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        toolbar.setListNavigationCallbacks(this.tabs, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                // Select tab
                TabModel.TabItem tab = BaseTabActivity.this.tabs.getTab(position);

                TabContent content = tab.content;

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                // Reselecting the current tab changes no fragments. The empty transaction is still
                // committed and currentTab is reassigned.
                if (!tab.equals(BaseTabActivity.this.currentTab)) {
                    // hide previous fragment
                    if (BaseTabActivity.this.currentTab != null) {
                        BaseTabActivity.this.currentTab.content.hide(transaction);
                    }

                    content.show(transaction);
                }

                transaction.commit();
                BaseTabActivity.this.currentTab = tab;

                return true;
            }
        });
    }
}
