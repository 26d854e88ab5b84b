/*
 * Shows a ranked list in one of two modes picked from an action-bar spinner, and opens a POI
 * detail screen when a row is tapped. onViewCreated reads the OPEN_EXCLUDED argument and calls
 * showVendors, and spinner choices set mode and call loadData, which hands this fragment to
 * ModelManager as the resolver for the "VendorWhatsHot" model. resolve builds and sorts both the
 * POI list and the pin list each time. store then picks one list by the current mode, wraps it in
 * a WhatsHotAdapter and installs it through setListAdapter, which adds rating headers in pin mode.
 * store, setListAdapter and onListItemClick all read the shared mode field when they run.
 */
package com.bridania.master.retail.whatshot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.adapter.MenuSpinnerAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.Database;
import com.bridania.master.model.POI;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.FestTextView;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists vendors or their map pin (menu) items ranked by rating. Mode 1 shows pin entries, mode 2
 * shows POI entries, and -1 means no mode is chosen yet. Data is built through ModelManager as a
 * CachedModel.Resolver: load() and resolve() build WhatsHotData, and store() turns it into an adapter.
 */
public class POIWhatsHotFragmentNoMenu extends BaseListFragment implements CachedModel.Resolver {
    private static final String logTag = POIWhatsHotFragmentNoMenu.class.getSimpleName();
    /**
     * Static, so all instances share it; getView reloads it from resources before building review
     * text for each row.
     */
    private static String reviewLabel;
    /**
     * Current list mode: -1 after onCreateView, 2 for POI rows once showVendors runs, and 1 for
     * pin rows.
     */
    int mode = -1;
    /**
     * The adapter last installed by store, kept so its image loader can follow the fragment's
     * pause and resume and be shut down when a newer adapter replaces it.
     */
    private WhatsHotAdapter listAdapter = null;
    /**
     * Read from the OPEN_EXCLUDED argument, default false; when true, resolve takes POI ids from
     * EventDao with the excluded categories filtered out instead of every POI id.
     */
    private boolean openExcluded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mode = -1;
        return inflater.inflate(AppResources.LayoutIds.vendors_whats_hot_activity_no_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        openExcluded = BundleUtils.getValueOrDefault("OPEN_EXCLUDED", false, getArguments());
        // Starts in POI mode and triggers the first load as soon as the view exists.
        showVendors();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until the first store, so there is no loader to restart yet.
        if (listAdapter != null) {
            listAdapter.resume();
        }
    }

