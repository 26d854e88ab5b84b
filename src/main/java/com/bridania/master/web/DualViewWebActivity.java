/*
 * Shows two web pages behind an action-bar spinner, one fragment per page, and switches between
 * them without reloading. onCreate copies two urls and two titles from the intent into parallel
 * arrays, and onCreateOptionsMenu puts a spinner over the titles in the action bar. Picking a
 * different item hides the visible fragment. It then shows the fragment already made for that
 * position, or creates and adds one on the first pick, so each page keeps its state once loaded.
 * The arrays, the fragment cache and selectedPosition are all indexed by spinner position.
 */
package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.MenuSpinnerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.view.SpinnerStyler;

public class DualViewWebActivity extends BaseActivity {

    /**
     * Intent extra keys the caller sets: two urls and two titles, index 0 and 1 in spinner order.
     */
    public static String EXTRA_URL_1 = "webview_url_1";
    public static String EXTRA_URL_2 = "webview_url_2";
    public static String EXTRA_TITLE_1 = "title_1";
    public static String EXTRA_TITLE_2 = "title_2";

    private String[] urls, titles;
    private WebFragment currentFragment;
    /**
     * Filled lazily, one fragment per spinner position; a null slot means that page has not been
     * opened yet.
     */
    private WebFragment[] fragments = new WebFragment[2];
    /**
     * -1 matches no position, so the first selection (position 0, say) always passes the change
     * check and creates its fragment.
     */
    private int selectedPosition = -1;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setDrawersLocked(false);

        urls = new String[2];
        urls[0] = getIntent().getStringExtra(EXTRA_URL_1);
        urls[1] = getIntent().getStringExtra(EXTRA_URL_2);
        titles = new String[2];
        titles[0] = getIntent().getStringExtra(EXTRA_TITLE_1);
        titles[1] = getIntent().getStringExtra(EXTRA_TITLE_2);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.MenuIds.spinner_menu, menu);
        // The spinner is the action view of the menu item, so it exists only after the inflate
        // above.
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.IdRes.menu_spinner));

        SpinnerStyler.style(spinner, this.getResources());

        // Spinner positions follow the titles array, so a position indexes urls, titles and
        // fragments alike.
        spinner.setAdapter(new MenuSpinnerAdapter(titles));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // don't change the selection if it is the same.
                if (position != selectedPosition) {
                    // begin transaction
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    // attempt to hide current fragment
                    if (currentFragment != null) {
                        // Hidden rather than removed, so its WebView keeps the loaded page and its
                        // history for a later show.
                        transaction.hide(currentFragment);
                    }

                    // attempt to select the new fragment.
                    WebFragment webFragment = fragments[position];
                    if (webFragment == null) {
                        webFragment = WebFragment.newInstance(titles[position], urls[position]);
                        fragments[position] = webFragment;
                        // Added to the content frame only once; later picks of this position take
                        // the show branch.
                        transaction.add(AppResources.IdRes.content_frame, webFragment);
                    } else {
                        transaction.show(webFragment);
                    }

                    // commit the transaction
                    transaction.commit();
                    // Remembered so the next different selection knows which fragment to hide.
                    currentFragment = webFragment;
                    selectedPosition = position;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Returning true lets the menu, and with it the spinner, be shown.
        return true;
    }

}
