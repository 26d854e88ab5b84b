/*
 * Walks the FAQ from the landing screen. Its FAQ handler opens the category list, a category opens
 * its questions and a question opens its answer, and each screen is built from the intent the
 * previous one started.
 */
package com.bridania.master.social.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.LandingActivity;
import com.bridania.master.lineup.Festival;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    /**
     * Asserts the intent targets the expected class before building, so a wrong target fails with
     * a clear message instead of a cast error; the activity is then built from that same intent so
     * its extras carry over.
     */
    private static <T extends android.app.Activity> T follow(Intent intent, Class<T> type) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Festival.settle();
        return activity;
    }

    @Test
    public void theDrawersFaqOpensACategoryAndThenTheAnswer() throws Exception {
        // One category, id 1, with one question linked through FaqCategoryId 1, so each list has a
        // single row at position 0.
        Festival.row("FaqCategories", "FaqCategoryId", 1, "FaqCategoryName", "Parking", "SortOrder", 1);
        Festival.row("Faqs", "FaqId", 11, "FaqCategoryId", 1, "Question", "Is parking free?", "Answer", "Yes, <b>all week</b>.", "SortOrder", 1);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.onClickFaq(null);
        FaqActivity faq = follow(shadowOf(landing).getNextStartedActivity(), FaqActivity.class);
        ListView categories = (ListView) faq.findViewById(android.R.id.list);
        shadowOf(categories).performItemClick(0);
        FaqDetailsActivity category = follow(shadowOf(faq).getNextStartedActivity(), FaqDetailsActivity.class);
        assertEquals("Parking", category.getTitle().toString());
        shadowOf((ListView) category.findViewById(android.R.id.list)).performItemClick(0);
        FaqDetailsActivity answer = follow(shadowOf(category).getNextStartedActivity(), FaqDetailsActivity.class);
        assertEquals("Is parking free?", ((TextView) answer.findViewById(AppResources.IdRes.faq_question)).getText().toString());
        // The answer's <b> markup must be rendered rather than shown, and trim drops surrounding
        // whitespace the rendered text may carry.
        assertEquals("Yes, all week.", ((TextView) answer.findViewById(AppResources.IdRes.faq_answer)).getText().toString().trim());
    }
}
