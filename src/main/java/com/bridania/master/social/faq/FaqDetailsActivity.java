/*
 * One activity serves all three FAQ levels, chosen by the intent's screen extra. It opens a new
 * instance of itself for each step down: a category pick starts screen 1 with that category id,
 * and a question pick starts screen 2 with the question id. Titles travel in the title extra;
 * without one, the default FAQ title is shown.
 */
package com.bridania.master.social.faq;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;

/**
 * FAQ screens by the extra "screen": 1 lists the questions of category "id", 2 shows the question
 * "id" with its answer, and no screen lists the categories.
 */
public class FaqDetailsActivity extends BaseActivity implements FaqCategoriesFragment.FaqSelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title != null ? title : getString(AppResources.StringRes.AP_SOCIAL_TITLE_FAQ));
        // -1 when absent; only screens 1 and 2 use the id.
        long id = intent.getLongExtra("id", -1);
        int screen = intent.getIntExtra("screen", 0);
        if (screen == 2) {
            setContentView(AppResources.LayoutIds.faq_details);
            // Reads one question and its HTML answer; if no row matches, the views stay empty.
            Cursor cursor = DatabaseManager.getAppDatabase().rawQuery("SELECT Question, Answer FROM Faqs WHERE FaqId=?", new String[] {String.valueOf(id)});
            try {
                if (cursor.moveToFirst()) {
                    ((TextView) findViewById(AppResources.IdRes.faq_question)).setText(cursor.getString(0));
                    ((TextView) findViewById(AppResources.IdRes.faq_answer)).setText(Html.fromHtml(cursor.getString(1)));
                }
            } finally {
                // The cursor is read only here, so it is closed at once.
                cursor.close();
            }
        } else if (savedInstanceState == null) {
            // Fragments are added only on a fresh start; after recreation the fragment manager
            // restores the one already added, and adding another would stack a second list.
            Bundle args = new Bundle();
            if (screen == 1) {
                // Only screen 1 sets the filter, so any other value, including the default 0,
                // lists the categories.
                args.putLong("FAQ_CAT_FILTER", id);
            }
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame,
                    Fragment.instantiate(this, FaqCategoriesFragment.class.getName(), args)).commit();
        }
    }

    @Override
    public void onFaqSelected(String title, long id) {
        open(title, id, 2);
    }

    @Override
    public void onFaqCategoryItemSelected(String title, long id) {
        open(title, id, 1);
    }

    private void open(String title, long id, int screen) {
        // Each step starts a new activity, so Back returns to the previous level.
        startActivity(new Intent(this, FaqDetailsActivity.class).putExtra("id", id).putExtra("title", title).putExtra("screen", screen));
    }
}
