package com.bridania.master.lineup.partner;

import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.modelcore.cache.Model2;

import java.util.List;

/**
 * The partners the partners screen shows.
 */
public class PartnerListData implements Model2 {
    public List<ReviewDetailTable> partners;
}
