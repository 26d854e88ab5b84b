/*
 * Shows a ten-page carousel of feature images, with one indicator view per page, and changes page
 * on horizontal swipes over the parent layout. onTouch records where a touch starts and ends and
 * turns a long enough move into a step forward or back. The step wraps between pages 0 and 9, and
 * showPage then lights that page's indicator and swaps the image. The page number is static, so a
 * new instance of this activity reopens on the last page shown while the process lives.
 */
package com.bridania.master.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;

public class BridaniaFeaturesOld extends Activity implements View.OnTouchListener {

    private static final String TAG = BridaniaFeaturesOld.class.getSimpleName();

    private LinearLayout parentLayout;
    /**
     * This value is static and not saved in the Bundle. It survives recreation of the activity
     * only because the class stays loaded, and it starts at 0 in a new process.
     */
    private static int currentPage = 0;
    private ImageView viewFlipper;
    /**
     * X positions of the last ACTION_DOWN and ACTION_UP. onTouch compares them to get the swipe
     * direction and length.
     */
    private float downX;
    private float upX;
    private ImageView featureView0;
    private ImageView featureView1;
    private ImageView featureView2;
    private ImageView featureView3;
    private ImageView featureView4;
    private ImageView featureView5;
    private ImageView featureView6;
    private ImageView featureView7;
    private ImageView featureView8;
    private ImageView featureView9;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.bridania_features_old);
        final TextView textView = (TextView) findViewById(AppResources.IdRes.title_bar);
        textView.setText("Features");

        // touch listener for swipes
        parentLayout = (LinearLayout) findViewById(AppResources.IdRes.parent_layout);
        parentLayout.setOnTouchListener(this);

        featureView0 = (ImageView) findViewById(AppResources.IdRes.features_view0);
        featureView1 = (ImageView) findViewById(AppResources.IdRes.features_view1);
        featureView2 = (ImageView) findViewById(AppResources.IdRes.features_view2);
        featureView3 = (ImageView) findViewById(AppResources.IdRes.features_view3);
        featureView4 = (ImageView) findViewById(AppResources.IdRes.features_view4);
        featureView5 = (ImageView) findViewById(AppResources.IdRes.features_view5);
        featureView6 = (ImageView) findViewById(AppResources.IdRes.features_view6);
        featureView7 = (ImageView) findViewById(AppResources.IdRes.features_view7);
        featureView8 = (ImageView) findViewById(AppResources.IdRes.features_view8);
        featureView9 = (ImageView) findViewById(AppResources.IdRes.features_view9);
        viewFlipper = (ImageView) findViewById(AppResources.IdRes.view_flipper);

        // Only the chosen page's indicator and its two neighbours are set here. The other seven
        // keep whatever background the layout gives them.
        showPage(currentPage);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Turns on the indicator for toPage, turns off the indicators before and after it, and shows
     * that page's image; 0 and 9 count as neighbours. Turning off only the neighbours is enough
     * because onTouch moves one page at a time, so the previous page is always one of them. Going
     * from 3 to 4 turns off 3 and 5 and turns on 4. A value outside 0 to 9 matches no case and
     * changes nothing.
     */
    private void showPage(final int toPage) {
        switch (toPage) {
            case 0:
                // Page 0's left neighbour is page 9, which is reached by swiping back from page 0.
                featureView9.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView0.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView1.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image0);
                break;

            case 1:
                featureView0.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView1.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView2.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image1);
                break;

            case 2:
                featureView1.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView2.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView3.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image2);
                break;

            case 3:
                featureView2.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView3.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView4.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image3);
                break;

            case 4:
                featureView3.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView4.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView5.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image4);
                break;

            case 5:
                featureView4.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView5.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView6.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image5);
                break;

            case 6:
                featureView5.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView6.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView7.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image6);
                break;

            case 7:
                featureView6.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView7.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView8.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image7);
                break;

            case 8:
                featureView7.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView8.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                featureView9.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image8);
                break;

            case 9:
                featureView8.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                featureView9.setBackgroundResource(AppResources.AppDrawables.feat_btn_on);
                // Page 9's right neighbour wraps around to page 0.
                featureView0.setBackgroundResource(AppResources.AppDrawables.feat_btn_off);
                viewFlipper.setImageResource(AppResources.AppDrawables.features_image9);
                break;
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        boolean isSwipe = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                // consume the down event so the up event is delivered
                isSwipe = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                // deltaX is positive when the finger moved left and negative when it moved right.
                // Down at 300 and up at 150 gives 150, a step to the next page; down at 150 and up
                // at 300 gives -150, a step back.
                final float deltaX = downX - upX;

                // filter out small swipes
                if (Math.abs(deltaX) > 100) {
                    isSwipe = true;
                } else {
                    new StringBuilder("Swipe was only ").append(Math.abs(deltaX)).append(" long, need at least 100");
                    isSwipe = false;
                }

                if (isSwipe) {
                    if (deltaX < 0) { // Swipe right (previous)
                        // Going back from page 0 wraps to page 9.
                        if (currentPage <= 0) {
                            currentPage = 9;
                        } else {
                            currentPage--;
                        }
                        showPage(currentPage);
                    }
                    if (deltaX > 0) { // Swipe left (next)
                        // Going forward from page 9 wraps to page 0.
                        if (currentPage >= 9) {
                            currentPage = 0;
                        } else {
                            currentPage++;
                        }
                        showPage(currentPage);
                    }
                }

                break;
            }
        }

        // Returns true for every ACTION_DOWN and for accepted swipes. Short swipes and other
        // actions, such as moves, return false.
        return isSwipe;
    }

}
