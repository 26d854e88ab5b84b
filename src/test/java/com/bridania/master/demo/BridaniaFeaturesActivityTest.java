/*
 * Walks the features tour activity: its pager must have nine pages with the last titled "Join Us
 * Today!". Tapping the last page's image must start a send intent addressed to the fixed mail
 * address. The second tab handler must then start BridaniaContactActivity. Each
 * getNextStartedActivity call takes one started intent, so the two checks see the mail intent
 * first and the contact screen second.
 */
package com.bridania.master.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bridania.master.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridaniaFeaturesActivityTest {

    @Test
    public void tourEndsOnAPageThatMailsTheCompanyAndTheTabsSwitchToContact() {
        BridaniaFeaturesActivity activity = Robolectric.buildActivity(BridaniaFeaturesActivity.class).setup().visible().get();
        ViewPager pager = activity.findViewById(AppResources.IdRes.bridania_view_pager);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals("Join Us Today!", pager.getAdapter().getPageTitle(8));

        // Jumps without animation, and the idle lets the pager attach page 8's fragment so its
        // view exists.
        pager.setCurrentItem(8, false);
        ShadowLooper.idleMainLooper();
        // For index 8, instantiateItem yields a fragment whose view can be tapped; this relies on
        // the idle above.
        BridaniaFeaturesFragment last = (BridaniaFeaturesFragment) pager.getAdapter().instantiateItem(pager, 8);
        last.getView().findViewById(AppResources.IdRes.feature_image).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"hello@examplo.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The handler is called with a null view, which this test shows it accepts.
        activity.onClickTab2(null);
        assertEquals(BridaniaContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
