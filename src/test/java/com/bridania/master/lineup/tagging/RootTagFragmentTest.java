/*
 * Adds a root tag 9 with two children, a plain tag 21 and tag 1, and links event 101 to tag 21.
 * SecondaryTagActivity is opened twice. The first time it opens on the root, where RootTagFragment
 * lists the children. The second time it opens with the intent that tapping a child starts, and
 * its first fragment then lists that tag's events.
 */
package com.bridania.master.lineup.tagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A root tag, as the drawer's tag entry opens it, lists its child tags by name (tags 1 and 2 under
 * their fixed labels); a tapped tag opens SecondaryTagActivity with the events carrying it.
 */
@RunWith(RobolectricTestRunner.class)
public class RootTagFragmentTest {

    @Test
    public void listsChildTagsAndOpensOneWithItsEvents() throws Exception {
        Festival.write();
        Festival.row("Tags", "TagId", 9, "TagDisplayName", "Places", "IsRoot", 1, "ParentTagId", 0, "SortOrder", 1);
        Festival.row("Tags", "TagId", 21, "TagDisplayName", "Midway", "IsRoot", 0, "ParentTagId", 9, "SortOrder", 1);
        // Tag 1 is stored as locales but its row reads All Locales, which shows that tag 1 gets
        // its fixed label instead of its TagDisplayName.
        Festival.row("Tags", "TagId", 1, "TagDisplayName", "locales", "IsRoot", 0, "ParentTagId", 9, "SortOrder", 2);
        Festival.row("EventTags", "EventId", 101, "TagId", 21);
        SecondaryTagActivity host = Robolectric.buildActivity(SecondaryTagActivity.class,
                SecondaryTagActivity.createIntent(RuntimeEnvironment.getApplication(), 9L)).setup().get();
        Festival.settle();

        // The root page takes the root tag's display name as its title.
        assertEquals("Places", host.getTitle().toString());
        ListView list = ((RootTagFragment) host.getSupportFragmentManager().getFragments().get(0)).getListView();
        shadowOf(list).populateItems();
        // Rows are ordered by shown name, so All Locales is row 0 even though Midway's SortOrder
        // is lower. The tag label is read through the times_and_stages_stage_name id.
        assertEquals("All Locales", ((TextView) list.getChildAt(0).findViewById(AppResources.IdRes.times_and_stages_stage_name)).getText().toString());
        assertEquals("Midway", ((TextView) list.getChildAt(1).findViewById(AppResources.IdRes.times_and_stages_stage_name)).getText().toString());
        // Position 1 is Midway, tag 21.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SecondaryTagActivity.class.getName(), started.getComponent().getClassName());

        SecondaryTagActivity tag = Robolectric.buildActivity(SecondaryTagActivity.class, started).setup().get();
        Festival.settle();
        // The second page takes the tapped child's name as its title.
        assertEquals("Midway", tag.getTitle().toString());
        ListAdapter events = ((ListFragment) tag.getSupportFragmentManager().getFragments().get(0)).getListAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < events.getCount(); i++) {
            if (events.getItem(i) instanceof Event) {
                names.append(((Event) events.getItem(i)).getName());
            }
        }
        // Event 101 is the only event tagged 21, and its fixture name is Bo live.
        assertEquals("Bo live", names.toString());
    }
}
