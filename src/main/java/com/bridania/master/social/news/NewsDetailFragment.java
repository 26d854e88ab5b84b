/*
 * Shows one news item, or a push message when the item cannot be loaded, as styled HTML in a
 * WebView. onViewCreated reads the launch arguments into fields, fetches the item from the model
 * manager and passes its date, title and body to loadContent. Any exception on that path switches
 * to the push fallback. loadContent assembles the page from a stylesheet, a date and time line, an
 * optional title and the body, runs link detection and loads the result. The showTitle field must
 * be read from the arguments before loadContent runs, because loadContent reads it directly.
 */
package com.bridania.master.social.news;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

public class NewsDetailFragment extends BaseFragment {

    public static final String TAG = NewsDetailFragment.class.getSimpleName();

    int contentWidth;
    private LinearLayout parentLayout;
    private WebView webView;
    private NewsItem newsItem;
    private long newsId;
    private int pushNotificationId;
    private Long pushDate;
    private String pushMessage;
    /**
     * Both defaults are replaced in onViewCreated, and a missing Bundle key reads as false, so
     * launchedByPush ends up false unless the caller sets it.
     */
    private boolean launchedByPush = true;
    private boolean fromNotification = false;
    private boolean showTitle = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.news_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(AppResources.IdRes.news_detail_webview);
        parentLayout = (LinearLayout) view.findViewById(AppResources.IdRes.news_parent_layout);

