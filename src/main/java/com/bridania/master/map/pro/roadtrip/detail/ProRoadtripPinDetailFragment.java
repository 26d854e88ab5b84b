/*
 * Shows one roadtrip pin passed in the fragment arguments: its name, an address built from the
 * parts present, a gradient header in the app's primary colour, and its reviews. onAttach gets the
 * host's PinActionListener, and onClick forwards taps on the website and directions rows to it;
 * the review button opens a review dialog instead. onViewCreated reads the pin, fills views it
 * looks up through the activity rather than the fragment's own view, and starts an asynchronous
 * review fetch. The fetch callback sets the count label and star rating, then renderReviews
 * appends a row for each review that has text.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;

/**
 * Provides a pin detail interface
 */
public class ProRoadtripPinDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Implemented by the host and resolved in onAttach; each method receives the pin currently
     * shown, so it is only meaningful after onViewCreated has set it.
     */
    public interface PinActionListener {
        void openDirections(ProRoadtripPinRequester.RoadtripPin pin);
        void openWebsite(ProRoadtripPinRequester.RoadtripPin pin);
    }

    /**
     * Read from the arguments in onViewCreated and null before that; onClick and
     * onClickWriteReview pass this same instance on.
     */
    ProRoadtripPinRequester.RoadtripPin pin;

    private PinActionListener listener;

    private RatingHolder ratingView;

    private TextView titleView, aboutView, reviewsLabel;

    public ProRoadtripPinDetailFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved before any view exists, so the listener is in place by the time a click can
        // reach onClick.
        this.listener = getCallback(PinActionListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(AppResources.LayoutIds.roadtrip_pin_detail, container, false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These three ids are the ones onClick dispatches on; clicks on any other view fall
        // through to the base class.
        setClickListeners(AppResources.IdRes.roadtrip_detail_about_website_container);
        setClickListeners(AppResources.IdRes.roadtrip_detail_about_directions_container);
        setClickListeners(AppResources.IdRes.roadtrip_review_btn);
        // The default is null, so the arguments must carry a pin under this key; the field reads
        // just below would fail otherwise.
        this.pin = BundleUtils.getValueOrDefault(ProRoadtripPinDetailActivity.pinKey, null, getArguments());

        // RoadtripPin.fromJson reads the website with optString, which turns a JSON null into the
        // text "null", so that text is treated the same as a missing value and the row is hidden.
        if(pin.website == null || "null".equalsIgnoreCase(pin.website) || "null".equalsIgnoreCase(pin.website))
            view.findViewById(AppResources.IdRes.roadtrip_detail_about_website_container).setVisibility(View.GONE);

        // As an ARGB int, 0 is fully transparent, so the header fades left to right from the
        // primary colour to nothing.
        int[] colours = new int[] {AppSettings.getInstance().getPrimaryColor(), 0};

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colours);
        // setBackground only exists from API 16; older devices take the deprecated call below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(AppResources.IdRes.gradient_layout).setBackground(gd);
        } else {
            //noinspection deprecation
            view.findViewById(AppResources.IdRes.gradient_layout).setBackgroundDrawable(gd);
        }

        getActivity().setTitle("Roadtrip");
        titleView = (TextView)getActivity().findViewById(AppResources.IdRes.roadtrip_detail_title);
        titleView.setText(pin.name);

        aboutView = (TextView)getActivity().findViewById(AppResources.IdRes.roadtrip_detail_about);
        TextView t = aboutView;
        // Parts that are null or the text "null" are skipped with their separators; e.g. address1
        // "1 Main St", city "Springfield", state "IL", zip absent gives "1 Main St\nSpringfield,
        // IL " with its trailing space.
        StringBuilder aboutSb = new StringBuilder();
        if(pin.address1 != null && !"null".equalsIgnoreCase(pin.address1))
            aboutSb.append(pin.address1).append("\n");
        if(pin.city != null && !"null".equalsIgnoreCase(pin.city))
            aboutSb.append(pin.city).append(", ");
        if(pin.state != null && !"null".equalsIgnoreCase(pin.state))
            aboutSb.append(pin.state).append(" ");
        if(pin.zip != null && !"null".equalsIgnoreCase(pin.zip))
            aboutSb.append(pin.zip).append(" ");

        t.setText(aboutSb.toString());

        reviewsLabel = (TextView)getActivity().findViewById(AppResources.IdRes.roadtrip_reviews_label);
        ratingView = (RatingHolder) getActivity().findViewById(AppResources.IdRes.roadtrip_rating);
        // The callback comes from onPostExecute on the main thread and only when the fetch
        // produced a result, so after a network or parse failure the label and rating keep their
        // layout defaults.
        ProRoadtripPinRequester.fetchReviews(new ProRoadtripPinRequester.ReviewsListener() {
            @Override public void onReviewsLoaded(ProRoadtripPinRequester.ReviewsResult result) {
                // The count includes reviews without text, which renderReviews skips; 1 gives "(1
                // review)", 3 gives "(3 reviews)".
                reviewsLabel.setText("(" + result.reviews.size() + " review" + (result.reviews.size() == 1 ? "" : "s") + ")");
                // The cast truncates, so an average of 3.8 shows 3 stars; a NaN average becomes 0.
                ratingView.setRating((int) result.averageRating);

                renderReviews(result);
            }
        }, pin);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == AppResources.IdRes.roadtrip_detail_about_website_container) {
            listener.openWebsite(pin);
        } else if(vid == AppResources.IdRes.roadtrip_detail_about_directions_container) {
            listener.openDirections(pin);
        } else if(vid == AppResources.IdRes.roadtrip_review_btn) {
            onClickWriteReview(pin);
        } else {
            super.onClick(v);
        }
    }

    public void onClickWriteReview(ProRoadtripPinRequester.RoadtripPin pin){
        // The dialog is keyed only by the pin id and shown without a tag.
        ReviewPOIDialogFragment.newInstance(pin.id).show(getFragmentManager(), null);
    }

    /**
     * Caches the child views of one review row; the holder is stored as the row's tag.
     */
    private static final class ReviewViewHolder {
        public final TextView date, title, text;
        public final RatingHolder stars;

        public ReviewViewHolder(View root) {
            this.title = (TextView) root.findViewById(AppResources.IdRes.reviewed_title);
            this.date = (TextView) root.findViewById(AppResources.IdRes.reviewed_date);
            this.text = (TextView) root.findViewById(AppResources.IdRes.reviewed_text);
            this.stars = (RatingHolder)root .findViewById(AppResources.IdRes.reviewed_stars);
        }
    }

    public final void renderReviews(ProRoadtripPinRequester.ReviewsResult result) {
        // Rows are appended after whatever the list already contains; nothing is removed first.
        LinearLayout ll = (LinearLayout)getActivity().findViewById(AppResources.IdRes.roadtrip_reviews_list);

        int pos = 0;
        for(ProRoadtripPinRequester.Review review : result.reviews) {
            // Reviews whose text is null, empty or "null" in any case get no row and do not
            // advance pos.
            if (review.text == null || review.text.equalsIgnoreCase("") || review.text.equalsIgnoreCase("null")) {

            } else {
                RelativeLayout reviewView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.vendor_detail_review_item, null);
                ReviewViewHolder vh = new ReviewViewHolder(reviewView);
                reviewView.setTag(vh);

                // A title that reads "null" hides the title view, leaving only date, text and
                // stars.
                if(review.title.trim().equalsIgnoreCase("null") || review.title.trim() == null) {
                    vh.title.setVisibility(View.GONE);
                } else {
                    vh.title.setText(review.title.trim());
                }

                vh.text.setText(review.text.trim());
                vh.date.setText(AppUtils.formatDate(review.date));
                vh.stars.setRating(review.rating);

                // pos counts only rendered rows, so the two backgrounds alternate among visible
                // rows; reviews A, a blank one, then B give A the even colour and B the odd one.
                if (pos % 2 == 0) {
                    reviewView.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    reviewView.setBackgroundColor(Color.parseColor("#DCDCDC"));
                }

                ll.addView(reviewView);

                pos++;
            }
        }
    }
}
