/*
 * Hosts child fragments selectable from an action-bar spinner. The subclass supplies items in
 * onCreate, and onViewCreated selects the initial one. With more than one item the options menu
 * inflates a spinner bound to the items, and its listener calls selectItem. selectItem shows or
 * creates the chosen child in child_content_frame, hides the previous one, optionally tracks the
 * screen and then calls onSelectionChanged. selectedIndex survives recreation through instance
 * state.
 */
package com.bridania.master.social.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.social.news.SpinnerItemAdapter;
import com.bridania.master.view.SpinnerStyler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SocialSpinnerFragment extends BaseFragment {

    public static final String TAG = SocialSpinnerFragment.class.getSimpleName();

    private static final String STATE_SELECTED_INDEX = "selectedIndex";

    /**
     * The child currently shown; it is hidden when another item is selected.
     */
    private Fragment currentFragment;
    /**
     * Spinner position, restored in onCreate and updated only by the spinner listener.
     */
    private int selectedIndex;

    /**
     * When set, each selection change reports the shown fragment's class to Analytics.
     */
    public boolean trackScreens;

    private List<SpinnerItem> items;

    /**
     * Keyed by item title; entries are never removed. The cache is empty after recreation, so
     * selectItem also looks in the child manager by tag.
     */
    private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();

    /**
     * Title of the shown item; selectItem compares against it to skip reselection.
     */
    public String selectedTag;

    public Spinner spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(STATE_SELECTED_INDEX, 0);
        }

        // Must return at least one item, because onViewCreated reads items.get(0) or
        // items.get(selectedIndex).
        items = createItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_INDEX, selectedIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutIds.fragment_child_container, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (hasMultipleItems()) {
            // On restore nothing is selected here; selection relies on the spinner set up in
            // onPrepareOptionsMenu with the restored selectedIndex.
            if (savedInstanceState == null) {
                // if we aren't restoring state
                // load the first item by default
                selectItem(items.get(0));
            }
        } else {
            // only a single item
            SpinnerItem item = items.get(selectedIndex);

            selectItem(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (hasMultipleItems()) {
            inflater.inflate(AppResources.MenuIds.spinner_menu, menu);

            MenuItem spinnerMenu;
            try {
                spinnerMenu = menu.findItem(AppResources.IdRes.menu_spinner);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }
            spinner = (Spinner) MenuItemCompat.getActionView(spinnerMenu);

            SpinnerStyler.style(spinner, getResources());

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(items);
            spinner.setAdapter(adapter);

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (spinner != null) {
            // The selection is set before the listener is attached, and the listener is replaced
            // each time the menu is prepared. selectedIndex is updated only after selectItem runs.
            spinner.setSelection(selectedIndex, true);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);

                    selectItem(item);

                    selectedIndex = spinner.getSelectedItemPosition();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
        }
    }

    /**
     * Create the list of items that will be selectable from the top bar
     */
    public abstract List<SpinnerItem> createItems();

    /**
     * Return whether there is more than a single item
     */
    private boolean hasMultipleItems() {
        return items.size() > 1;
    }

    /**
     * Select an item programatically
     */
    public final void selectItem(SpinnerItem item) {
        // The title doubles as the fragment tag, so two items with the same title share one
        // fragment.
        Class<?> fragmentClass = item.getFragmentClass();
        String tag = item.getTitle().toString();
        Bundle args = item.getArguments();

        // Only change content if different
        if (!tag.equals(selectedTag)) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // Lookup order is cache, then the child manager by tag, then a new instance added with
            // that tag so that later lookups find it.
            Fragment fragment = fragmentCache.get(tag);
            if (fragment == null) {
                fragment = getChildFragmentManager().findFragmentByTag(tag);
            }

            if (fragment == null) {
                String name = fragmentClass.getName();
                // args may be null, as with the three-argument SimpleSpinnerItem constructor.
                fragment = Fragment.instantiate(getActivity(), name, args);
                fragmentCache.put(tag, fragment);
                transaction.add(AppResources.IdRes.child_content_frame, fragment, tag);
            } else {
                transaction.show(fragment);
            }

            // Chec whether a fragment is active
            if (currentFragment != null) {
                // The previous child is hidden rather than removed, so it keeps its state for when
                // it is reselected.
                transaction.hide(currentFragment);
            }

            // commit() runs asynchronously, but currentFragment and selectedTag are updated at
            // once.
            transaction.commit();

            currentFragment = fragment;
            selectedTag = tag;

            trackCurrentFragment();

            onSelectionChanged();
        }
    }

    public abstract void onSelectionChanged();

    public final void trackCurrentFragment() {
        // Tracks only when trackScreens is set and a child has been selected.
        if (trackScreens) {
            if (currentFragment != null) {
                Analytics.trackScreenForClass(getActivity(), currentFragment.getClass());
            }
        }
    }

    /**
     * Only the title, fragment class and arguments are used here; getIndex is not read.
     */
    public interface SpinnerItem {
        CharSequence getTitle();
        Class<?> getFragmentClass();
        Bundle getArguments();
        int getIndex();
    }

    /**
     * Immutable holder; the three-argument constructor passes null arguments.
     */
    public static final class SimpleSpinnerItem implements SpinnerItem {
        private CharSequence title;
        private Class<?> fragmentClass;
        private Bundle arguments;
        private int index;

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, int index) {
            this(title, fragmentClass, null, index);
        }

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, Bundle arguments, int index) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            this.index = index;
        }

        @Override
        public final CharSequence getTitle() {
            return title;
        }

        @Override
        public final Class<?> getFragmentClass() {
            return fragmentClass;
        }

        @Override
        public final Bundle getArguments() {
            return arguments;
        }

        @Override
        public final int getIndex() {
            return index;
        }
    }
}
