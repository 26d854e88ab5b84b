/*
 * Shows a three-tab "what's hot" list: menu items by add count, menu items by rating, and vendors
 * by rating. Tab state lives in the static selectedTab, so it is shared by every instance and
 * outlives a single view. A tab click recolours the three buttons, sets selectedTab and calls
 * loadData. loadData hands this fragment to ModelManager as the CachedModel.Resolver: resolve
 * builds all three sorted lists in one WhatsHotData, and store picks the list for the current tab.
 * getItemId and onListItemClick read selectedTab to tell whether a row id is a map pin item id or
 * a POI id.
 */
package com.bridania.master.retail.whatshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the most added menu items, the best rated menu items and the best rated vendors in three tabs.
 */
public class POIWhatsHotFragment extends BaseListFragment implements CachedModel.Resolver {

    private final static String logTag = POIWhatsHotFragment.class.getSimpleName();

    /**
     * Shared label text, reloaded from resources on every getView call before it is used in the
     * review-count strings.
     */
    private static String reviewLabel;
    // 1 = most added items, 2 = best rated items, 3 = best rated vendors
    private static int selectedTab = -1;
    /**
     * Key for the saved scroll position, set in onViewCreated from the class's simple name and
     * used by both onPause and store.
     */
    private String screenName;

    /**
     * Created on the first store call and reused afterwards; only its item list is swapped when
     * the tab changes.
     */
    private WhatsHotAdapter adapter;

    public POIWhatsHotFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.vendors_whats_hot_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenName = getClass().getSimpleName();

        // Returns at once if selectedTab is already 1 from an earlier instance, because
        // selectedTab is static; onResume still loads tab 1 afterwards.
        selectAddsTab();

