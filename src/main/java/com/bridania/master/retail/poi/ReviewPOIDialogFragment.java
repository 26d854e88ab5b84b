/*
 * Both factories go through ReviewDialogFragment.withArgs with the MapPin kind and the id. They
 * differ only in the last argument: POISaves for a point of interest and null for a pin.
 */
package com.bridania.master.retail.poi;

import com.bridania.master.retail.ReviewDialogFragment;

/**
 * Rates and reviews a point of interest (or a road-trip pin, which shares its review service).
 */
public class ReviewPOIDialogFragment extends ReviewDialogFragment {

    public static ReviewPOIDialogFragment newInstance(long poiId, String name) {
        return withArgs(new ReviewPOIDialogFragment(), "MapPin", poiId, "POISaves");
    }

    public static ReviewPOIDialogFragment newInstance(long pinId) {
        return withArgs(new ReviewPOIDialogFragment(), "MapPin", pinId, null);
    }
}
