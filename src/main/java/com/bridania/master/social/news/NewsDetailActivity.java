/*
 * Hosts the news detail screen. onCreate reads the news, push and content extras from the intent
 * and copies them into a Bundle for the fragment. It then looks up the news item and adds
 * LisnrNewsDetailFragment when the item's source id equals AppSettings.getLisnrNewsId, and
 * NewsDetailFragment otherwise or when the lookup throws. createIntent builds the intent used for
 * push notifications. Up navigation goes to SplashAppActivity or finishes, depending on a feature
 * flag, and back navigation depends on push_launched_app.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.settings.AppSettings;

public class NewsDetailActivity extends BaseActivity {

    public static final String TAG = NewsDetailActivity.class.getSimpleName();


    // Builds an intent for opening this activity from a push notification
    public static Intent createIntent(Context context, int notificationID, long pushDate, String pushMessage, boolean fromLaunch) {
        // No news id is set, so onCreate falls back to -2; showTitle is false, while a plain
        // intent defaults it to true.
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("push_notification_id", notificationID);
        intent.putExtra("push_date", pushDate);
        intent.putExtra("push_message", pushMessage);
        intent.putExtra("push_launched_app", fromLaunch);
        intent.putExtra("showTitle", false);
        return intent;
    }

    // News Arguments
    private boolean fromNotification = false;
    private boolean showTitle = true;

    // News Item Fields
    private NewsItem newsItem;
    private long newsId;

    // Push Fields
    private Long pushDate;
    private String pushMessage;
    /**
     * onCreate always overwrites this, and with a default of false when the extra is missing.
     */
    private boolean fromLaunch = true;
    private int notificationID;

    // Lisnr Fields
    private String lisnrContentType;
    private String lisnrContentUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setDrawersLocked(false);


        Intent intent = getIntent();
        // -2 is the value when the extra is absent; the l suffix makes the literal a long.
        newsId = intent.getLongExtra("OpenNewsItemById", -2l);
        showTitle = intent.getBooleanExtra("showTitle", true);
        fromNotification = intent.getBooleanExtra("from_notification", false);

        // -1 when absent; the long is boxed into the Long field and unboxed again when it goes
        // into args.
        pushDate = intent.getLongExtra("push_date", -1l);
        pushMessage = intent.getStringExtra("push_message");
        fromLaunch = intent.getBooleanExtra("push_launched_app", false);
        notificationID = intent.getIntExtra("push_notification_id", 0);
        lisnrContentType = intent.getStringExtra("lisnr_content_type");
        lisnrContentUrl = intent.getStringExtra("lisnr_content_url");

        // The arguments repeat the intent extras under the same keys, so either fragment reads
        // them the same way. LisnrNewsDetailFragment reads only OpenNewsItemById.
        Bundle args = new Bundle();
        args.putLong("OpenNewsItemById", newsId);
        args.putBoolean("from_notification", fromNotification);
        args.putBoolean("showTitle", showTitle);
        args.putLong("push_date", pushDate);
        args.putString("push_message", pushMessage);
        args.putBoolean("push_launched_app", fromLaunch);
        args.putInt("push_notification_id", notificationID);
        args.putString("lisnr_content_type", lisnrContentType);
        args.putString("lisnr_content_url", lisnrContentUrl);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        try{
            // Pull news item from its id
            newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsId, true);
        } catch (Exception e){
            // On a thrown lookup, NewsDetailFragment is the fallback; newsItem stays null, so the
            // branch below adds nothing further.
            trans.add(AppResources.IdRes.content_frame, Fragment.instantiate(this, NewsDetailFragment.class.getName(), args));

        }


        // Decide which fragment to display based on LISNR news id
        if (newsItem != null){
            long sourceId = newsItem.sourceId;
            AppSettings.getInstance();
            // An item from the configured LISNR source gets the LISNR layout with video, image or
            // web content; every other source gets NewsDetailFragment.
            if (sourceId == AppSettings.getLisnrNewsId()) {
                trans.add(AppResources.IdRes.content_frame, Fragment.instantiate(this, LisnrNewsDetailFragment.class.getName(), args));
            } else {
                trans.add(AppResources.IdRes.content_frame, Fragment.instantiate(this, NewsDetailFragment.class.getName(), args));
            }
        }


        // Commits whatever was added on first creation; a recreated activity keeps its restored
        // fragment. If the lookup returns null without throwing, the frame stays empty.
        if (savedInstanceState == null) {
            trans.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {
            case android.R.id.home:
                // With the flag on, Up starts SplashAppActivity with an empty Intent instead of
                // finishing this screen.
                if(AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_PUSH_BACK_BUTTON_SPLASH )){
                    startActivity(SplashAppActivity.createIntent(this, new Intent()));
                } else {
                    finish();
                }
                handled = true;
                break;
            default:
                break;
        }

        // Only items not handled by the switch reach the base implementation.
        if(!handled) {
            // Default implementation
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // For example, createIntent with fromLaunch false, or an intent without the extra, makes
        // back start SplashAppActivity; only true uses the normal back behaviour.
        if(!fromLaunch) {
            startActivity(SplashAppActivity.createIntent(this, new Intent()));
        } else {
            super.onBackPressed();
        }
    }

}