    @Override
    public void onPause() {
        // Shuts down the current adapter's image loader. onResume restarts it, and the next
        // store() brings a new adapter with a started loader.
        if (listAdapter != null) {
            listAdapter.pause();
        }

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(AppResources.MenuIds.spinner_menu, menu);

        // The spinner is the action view of the menu_spinner item inflated just above, so this
        // lookup only works after that inflate call.
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.IdRes.menu_spinner));

        SpinnerStyler.style(spinner, getResources());

        final String[] menuNames = {getString(AppResources.StringRes.poi_whats_hot_vendor_title),
                getString(AppResources.StringRes.poi_whats_hot_menu_title)};

        final int[] menuColors = {2, 1};

        spinner.setAdapter(new MenuSpinnerAdapter(menuNames, menuColors));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {

                // An id of 1 selects pin mode; any other id goes back to POI mode through
                // showVendors, which also reloads.
                if (id == 1) {

                    if (mode != 1) { // only do if it's a new selection
                        mode = 1;

                    }
                    // Reloads even when the mode is unchanged, so choosing the same entry again
                    // refreshes the list.
                    loadData();


                } else {
                    showVendors();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public final void setListAdapter(ListAdapter adapter) {
        final ItemListAdapter itemAdapter = (ItemListAdapter) adapter;

        // Pin rows come sorted by rating, so the separator binder adds a header each time the
        // whole-star rating changes: ratings 4.8, 4.1, 3.9 give a 4 header before the first row
        // and a 3 header before the last.
        if (mode == 1) {
            // add the section binder for ratings
            final List adapters = new ArrayList();

            // rating section separators
            adapters.add(new NoMenuRatingSeparatorBinder(getActivity()));

            super.setListAdapter(new CompositeListAdapter(itemAdapter, adapters));
        } else {
            // POI mode installs the plain adapter with no section headers.
            super.setListAdapter(itemAdapter);
        }
    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, long id) {
        // Outside POI mode the id is treated as a map pin item id and replaced by that pin's
        // poiId; in POI mode getItemId already returns the POI id.
        if (mode != 2) {
            ModelManager modelManager = ModelManager.getInstance();

            MapPinItem mapPinItem;
            try {
                mapPinItem = (MapPinItem) modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, id, true);
            } catch (Exception exception) {
                // If the pin cannot be loaded, the tap does nothing.
                return;
            }

            id = mapPinItem.poiId;
        }
        final Intent intent = new Intent(getActivity(), POIDetailActivity.class);
        // POIDetailActivity receives the POI id under the poi_id extra.
        intent.putExtra("poi_id", id);
        startActivity(intent);
    }

    /**
     * Switches to POI mode and always reloads, including when already in that mode.
     */
    public final void showVendors() {
        if (mode != 2) {
            // only do if it's a new selection
            mode = 2;
        }
        loadData();
    }

    final void loadData() {
        final ModelManager modelManager = ModelManager.getInstance();
        // The fragment is passed as the CachedModel.Resolver, whose load, resolve and store below
        // build and install the data; both modes share one key because one WhatsHotData holds both
        // lists.
        modelManager.requestModel("VendorWhatsHot", this);
    }

    @Override
    public final CachedModel load() {
        return this.resolve(null);
    }

    @Override
    public final CachedModel resolve(final CachedModel freshLoad) {
        final Database db = DatabaseManager.getAppDatabase();

        final ModelManager modelManager = ModelManager.getInstance();
        final WhatsHotData modelData = new WhatsHotData();
        final List<Long> vendorItemIds = new ArrayList<Long>();
        //if show all vendors, pull list of all valid Vendor ids from db
        if (openExcluded == false) {

            // Order here does not matter because poiEntries is sorted afterwards.
            vendorItemIds.addAll(POI.getAllIds(db));

            for (final Long itemId : vendorItemIds) {
                // get the items -- if this throws an exception, goto the next item
                POI item;
                try {
                    item = (POI) modelManager.getModel(Model.ModelType.POI, itemId, true);
                } catch (Exception e) {
                    continue;
                }

                // POI rows carry no pin item, so only POI fields are read from them in mode 2.
                WhatsHotData.WhatsHotItem whatsHotItem = new WhatsHotData.WhatsHotItem(null, item);
                modelData.poiEntries.add(whatsHotItem);
            }

        } else {
            //get excluded categories array from strings
            final String[] excludedCategories = getResources().getStringArray(AppResources.ArrayIds.poi_excluded_categories);

            // A null result adds no POI entries from this branch.
            final List<Long> eventItemIds = EventDao.getPoiIdsExcludingCategories(db, excludedCategories);

            if (eventItemIds != null) {
                for (final Long itemId : eventItemIds) {
                    // get the items -- if this throws an exception, goto the next item
                    POI item;
                    try {
                        item = (POI) modelManager.getModel(Model.ModelType.POI, itemId, true);
                    } catch (Exception e) {
                        continue;
                    }

                    WhatsHotData.WhatsHotItem whatsHotItem = new WhatsHotData.WhatsHotItem(null, item);
                    modelData.poiEntries.add(whatsHotItem);
                }
            }
        }
        //get all map pin items
        final List<Long> mapPinItems = EventDao.getMapPinItemIds(db);

        // Each pin also needs its parent POI for the vendor name, so the POI is loaded by the
        // pin's poiId inside the same try block.
        for (final Long pinItem : mapPinItems) {

            // get the items -- if this throws an exception, goto the next item
            MapPinItem item;
            try {
                item = (MapPinItem) modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, pinItem, true);
                POI poiItem = (POI) modelManager.getModel(Model.ModelType.POI, item.poiId, true);

                WhatsHotData.WhatsHotItem whatsHotItem = new WhatsHotData.WhatsHotItem(item, poiItem);

                // A pin whose POI lookup returns null is dropped, so every pin entry has both
                // pinItem and poi set for getView.
                if (poiItem != null) {
                    modelData.pinEntries.add(whatsHotItem);
                }
            } catch (NullPointerException exception) {
                // skip items that could not be loaded
            } catch (Exception exception) {
                // skip items that could not be loaded
            }

        }

        // sort by review count, then (stable) by rating, both descending
        Collections.sort(modelData.pinEntries, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                WhatsHotData.WhatsHotItem whatsHotItem1 = (WhatsHotData.WhatsHotItem) object1;
                WhatsHotData.WhatsHotItem whatsHotItem2 = (WhatsHotData.WhatsHotItem) object2;
                // Descending by review count: a pin with 12 reviews sorts ahead of one with 5.
                return (whatsHotItem1.pinItem.reviewCount < whatsHotItem2.pinItem.reviewCount) ? 1 : (whatsHotItem1.pinItem.reviewCount > whatsHotItem2.pinItem.reviewCount) ? -1 : 0;
            }
        });


        // Collections.sort is stable, so this pass orders by rating descending and keeps the
        // review-count order among equal ratings: two 4.5 pins with 12 and 5 reviews stay in that
        // order, both ahead of a 4.0 pin with 30 reviews.
        Collections.sort(modelData.pinEntries, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                WhatsHotData.WhatsHotItem whatsHotItem1 = (WhatsHotData.WhatsHotItem) object1;
                WhatsHotData.WhatsHotItem whatsHotItem2 = (WhatsHotData.WhatsHotItem) object2;
                return (whatsHotItem1.pinItem.rating < whatsHotItem2.pinItem.rating) ? 1 : (whatsHotItem1.pinItem.rating > whatsHotItem2.pinItem.rating) ? -1 : 0;
            }
        });

        // Same two-pass ordering for POI rows, using the POI's own reviewCount and rating.
        Collections.sort(modelData.poiEntries, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                WhatsHotData.WhatsHotItem whatsHotItem1 = (WhatsHotData.WhatsHotItem) object1;
                WhatsHotData.WhatsHotItem whatsHotItem2 = (WhatsHotData.WhatsHotItem) object2;
                return (whatsHotItem1.poi.reviewCount < whatsHotItem2.poi.reviewCount) ? 1 : (whatsHotItem1.poi.reviewCount > whatsHotItem2.poi.reviewCount) ? -1 : 0;
            }
        });


        Collections.sort(modelData.poiEntries, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {

                WhatsHotData.WhatsHotItem whatsHotItem1 = (WhatsHotData.WhatsHotItem) object1;
                WhatsHotData.WhatsHotItem whatsHotItem2 = (WhatsHotData.WhatsHotItem) object2;
                return (whatsHotItem1.poi.rating < whatsHotItem2.poi.rating) ? 1 : (whatsHotItem1.poi.rating > whatsHotItem2.poi.rating) ? -1 : 0;
            }
        });

        return modelData;
    }

    @Override
    public final void store(final CachedModel model_) {
        // With no activity there is nothing to build views from, so the result is dropped.
        if (getActivity() != null) {
            final WhatsHotData modelData = (WhatsHotData) model_;

            // The old adapter's image loader is shut down before it is replaced, and the new
            // adapter is started with resume before it is installed.
            if (listAdapter != null) {
                listAdapter.pause();
            }

            // Mode is read at store time, so the list shown follows whichever mode is current when
            // the data arrives.
            if (mode == 1) {
                listAdapter = new WhatsHotAdapter(getActivity(), mode, modelData.pinEntries);
            } else {
                listAdapter = new WhatsHotAdapter(getActivity(), mode, modelData.poiEntries);
            }

            listAdapter.resume();
            // Goes through the overridden setListAdapter, which adds rating headers in pin mode.
            setListAdapter(listAdapter);

        }
    }

    /**
     * Holds both sorted lists from one resolve, so either mode can be shown from the same cached
     * model.
     */
    public static final class WhatsHotData implements CachedModel {
        public final List<WhatsHotData.WhatsHotItem> entries = new ArrayList<WhatsHotData.WhatsHotItem>();
        public final List<WhatsHotData.WhatsHotItem> pinEntries = new ArrayList<WhatsHotData.WhatsHotItem>();
        public final List<WhatsHotData.WhatsHotItem> poiEntries = new ArrayList<WhatsHotData.WhatsHotItem>();

        /**
         * One row: pinItem is null for POI rows, while pin rows have both pinItem and poi set.
         */
        public static final class WhatsHotItem {
            final MapPinItem pinItem;
            final POI poi;

            public WhatsHotItem(MapPinItem pinItem, POI poi) {
                this.pinItem = pinItem;
                this.poi = poi;
            }
        }
    }

    /**
     * Binds pin rows or POI rows depending on the mode passed at construction, which never changes
     * afterwards; the given list is kept as the backing data.
     */
    private static final class WhatsHotAdapter extends ItemListAdapter {
        private final List<WhatsHotData.WhatsHotItem> items;
        private final LayoutInflater inflater;
        private final ImageLoader imageLoader = new ImageLoader();
        private int mode; // 1 = menu items, 2 = vendors
        /**
         * An instance field, not a local, so it points to the holder of whichever row was bound
         * most recently.
         */
        private ViewHolder holder = null;

        public WhatsHotAdapter(final Context context, final int currentMode, final List<WhatsHotData.WhatsHotItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.mode = currentMode;
        }

        @Override
        public final void pause() {
            imageLoader.shutdown();
        }

        @Override
        public final void resume() {
            imageLoader.init();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return getEntry(position);
        }

        private WhatsHotData.WhatsHotItem getEntry(final int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            // Pin id outside mode 2 and POI id in mode 2; onListItemClick relies on this to
            // interpret the clicked id.
            return mode != 2 ? getEntry(position).pinItem.getId() : getEntry(position).poi.getId();
        }

        @Override
        public final int getViewTypeCount() {
            // Two view types are declared, though one adapter returns only one of them because its
            // mode is fixed.
            return 2;
        }

        @Override
        public final int getItemViewType(final int position) {
            return mode != 2 ? 0 : 1;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            final Context context = parent.getContext();

            final int itemViewType = getItemViewType(position);
            View view = convertView;

            // A new row gets a fresh holder filled for its view type; a recycled row reuses the
            // holder from its tag, and the view type keeps recycled rows on the matching layout.
            if (view == null) {
                holder = null;
                holder = new ViewHolder();

                switch (itemViewType) {
                    case 0:
                        view = inflater.inflate(AppResources.LayoutIds.vendors_whats_hot_list_item, null);
                        holder.foodName = (FestTextView) view.findViewById(AppResources.IdRes.list_food_name);
                        holder.vendorName = (TextView) view.findViewById(AppResources.IdRes.vendor_name);
                        holder.menuItemAdds = (TextView) view.findViewById(AppResources.IdRes.menu_item_adds);
                        holder.menuItemAdds.setVisibility(View.GONE);
                        holder.rating = (RatingHolder) view.findViewById(AppResources.IdRes.list_rating);
                        holder.vendorReviews = (TextView) view.findViewById(AppResources.IdRes.list_item_reviews);
                        break;
                    case 1:
                        view = inflater.inflate(AppResources.LayoutIds.poi_list_item, null);
                        holder.poiName = (TextView) view.findViewById(AppResources.IdRes.poi_list_item_name);
                        holder.poiReviews = (TextView) view.findViewById(AppResources.IdRes.list_item_reviews);
                        holder.locationHolder = (LinearLayout) view.findViewById(AppResources.IdRes.poi_list_item_location_holder);
                        holder.poiLocation = (TextView) view.findViewById(AppResources.IdRes.poi_list_item_location);
                        holder.image = (ImageView) view.findViewById(AppResources.IdRes.poi_list_item_image);
                        holder.rating = (RatingHolder) view.findViewById(AppResources.IdRes.list_rating);
                        holder.subTypes = (TextView) view.findViewById(AppResources.IdRes.poi_list_item_sub_types);
                        holder.price = (TextView) view.findViewById(AppResources.IdRes.poi_list_item_price);
                        holder.priceHolder = view.findViewById(AppResources.IdRes.poi_list_item_price_holder);
                        break;
                }

                // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final WhatsHotData.WhatsHotItem item = getEntry(position);

            if (itemViewType == 0) {
                reviewLabel = context.getString(AppResources.StringRes.review_label);
                holder.vendorName.setText(item.poi.getName().trim());
                // Numbering is 1-based from the list position, so position 0 shows "1. " before
                // the name.
                holder.foodName.setText((position + 1) + ". " + item.pinItem.getName().trim());
                holder.menuItemAdds = (TextView) view.findViewById(AppResources.IdRes.menu_item_adds);
                holder.menuItemAdds.setVisibility(View.GONE);
                // Adds "s" unless the count is exactly 1, so counts of 0 and 2 both get the plural
                // form.
                holder.vendorReviews.setText(Long.toString(item.pinItem.reviewCount) + " " + reviewLabel + (item.pinItem.reviewCount == 1 ? "" : "s"));
                holder.rating.setRating((int) item.pinItem.rating);

            } else {
                reviewLabel = context.getString(AppResources.StringRes.review_label);

                if (item.poi.getName().trim() != null) {
                    holder.poiName.setText((position + 1) + ". " + item.poi.getName().trim());
                }

                String address = item.poi.getLocation();
                // A null or empty location hides the whole location row.
                if (TextUtils.isEmpty(address)) {
                    holder.locationHolder.setVisibility(View.GONE);
                } else {
                    holder.locationHolder.setVisibility(View.VISIBLE);
                    holder.poiLocation.setText(item.poi.getLocation().trim());
                }
                // The rating is truncated to whole stars, so 4.9 shows as 4.
                holder.rating.setRating((int) item.poi.rating);

                // pluralize
                //convert long to string Long.toString
                long reviews = item.poi.reviewCount;
                String links = Long.toString(reviews);
                holder.poiReviews.setText(links + " " + reviewLabel + (reviews == 1 ? "" : "s"));

                String imageUrl = item.poi.getImageUrl();
                // Null, empty or a single space counts as no image and shows the default drawable
                // instead of loading one.
                if (imageUrl == null || imageUrl.equalsIgnoreCase("") || imageUrl.equalsIgnoreCase(" ")) {
                    holder.image.setImageResource(AppResources.DrawableIds.list_view_default_ic);
                } else {
                    imageLoader.displayImage(imageUrl, holder.image);
                }

                // A non-null price is shown with a dollar sign prefix; a null price hides the
                // whole price holder.
                if (item.poi.price != null) {
                    holder.price.setText("$" + item.poi.price);
                    holder.priceHolder.setVisibility(View.VISIBLE);
                } else {
                    holder.priceHolder.setVisibility(View.GONE);
                }

                // Null or empty subtypes hide the row; non-empty subtype text shows it.
                if (item.poi.subTypes != null) {
                    final String subTypesStr = item.poi.getSubtypes();
                    if (!subTypesStr.isEmpty()) {
                        holder.subTypes.setText(subTypesStr);
                        holder.subTypes.setVisibility(View.VISIBLE);
                    } else {
                        holder.subTypes.setVisibility(View.GONE);
                    }
                } else {
                    holder.subTypes.setVisibility(View.GONE);
                }
            }

            return view;
        }

        private final class ViewHolder {
            public FestTextView foodName;
            public TextView vendorName;
            public TextView menuItemAdds;
            public RatingHolder rating;
            public TextView vendorReviews;
            public TextView poiName;
            public TextView poiReviews;
            public TextView poiLocation;
            public LinearLayout locationHolder;
            public ImageView image;
            public TextView subTypes;
            public TextView price;
            public View priceHolder;
        }
    }
}
