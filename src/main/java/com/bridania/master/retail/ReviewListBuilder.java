/*
 * Resolves each id through ModelManager into a MapPinItem, keeping the order of the ids. An id
 * whose model fails to load or cast is printed and skipped, so the list can be shorter than the
 * ids given.
 */
package com.bridania.master.retail;

import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the menu items of a point of interest for its menu list; items that fail to load are left
 * out.
 */
public class ReviewListBuilder {

    public final List<MapPinItem> items = new ArrayList<>();

    public static ReviewListBuilder fromIds(List<Long> mapPinItemIds) {
        ReviewListBuilder builder = new ReviewListBuilder();
        for (Long id : mapPinItemIds) {
            try {
                builder.items.add((MapPinItem) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, id, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }
}
