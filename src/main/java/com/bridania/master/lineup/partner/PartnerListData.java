/*
 * Carries the partner rows as a CachedModel so they can pass through the model cache; the list
 * field has no initializer and stays null until something assigns it.
 */
package com.bridania.master.lineup.partner;

import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.List;

/**
 * The partners the partners screen shows.
 */
public class PartnerListData implements CachedModel {
    public List<ReviewDetailTable> partners;
}
