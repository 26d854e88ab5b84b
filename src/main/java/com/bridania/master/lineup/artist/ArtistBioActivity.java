/*
 * Shows one artist's biography in a web view, built as a single HTML page from the artist model.
 * The artist id comes from the launching intent. The activity closes itself when the id is missing
 * or the model cannot be loaded. The page is a style block, then the escaped artist name, then a
 * content div holding the escaped image URL and the raw bio markup.
 */
package com.bridania.master.lineup.artist;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;

public class ArtistBioActivity extends AnalyticActivity {
    private WebView bioWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.artist_bio_activity);

        // The -1 default marks a missing extra, since no real artist id is expected to be
        // negative.
        final long artistId = getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1L);
        if (artistId == -1L) {
            finish();
            return;
        }

        Artist artist = null;
        try {
            // Any failure here closes the screen before the web view is looked up, so bioWebView
            // stays null for onDestroy.
            artist = (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, artistId, true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        bioWebView = (WebView) findViewById(AppResources.IdRes.artist_bio_webview);

        String bio = artist.bio;
        // Inline white font tags become black so they match the #000 text colour the style block
        // sets for bio_content.
        bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");

        String baseCSS = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><style>\n.artist_name {\n\tcolor: #36a5d0;\n\tfont-family: Sensibility, arial, helvetica;\n\tfont-weight: bold;\n\tfont-size:1.5em;\n\tpadding:.3em 0 .2em 0;\n\tborder-bottom: #eee solid .1em;\n\tmargin:0 .25em .4em .25em;\n}\n\n.bio_content {\n\n\tcolor: #000;\n\tfont-family: arial, helvetica, sans-serif;\n\tfont-size:1.0em;\n\tline-height:1.4em;\n\tmargin:0 .4em 0 .4em;\n}\n\n.artistimage {\n\tpadding:0 .5em 0em 0;\n\twidth:9em;\n}\n</style>\n\n";

        // The name and image URL are HTML-escaped, while the bio is inserted unescaped so its own
        // markup renders.
        String artistNameContent = "<div class='artist_name'>" + TextUtils.htmlEncode(String.valueOf(artist.getName())) + "</div>\n\n";
        String descDiv = "<div class='bio_content'><img src='" + TextUtils.htmlEncode(String.valueOf(artist.imageUrl)) + "' align='left' class='artistimage'>";
        String completeBioClose = bio + "</div>";

        String resultHTML = baseCSS + artistNameContent + descDiv + completeBioClose;
        // With a null base URL, the page has no base to resolve relative links against.
        bioWebView.loadDataWithBaseURL(null, resultHTML, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        // The web view is not created when the activity finishes early
        if (bioWebView != null) {
            bioWebView.destroy();
        }
        super.onDestroy();
    }
}
