/*
 * Feeds a list view from one result's reviews: count, items and rows all read result.reviews at
 * call time, so the list must be set before the view asks for rows.
 */
package com.bridania.master.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.Review;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.AppUtils;

/**
 * Rows of a review list: title, date, text and stars.
 */
public class ReviewListAdapter extends BaseAdapter {

    private final ReviewListResult result;

    public ReviewListAdapter(ReviewListResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        return result.reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return result.reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a review when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; all four fields are set again below, so no text from
        // an older review is left behind.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.vendor_detail_review_item, parent, false);
        }
        // The layout's stars view must be a RatingHolder for the cast below.
        Review review = result.reviews.get(position);
        ((TextView) view.findViewById(AppResources.IdRes.reviewed_title)).setText(review.getTitle());
        ((TextView) view.findViewById(AppResources.IdRes.reviewed_date)).setText(AppUtils.formatDate(review.getTimestamp()));
        ((TextView) view.findViewById(AppResources.IdRes.reviewed_text)).setText(review.getText());
        ((RatingHolder) view.findViewById(AppResources.IdRes.reviewed_stars)).setRating(review.getRating());
        return view;
    }
}
