/*
 * Adds ticket 7 for schedule day 1, opens the tickets screen for that day, and checks the ticket
 * row's text. It also checks that a tap starts WebActivity with the ticket's URL.
 */
package com.bridania.master.lineup.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tickets of a day, each opening its ticket page in the web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsActivityTest {

    @Test
    public void opensTheTicketPage() throws Exception {
        Festival.write();
        // The ticket's ScheduleDayId matches the day id the activity is opened with below.
        Festival.row("Tickets", "TicketId", 7, "ScheduleDayId", 1, "Title", "Day pass", "TicketUrl", "http://127.0.0.1/day", "SortOrder", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("ScheduleDayId", 1L);
        TicketsActivity activity = Robolectric.buildActivity(TicketsActivity.class, intent).setup().get();
        Festival.settle();

        // Row 0 is the header.
        TextView ticket = (TextView) activity.getListView().getAdapter().getView(1, null, activity.getListView())
                .findViewById(AppResources.IdRes.tickets_description);
        // getView builds the row without any layout, so the description is read directly from it.
        assertEquals("Day pass", ticket.getText().toString());
        // The click uses adapter positions, so position 1 is the ticket and not the header.
        shadowOf(activity.getListView()).performItemClick(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The ticket URL is passed on unchanged as a string extra under webview_url.
        assertEquals("http://127.0.0.1/day", web.getStringExtra("webview_url"));
    }
}
