/*
 * Carries a profile's review list through the cache; ReviewListAdapter reads the field directly
 * each time it draws.
 */
package com.bridania.master.profile;

import com.bridania.master.model.Review;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.List;

/**
 * The reviews of one profile, as loaded for its review list.
 */
public class ReviewListResult implements CachedModel {
    public List<Review> reviews;
}
