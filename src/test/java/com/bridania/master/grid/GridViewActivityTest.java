/*
 * Writes the sample festival, opens GridViewActivity for day index 0, and reads the GridView that
 * is the first child of content_frame. Each cell's text is cut down to its last line, then the
 * cells are compared in grid order: the stage headers, then one event per stage per row.
 */
package com.bridania.master.grid;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.bridania.master.lineup.Festival;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The grid of one day: a column per stage under its name, the events below in time order.
 */
@RunWith(RobolectricTestRunner.class)
public class GridViewActivityTest {

    @Test
    public void laysOutTheDayByStage() {
        Festival.write();
        GridViewActivity activity = Robolectric.buildActivity(GridViewActivity.class,
                GridViewActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();

        GridView grid = (GridView) ((android.view.ViewGroup) activity.findViewById(com.bridania.master.AppResources.IdRes.content_frame)).getChildAt(0);
        ListAdapter cells = grid.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cells.getCount(); i++) {
            // The dot does not match a newline, so every line that ends in a newline is removed
            // and only the last line remains.
            texts.add(((String) cells.getItem(i)).replaceAll(".*\n", ""));
        }
        // One column per stage: Main Stage and Barn.
        assertEquals(2, grid.getNumColumns());
        // Row one holds Ada Band (Main Stage) and bo duo (Barn); row two holds The Zebras on Main
        // Stage and an empty cell, because Barn has only one event.
        assertEquals(Arrays.asList("Main Stage", "Barn", "Ada Band", "bo duo", "The Zebras", ""), texts);
    }
}