        // Get width of layout
        contentWidth = parentLayout.getWidth();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);

        // Missing keys fall back to Bundle defaults: 0 for longs and ints, false for booleans and
        // null for the message string.
        newsId = getArguments().getLong("OpenNewsItemById");
        fromNotification = getArguments().getBoolean("from_notification");
        pushNotificationId = getArguments().getInt("push_notification_id");
        launchedByPush = getArguments().getBoolean("push_launched_app");
        pushDate = getArguments().getLong("push_date");
        showTitle = getArguments().getBoolean("showTitle");
        pushMessage = getArguments().getString("push_message");

        try {
            // Any failure here is caught below and handled as a possible push launch, including a
            // null item that is dereferenced on the next line.
            newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsId, true);

            // Only items whose account matches the app's configured account get their plain-text
            // URLs turned into links inside loadContent.
            boolean mobilize = newsItem.accountId == AppSettings.getInstance().getAccountId();

            loadContent(newsItem.date, newsItem.title, newsItem.content, mobilize);

            // Proximity analytics are recorded only for launches from a notification, labelled
            // with the item title.
            if (fromNotification) {
                Analytics.trackEventWithLabel(
                        getActivity().getApplicationContext(),
                        getString(AppResources.StringRes.analytics_category_proximity),
                        getString(AppResources.StringRes.analytics_action_proximity),
                        newsItem.title);
            }
        } catch (Exception e) {
            // Without a push date and message there is nothing to show, so the error is logged and
            // the hosting activity is closed.
            if (pushDate == null || pushDate == -1 || pushMessage == null) {
                Log.e(TAG, "Null News model returned from id " + newsId, e);
                getActivity().finish();
            } else {
                Analytics.trackEventWithLabel(
                        getActivity().getApplicationContext(),
                        getString(AppResources.StringRes.analytics_category_push_notifications),
                        getString(AppResources.StringRes.analytics_action_received_push),
                        pushMessage);

                // A push always renders with the fixed title "Push" and with link detection,
                // whatever account it belongs to.
                loadContent(pushDate, "Push", pushMessage, true);

                // The notification that opened this screen is removed from the tray by its id once
                // its message is displayed.
                int id = pushNotificationId;
                NotificationManager notificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(id);
            }
        }


    }


    /**
     * The parameters shadow the fields of the same names, and the method uses only what it is
     * passed, so the same code renders both news items and push messages.
     */
    private void loadContent(long pushDate, String pushTitle, String pushMessage, boolean shouldMobilize) {
        StringBuilder html = new StringBuilder();

        html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        html.append("<style>\n" +
                "body {\n" +
                "margin: 0 20px;\n" +
                "background: url(blank) repeat-y;\n" +
                "}\n" +
                "\n" +
                ".news_title {\n" +
                "color: #333;\n" +
                "font-family: serif, times,  georgia;\n" +
                "font-weight: bold;\n" +
                "font-size:1.7em;\n" +
                "width:10em;\n" +
                "padding:.3em 0;\n" +
                "border-top: 1px solid #d3d3d3;\n" +
                "line-height: 1.2em;\n" +
                "}\n" +
                ".newstitle_cont {\n" +
                "margin:.8em 0 .3em 0;\n" +
                "overflow:visible;\n" +
                "position:relative;\n" +
                "}\n" +
                ".date {\n" +
                "color:#333;\n" +
                "font-size:.6em;\n" +
                "text-transform:uppercase;\n" +
                "font-family:arial,helvetica;\n" +
                "margin:0;\n" +
                "padding: 8px 0 10px 0;\n" +
                "z-index:100;\n" +
                "display: inline-block;\n" +
                "}\n" +
                ".time {\n" +
                "color:#333;\n" +
                "font-size:.6em;\n" +
                "text-transform:uppercase;\n" +
                "font-family:arial,helvetica;\n" +
                "margin:0;\n" +
                "padding: 8px 0 10px 0;\n" +
                "z-index:100;\n" +
                "display: inline-block;\n" +
                "float: right;\n" +
                "}\n" +
                ".category {\n" +
                "color:#333;\n" +
                "font-size:.9em;\n" +
                "font-family:arial,helvetica;\n" +
                "margin:0;\n" +
                "padding: 0 0 5px 0;\n" +
                "z-index:100;\n" +
                "font-style: italic;\n" +
                "font-weight: bold;\n" +
                "display: inline-block;\n" +
                "}\n" +
                ".news_content {\n" +
                "color: #888;\n" +
                "font-size:1.2em;\n" +
                "margin: .5em 0;\n" +
                "padding:0 0 .7em;\n" +
                "}\n" +
                "</style>\n" +
                "\n");
        html.append("<div class='newstitle_cont'>\n" +
                "<span class='postmeta'>");
        // The date and the time come from the same millisecond value and share one span, separated
        // by a space.
        html.append(AppUtils.formatDate(pushDate));
        html.append(" ");
        html.append(AppUtils.formatTime(pushDate));
        html.append("</span>\n");
        html.append("<div class='news_title'>");

        // The title is HTML-escaped so characters such as "<" show literally. When showTitle is
        // false the title div stays empty.
        String titleHtml = pushTitle == null ? null : TextUtils.htmlEncode(pushTitle);
        if (showTitle) {
            html.append(titleHtml);
        }

        html.append("</div>\n" +
                "</div>\n" +
                "<div class='news_content'>");

        // Check if we need to apply Linkify
        String content = pushMessage;
        // Html.toHtml turns the URL spans added by Linkify into anchor tags and escapes the
        // remaining text, so the content is already HTML before formatHtml processes it.
        if (shouldMobilize) {

            Spannable newstext = new SpannableString(content);
            Linkify.addLinks(newstext, Linkify.WEB_URLS);

            content = Html.toHtml(newstext);

        }

        html.append(AppUtils.formatHtml(content));

        html.append("</div>");

        Spannable newstext = new SpannableString(html.toString());
        Linkify.MatchFilter filter = new Linkify.MatchFilter() {
            @Override
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                if (start >= 9) {
                    String pre = s.subSequence(start - 9, start - 1).toString();
                    return !pre.equalsIgnoreCase("<a href=");
                }
                else {
                    return true;
                }    // too close to the start of the sequence to filter
            }
        };

        Linkify.addLinks(newstext, Patterns.WEB_URL, "http://...", filter, null);
        html = new StringBuilder(newstext.toString());

        Spannable newstext2 = new SpannableString(html.toString());
        Linkify.addLinks(newstext2, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        html = new StringBuilder(newstext2.toString());

        // Open webview with attached html
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }
}