        setClickListeners(new int[]{IdRes.activity_vendors_most_delicious});
        setClickListeners(new int[]{IdRes.activity_vendors_best_vendor});
        setClickListeners(new int[]{IdRes.activity_vendors_most_added});
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == IdRes.activity_vendors_most_delicious) {
        // Clicking the tab that is already selected returns early, so the buttons keep their
        // colours and no reload is requested.
        if (POIWhatsHotFragment.selectedTab == 2) return;

        ((Button) getView().findViewById(IdRes.activity_vendors_most_delicious)).setTextColor(AppSettings.getInstance().getHighlightColor());
        ((Button) getView().findViewById(IdRes.activity_vendors_best_vendor)).setTextColor(getResources().getColor(AppResources.ColorRes.black));
        ((Button) getView().findViewById(IdRes.activity_vendors_most_added)).setTextColor(getResources().getColor(AppResources.ColorRes.black));

        POIWhatsHotFragment.selectedTab = 2;

        this.loadData();
      } else if (id == IdRes.activity_vendors_best_vendor) {
        if (POIWhatsHotFragment.selectedTab == 3) return;

        ((Button) getView().findViewById(IdRes.activity_vendors_most_delicious)).setTextColor(getResources().getColor(AppResources.ColorRes.black));
        ((Button) getView().findViewById(IdRes.activity_vendors_best_vendor)).setTextColor(AppSettings.getInstance().getHighlightColor());
        ((Button) getView().findViewById(IdRes.activity_vendors_most_added)).setTextColor(getResources().getColor(AppResources.ColorRes.black));

        POIWhatsHotFragment.selectedTab = 3;

        this.loadData();
      } else if (id == IdRes.activity_vendors_most_added) {
        // selectAddsTab has its own guard against reselecting tab 1.
        this.selectAddsTab();
          return;
      }
    }

    @Override
    public void onResume() {
        super.onResume();
        final String menuTitle = getString(StringRes.poi_whats_hot_menu_title);
        final String vendorTitle = getString(StringRes.poi_whats_hot_vendor_title);

        ((Button) getView().findViewById(IdRes.activity_vendors_most_delicious)).setText(menuTitle);
        ((Button) getView().findViewById(IdRes.activity_vendors_best_vendor)).setText(vendorTitle);

        if (adapter != null) {
            adapter.resume();
            adapter.notifyDataSetChanged();
        }
        // Every resume resets to the most-added tab and reloads, whichever tab was showing before
        // the pause.
        selectedTab = 1;
        ((Button) getView().findViewById(IdRes.activity_vendors_most_added)).setTextColor(AppSettings.getInstance().getHighlightColor());
        ((Button) getView().findViewById(IdRes.activity_vendors_best_vendor)).setTextColor(getResources().getColor(AppResources.ColorRes.black));
        ((Button) getView().findViewById(IdRes.activity_vendors_most_delicious)).setTextColor(getResources().getColor(AppResources.ColorRes.black));
        this.loadData();
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.pause();
        }
        super.onPause();
        // Stores the first visible row under screenName; store later scrolls back to it with
        // setSelectionFromTop.
        final int currentPosition = this.getListView().getFirstVisiblePosition();
        AppSettings.getInstance().saveListPosition(currentPosition, screenName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.unbindDrawables(this.getView().findViewById(IdRes.RootView));
        // Runs after the drawables under the root view are unbound, so their memory can be
        // reclaimed.
        System.gc();
    }

    @Override
    public final void setListAdapter(final ListAdapter listAdapter) {
      // The cast throws ClassCastException unless the adapter is an ItemListAdapter, as
      // WhatsHotAdapter is.
      final ItemListAdapter adapter = (ItemListAdapter) listAdapter;
      // Only the best-rated-items tab wraps the adapter in a CompositeListAdapter with a
      // RatingSeparatorBinder; the other tabs set the adapter directly.
      if (POIWhatsHotFragment.selectedTab == 2) {
        final List subadapters = new ArrayList();
        subadapters.add(new RatingSeparatorBinder(this.getActivity()));
        super.setListAdapter(new CompositeListAdapter(adapter, subadapters));
      } else {
        super.setListAdapter(adapter);
      }
    }

    @Override
    public final void onListItemClick(final ListView listView, final View view, final int position, long id) {
      final Intent entryIntent;

      // On tabs 1 and 2 getItemId returns a map pin item id, so it is swapped for that item's
      // poiId; on tab 3 the id is already a POI id.
      if (selectedTab != 3) {
        ModelManager modelManager = ModelManager.getInstance();
        try {
          id = ((MapPinItem) modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, id, true)).poiId;
        } catch (Exception e) {
          Log.e(logTag, "Null MapPinItems returned from id "+ id, e);
          // If the pin item cannot be loaded or its poiId read, the error is logged and no detail
          // screen opens.
          return;
        }
      }
      entryIntent = new Intent(this.getActivity(), POIDetailActivity.class);
      // The detail screen always gets a POI id under "poi_id", whichever tab the row came from.
      entryIntent.putExtra("poi_id", id);
      this.startActivity(entryIntent);
    }

    private void selectAddsTab() {
      if (selectedTab == 1) return;

      ((Button) getView().findViewById(IdRes.activity_vendors_most_added)).setTextColor(AppSettings.getInstance().getHighlightColor());
      ((Button) getView().findViewById(IdRes.activity_vendors_best_vendor)).setTextColor(getResources().getColor(AppResources.ColorRes.black));
      ((Button) getView().findViewById(IdRes.activity_vendors_most_delicious)).setTextColor(getResources().getColor(AppResources.ColorRes.black));

      POIWhatsHotFragment.selectedTab = 1;

      this.loadData();
    }

    private void loadData() {
      // Every tab uses the same request; the tab only decides which prebuilt list store shows.
      ModelManager.getInstance().requestModel("VendorWhatsHot", this);
    }
    @Override
    public final CachedModel load() {
      // A fresh load is the same as resolving with no existing model.
      return this.resolve(null);
    }
    @Override
    public final CachedModel resolve(CachedModel m) {
      final Database database = DatabaseManager.getAppDatabase();
      final ModelManager modelManager = ModelManager.getInstance();
      final WhatsHotData data = new WhatsHotData();
      POI poi;
      MapPinItem pinItem;
      List<Long> poiIds = new ArrayList<Long>();
      long poiId;
      long mapPinItemId;
      // First pass: one vendor entry per POI id, with a null pinItem, so the pois list may only be
      // sorted by POI fields.
      poiIds = POI.getAllIds(database);
      Iterator<Long> iterator = poiIds.iterator();
      while (iterator.hasNext()) {
        poiId = iterator.next();
        try {
          poi = (POI)modelManager.getModel(Model.ModelType.POI, poiId, true);
        } catch (Exception e) {
          // A POI that fails to load is skipped, so its vendor has no row.
          continue;
        }
        final WhatsHotData.DataItem item = new WhatsHotData.DataItem(null, poi);
        data.pois.add(item);
      }

      // Second pass: each map pin item is paired with its POI, and the same DataItem object goes
      // into both addedItems and reviewedItems.
      final List<Long> pinItemIds = EventDao.getMapPinItemIds(database);
      iterator = pinItemIds.iterator();
      WhatsHotData.DataItem item;
      while (iterator.hasNext()) {
        mapPinItemId = iterator.next();
        try {
            pinItem = (MapPinItem)modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, mapPinItemId, true);
            poi = (POI)modelManager.getModel(Model.ModelType.POI, pinItem.poiId, true);
            item = new WhatsHotData.DataItem(pinItem, poi);
            // Items whose POI is null are dropped, so every entry in the two item lists has a
            // non-null poi and pinItem.
            if(poi != null) {
                data.addedItems.add(item);
                data.reviewedItems.add(item);
            }
        } catch (NullPointerException e) {

        } catch (Exception e) {
        }
      }

      // Sorted descending by addCount: counts 3, 10, 7 come out as 10, 7, 3.
      Collections.sort(data.addedItems, new Comparator<WhatsHotData.DataItem>() {
            @Override
            public int compare(WhatsHotData.DataItem i, WhatsHotData.DataItem i2) {
                if (i.pinItem.addCount < i2.pinItem.addCount)
                    return 1;
                if (i.pinItem.addCount > i2.pinItem.addCount)
                    return -1;
                return 0;
            }
        });
      // Collections.sort is stable, so sorting by review count first and then by rating gives
      // rating descending with ties broken by review count. For example, (4, 2 reviews), (5, 1),
      // (4, 9) ends up as (5, 1), (4, 9), (4, 2).
      Collections.sort(data.reviewedItems, new Comparator<WhatsHotData.DataItem>() {
            @Override
            public int compare(WhatsHotData.DataItem i, WhatsHotData.DataItem i2) {
                if (i.pinItem.reviewCount < i2.pinItem.reviewCount)
                    return 1;
                if (i.pinItem.reviewCount > i2.pinItem.reviewCount)
                    return -1;
                return 0;
            }
        });
      Collections.sort(data.reviewedItems, new Comparator<WhatsHotData.DataItem>() {
            @Override
            public int compare(WhatsHotData.DataItem i, WhatsHotData.DataItem i2) {
                if (i.pinItem.rating < i2.pinItem.rating)
                    return 1;
                if (i.pinItem.rating > i2.pinItem.rating)
                    return -1;
                return 0;
            }
        });
      // Same two-step stable sort for vendors: rating descending, ties ordered by the POI's
      // reviewCount descending.
      Collections.sort(data.pois, new Comparator<WhatsHotData.DataItem>() {
            @Override
            public int compare(WhatsHotData.DataItem i, WhatsHotData.DataItem i2) {
                if (i.poi.reviewCount < i2.poi.reviewCount)
                    return 1;
                if (i.poi.reviewCount > i2.poi.reviewCount)
                    return -1;
                return 0;
            }
        });
      Collections.sort(data.pois, new Comparator<WhatsHotData.DataItem>() {
            @Override
            public int compare(WhatsHotData.DataItem i, WhatsHotData.DataItem i2) {
                if (i.poi.rating < i2.poi.rating)
                    return 1;
                if (i.poi.rating > i2.poi.rating)
                    return -1;
                return 0;
            }
        });
      return data;
    }
    @Override
    public final void store(final CachedModel m) {
      // Skips the update when the fragment is no longer attached to an activity.
      final Activity activity = this.getActivity();
      if (activity != null) {
        final WhatsHotData data = (WhatsHotData) m;
        if(adapter == null) {
            adapter = new WhatsHotAdapter(this.getActivity());
        }
        // Tab 2 shows reviewedItems and tab 1 shows addedItems; any other value, including 3 and
        // the initial -1, shows pois.
        if (POIWhatsHotFragment.selectedTab == 2) {
            adapter.items = data.reviewedItems;
        } else if (POIWhatsHotFragment.selectedTab == 1) {
            adapter.items = data.addedItems;
        } else {
            adapter.items = data.pois;
        }
        // Restarts the image loader, which onPause shuts down through adapter.pause.
        adapter.resume();
        // Goes through the override, so tab 2 gets the separator wrapper.
        this.setListAdapter(adapter);
        final int savedScrollPosition = AppSettings.getInstance().getListPosition(screenName);
        this.getListView().setSelectionFromTop(savedScrollPosition, 0);
      }
    }

    /**
     * Holds one load's results as three lists; the two item lists share their DataItem objects,
     * and pois entries have a null pinItem.
     */
    public static final class WhatsHotData implements CachedModel {
      public final static class DataItem {
        /**
         * Null for vendor entries; set for menu-item entries built from a map pin item.
         */
        final MapPinItem pinItem;
        final POI poi;
        public DataItem(final MapPinItem pinItem, final POI poi) {
          this.pinItem = pinItem;
          this.poi = poi;
        }
      }
      public final List<DataItem> addedItems = new ArrayList<DataItem>();
      public final List<DataItem> reviewedItems = new ArrayList<DataItem>();
      public final List<DataItem> pois = new ArrayList<DataItem>();
    }

    /**
     * Binds DataItems to rows, choosing the menu-item or vendor layout from the current tab rather
     * than from the row.
     */
    private final static class WhatsHotAdapter extends ItemListAdapter {
        private LayoutInflater inflater;
        /**
         * Null until store assigns the list for the current tab; getCount and getEntry read it
         * directly.
         */
        List<WhatsHotData.DataItem> items;
        /**
         * A single holder field, reassigned on every getView call from a new holder or the
         * recycled view's tag.
         */
        private ViewHolder holder;
        /**
         * Its lifecycle follows the fragment: pause shuts it down and resume initialises it again.
         */
        private ImageLoader imageLoader = new ImageLoader();

        @Override
        public final void pause() {
            imageLoader.shutdown();
        }

        @Override
        public final void resume() {
            imageLoader.init();
        }

        public WhatsHotAdapter(final Context context) {
          inflater = LayoutInflater.from(context);
          items = null;
        }

        @Override
        public final int getCount() {
          return items.size();
        }
        @Override
        public final Object getItem(final int position) {
          return this.getEntry(position);
        }
        private WhatsHotData.DataItem getEntry(final int position) {
          return items.get(position);
        }
        @Override
        public final long getItemId(final int position) {
          final long id;
          // Must match onListItemClick: pin item ids on tabs 1 and 2, POI ids on tab 3.
          if (POIWhatsHotFragment.selectedTab != 3) {
            id = this.getEntry(position).pinItem.getId();
          } else {
            id = this.getEntry(position).poi.getId();
          }
          return id;
        }

        private final class ViewHolder {
            public TextView foodName;
            public TextView addCount;
            public TextView foodReviews;
            public RatingHolder rating;

            public TextView vendorName;

            public TextView venueName;
            public TextView venueReviews;
            public TextView venueLocation;
            public ImageView venueImage;

        }
        @Override
        public final int getViewTypeCount() {
          // Two layouts, so the ListView keeps separate recycling pools for menu-item rows and
          // vendor rows.
          return 2;
        }
        @Override
        public final int getItemViewType(final int position) {
          // Every row has the same type at a given time: 0 for menu items on tabs other than 3, 1
          // for vendors on tab 3.
          return POIWhatsHotFragment.selectedTab != 3 ? 0 : 1;
        }
        @SuppressLint("InflateParams")
        @Override
        public final View getView(final int position, View view, final ViewGroup parent) {
          final Context context = parent.getContext();
          final int viewType = this.getItemViewType(position);

          // A new row inflates the layout for its view type and caches its child views in a holder
          // stored as the view's tag, so recycled rows skip the findViewById calls.
          if (view == null) {
            this.holder = null;
            this.holder = new ViewHolder();
            switch (viewType) {
              case 1:
                view = inflater.inflate(LayoutIds.poi_list_item, null);
                this.holder.venueName = (TextView) view.findViewById(IdRes.poi_list_item_name);
                this.holder.venueReviews = (TextView) view.findViewById(IdRes.list_item_reviews);
                this.holder.venueLocation = (TextView) view.findViewById(IdRes.poi_list_item_location);
                this.holder.venueImage = (ImageView) view.findViewById(IdRes.poi_list_item_image);
                this.holder.rating = (RatingHolder) view.findViewById(IdRes.list_rating);
                break;
              case 0:
                view = inflater.inflate(LayoutIds.vendors_whats_hot_list_item, null);
                this.holder.foodName = (TextView) view.findViewById(IdRes.list_food_name);
                this.holder.vendorName = (TextView) view.findViewById(IdRes.vendor_name);
                this.holder.addCount = (TextView) view.findViewById(IdRes.menu_item_adds);
                this.holder.rating = (RatingHolder) view.findViewById(IdRes.list_rating);
                this.holder.foodReviews = (TextView) view.findViewById(IdRes.list_item_reviews);
            }
            view.setTag(this.holder);
          } else {
            this.holder = (ViewHolder) view.getTag();
          }
          final WhatsHotData.DataItem item = this.getEntry(position);

          if (viewType == 0) {
            POIWhatsHotFragment.reviewLabel = context.getString(StringRes.review_label);

            this.holder.vendorName.setText(item.poi.getName().trim());
            this.holder.foodName.setText(item.pinItem.getName().trim());

              // Singular only for exactly one: 1 gives "1 Add", while 0 and 5 give "0 Adds" and "5
              // Adds".
              if (item.pinItem.addCount == 1) {
                this.holder.addCount.setText("1 Add");
              } else {
                this.holder.addCount.setText(item.pinItem.addCount +" Adds");
              }
              // Review label is pluralised unless the count is 1: 1 gives "1 <label>", 3 gives "3
              // <label>s".
              this.holder.foodReviews.setText(Long.toString(item.pinItem.reviewCount) +" "+ POIWhatsHotFragment.reviewLabel + (item.pinItem.reviewCount == 1 ? "" : "s"));
            // The cast to int drops any fractional part of the rating before it reaches the
            // RatingHolder.
            this.holder.rating.setRating((int) item.pinItem.rating);

          } else {

            POIWhatsHotFragment.reviewLabel = context.getString(StringRes.review_label);

            if (item.poi.getName().trim() != null) {
              this.holder.venueName.setText(item.poi.getName().trim());
            }
            this.holder.venueLocation.setText(item.poi.getLocation().trim());
            this.holder.rating.setRating((int) item.poi.rating);

              final long reviewCount = item.poi.reviewCount;
            this.holder.venueReviews.setText(reviewCount +" "+ POIWhatsHotFragment.reviewLabel + (reviewCount == 1 ? "" : "s"));
            // The image is requested only when the URL is non-null and non-empty; otherwise the
            // recycled ImageView keeps whatever it last showed.
            if (item.poi.getImageUrl() != null && !(item.poi.getImageUrl().equals(""))) {
                imageLoader.displayImage(item.poi.getImageUrl(), this.holder.venueImage);
            }
          }

          return view;
        }
    }

}
