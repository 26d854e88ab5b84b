package com.bridania.master.lineup.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.bridania.master.lineup.Festival;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The partners in their order; a tap opens the partner's website.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersActivityTest {

    @Test
    public void listsPartnersAndOpensTheirWebsite() throws Exception {
        Festival.write();
        // SortOrder puts Corn Co (1) first and Barn Co (2) second, so list position 1 is Barn Co.
        Festival.row("Partners", "PartnerId", 1, "PartnerName", "Barn Co", "Website", "barn.example", "SortOrder", 2);
        Festival.row("Partners", "PartnerId", 2, "PartnerName", "Corn Co", "Website", "https://corn.example", "SortOrder", 1);
        PartnersActivity activity = Robolectric.buildActivity(PartnersActivity.class).setup().get();
        Festival.settle();

        ListFragment partners = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(2, partners.getListAdapter().getCount());
        // Position 1 is Barn Co, whose website is stored without a scheme.
        shadowOf(partners.getListView()).performItemClick(1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://barn.example", browser.getDataString());
    }
}
