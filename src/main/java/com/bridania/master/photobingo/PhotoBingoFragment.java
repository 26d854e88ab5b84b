/*
 * Shows a nine-cell photo bingo board, lets the user photograph each cell's prompt, and then
 * combines the photos into one image to share. onViewCreated either builds a new board from
 * BingoCards or restores one from preferences: texts live under BINGO_02–BINGO_10, photo paths
 * under BINGO_11–BINGO_19, and BINGO_01 marks that a board exists. Tapping a cell opens a dialog
 * and then CameraActivity with request code index+1. onActivityResult stores the returned path,
 * and loadPhoto decodes it into cardBitmaps. The complete button checks storage permission, then
 * an AsyncTask draws the bitmaps onto a placeholder, saves the result to cache and offers to share
 * it or reset the board.
 */
package com.bridania.master.photobingo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.BaseViewHelper;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.PreferenceStore;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * cardButtons, cardTexts and cardBitmaps are parallel arrays indexed 0–8 in row-major order. The
 * same index also selects the rect tables, the preference keys (index+2 for text, index+11 for
 * path) and the camera request code (index+1).
 */
public class PhotoBingoFragment extends BaseFragment implements View.OnClickListener {

    public static PhotoBingoFragment newInstance() {
        return new PhotoBingoFragment();
    }
    /**
     * The mode is read back in onViewCreated: 0 picks the default card set and any other value
     * picks the alternate set. newInstance sets no arguments, so it relies on the default of 0
     * given to getValueOrDefault.
     */
    public static PhotoBingoFragment newInstanceWithMode(int startMode) {
        PhotoBingoFragment photoBingoFragment = new PhotoBingoFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("Bingo_Card_Mode", startMode);
        photoBingoFragment.setArguments(arguments);

        return photoBingoFragment;
    }

    private static final String LOG_TAG = PhotoBingoFragment.class.getSimpleName();

    /**
     * Cell bounds on the 480 px output image, in cardButtons order. Each cell is 145 px square
     * (163-18), with an 18 px outer margin and 4 px gaps (167-163).
     */
    public static final Rect[] SMALL_CARD_RECTS = {
            new Rect(18, 18, 163, 163), // top-left
            new Rect(167, 18, 312, 163), // top-middle
            new Rect(316, 18, 461, 163), // top-right
            new Rect(18, 167, 163, 312), // middle-left
            new Rect(167, 167, 312, 312), // middle
            new Rect(316, 167, 461, 312), // middle-right
            new Rect(18, 316, 163, 461), // bottom-left
            new Rect(167, 316, 312, 461), // bottom-middle
            new Rect(316, 316, 461, 461), // bottom-right
    };

    /**
     * Cell bounds on the 960 px output image. Each cell is 294 px square (318-24, 319-25), with 15
     * px gaps (333-318) and margins of 24 px left and 25 px top.
     */
    public static final Rect[] LARGE_CARD_RECTS = {
            new Rect(24, 25, 318, 319), // top-left
            new Rect(333, 25, 627, 319), // top-middle
            new Rect(642, 25, 936, 319), // top-right
            new Rect(24, 333, 318, 627), // middle-left
            new Rect(333, 333, 627, 627), // middle
            new Rect(642, 333, 936, 627), // middle-right
            new Rect(24, 642, 318, 936), // bottom-left
            new Rect(333, 642, 627, 936), // bottom-middle
            new Rect(642, 642, 936, 936), // bottom-right
    };

    /**
     * Implemented by the host and fetched in onAttach. onRulesRequested fires from the rules text;
     * onBoardReset fires after the user chooses to start over from the saved dialog.
     */
    public interface BingoListener {
        void onRulesRequested();
        void onBoardReset();
    }

    protected BingoListener listener;

    protected Button[] cardButtons;
    protected String[] cardTexts;

    /**
     * Captured from the first button before any photo replaces it, and reused to clear every cell
     * when a new board is generated.
     */
    protected Drawable defaultBackground;
    /**
     * Filled by loadPhoto (possibly from a worker thread), read by the save task's background
     * thread, and recycled in onDestroy.
     */
    protected Bitmap[] cardBitmaps;
    protected int cardMode;
    /**
     * The one dialog currently shown; showDialog and dismissDialog keep this field in step with
     * what is on screen.
     */
    protected Dialog dialog;

    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread. The complete
     * button ignores taps while it is true, so only one save runs at a time.
     */
    protected boolean saving;

    /* Activity Lifecycle */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before any click or save callback, because onClick and the reset button call
        // listener directly.
        listener = getCallback(BingoListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the fragment take part in the options menu. onOptionsItemSelected returns true for
        // every item, so no item is passed on to other handlers.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.photo_bingo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mode must be known before the branch below chooses between the default and alternate
        // card sources.
        cardMode = BundleUtils.getValueOrDefault("Bingo_Card_Mode", Integer.valueOf(0), getArguments()).intValue();

        //noinspection ConstantConditions
        cardButtons = new Button[] {
                (Button) view.findViewById(AppResources.IdRes.btn_pos1),
                (Button) view.findViewById(AppResources.IdRes.btn_pos2),
                (Button) view.findViewById(AppResources.IdRes.btn_pos3),
                (Button) view.findViewById(AppResources.IdRes.btn_pos4),

                (Button) view.findViewById(AppResources.IdRes.btn_pos5),
                (Button) view.findViewById(AppResources.IdRes.btn_pos6),
                (Button) view.findViewById(AppResources.IdRes.btn_pos7),
                (Button) view.findViewById(AppResources.IdRes.btn_pos8),

                (Button) view.findViewById(AppResources.IdRes.btn_pos9)
        };

        // The first button's background stands for all nine, because new boards apply it to every
        // cell.
        defaultBackground = cardButtons[0].getBackground();

        cardBitmaps = new Bitmap[cardButtons.length];

        // Completion clicks go through the base helper to onClick, where the save branch tests
        // complete_btn.
        setClickListeners(new int[]{
                AppResources.IdRes.complete_btn
        });

        // If the rules-text id field does not exist at runtime, the NoSuchFieldError is swallowed
        // and the view is left without a listener.
        try {
            BaseViewHelper.setClickListeners(this, new View[]{view.findViewById(AppResources.IdRes.photo_bingo_official_rules_text)});
        } catch(NoSuchFieldError err) {}

        try
        {
            // The notice is rendered as HTML with clickable links only when the view exists and is
            // visible. Any exception here leaves it as inflated.
            View noticetxtObj = getView().findViewById(AppResources.IdRes.photo_bingo_board_notice_txt);
            if( noticetxtObj != null && noticetxtObj.getVisibility() == View.VISIBLE )
            {
                TextView noticeTxt = (TextView)noticetxtObj;
                noticeTxt.setMovementMethod(LinkMovementMethod.getInstance());
                String noticeContent = getString(AppResources.StringRes.photo_bingo_board_notice);
                noticeTxt.setText(Html.fromHtml(noticeContent));
            }
        }
        catch( Exception e )
        {
        }

        setClickListeners(new int[]{AppResources.IdRes.photobingo_btn_complete});

        // With no BINGO_01 flag there is no stored board (first run, or after a reset), so a new
        // one is generated; otherwise the stored one is restored.
        if(!AppSettings.getPreferences().contains("BINGO_01")) {

            // a configured centre card, if any, goes into the middle slot
            boolean useCustom = false;
            // useCustom becomes true only when the configured centre card is not the literal text
            // "null". An exception while reading it leaves useCustom false.
            try {
                if (cardMode == 0) {
                    String cardString = BingoCards.getDefaultCard();
                    useCustom = !cardString.contentEquals("null");
                } else {
                    String cardString = BingoCards.getAlternateCard();
                    useCustom = !cardString.contentEquals("null");
                }
            } catch (Exception e) {}
            cardTexts = new String[cardButtons.length];
            List<String> list = new ArrayList<String>();
            try {
                if (cardMode == 0) {
                    list = new ArrayList<String>(BingoCards.getDefaultCards(Boolean.valueOf(useCustom)));
                } else {
                    list = new ArrayList<String>(BingoCards.getAlternateCards(Boolean.valueOf(useCustom)));
                }
                // Inserting at index 4 puts the centre card in the middle button (pos5) and shifts
                // later items up. For example, [a,b,c,d,e,f,g,h] becomes [a,b,c,d,X,e,f,g,h].
                if (useCustom) list.add(4, cardMode == 0 ? BingoCards.getDefaultCard() : BingoCards.getAlternateCard());
                for (int i = 0; i < cardButtons.length; i++) {
                    cardTexts[i] = list.get(i);
                    cardButtons[i].setText(list.get(i));
                    // Clears any photo left on the button from a previous board.
                    cardButtons[i].setBackgroundDrawable(defaultBackground != null ? defaultBackground : null);
                }

                // Each cell's text is stored together with a cleared photo path, so the board
                // cannot restore old photos against new prompts.
                PreferenceStore prefs = AppSettings.getPreferences();
                prefs.putString("BINGO_02", list.get(0));
                prefs.putString("BINGO_11", null);

                prefs.putString("BINGO_03", list.get(1));
                prefs.putString("BINGO_12", null);

                prefs.putString("BINGO_04", list.get(2));
                prefs.putString("BINGO_13", null);

                prefs.putString("BINGO_05", list.get(3));
                prefs.putString("BINGO_14", null);

                prefs.putString("BINGO_06", list.get(4));
                prefs.putString("BINGO_15", null);

                prefs.putString("BINGO_07", list.get(5));
                prefs.putString("BINGO_16", null);

                prefs.putString("BINGO_08", list.get(6));
                prefs.putString("BINGO_17", null);

                prefs.putString("BINGO_09", list.get(7));
                prefs.putString("BINGO_18", null);

                prefs.putString("BINGO_10", list.get(8));
                prefs.putString("BINGO_19", null);

                // The flag is written last, after all nine texts. If a NullPointerException stops
                // the writes early, the flag stays unset and the next onViewCreated generates the
                // board again.
                prefs.putBoolean("BINGO_01", true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            // Rebuilds texts and photos from the stored keys instead of drawing new cards.
            restoreCards();
        }
    }

    /* View Events */

    @Override
    public void onResume() {
        super.onResume();

        // Card buttons get their click listener here rather than in onViewCreated, so taps are
        // only handled while the fragment is resumed.
        for(Button cardButton : cardButtons) {
            cardButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // The bitmaps are decoded by this fragment, so they are recycled here. The isRecycled
        // check avoids recycling one twice.
        for(Bitmap cardBitmap : cardBitmaps) {
            if(cardBitmap != null && !cardBitmap.isRecycled()) {
                cardBitmap.recycle();
            }
        }

        // Asks the VM to collect the freed bitmap objects; this is only a hint.
        System.gc();

        super.onDestroy();
    }

    /* Option Menu */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /* OnClick Handler */

    @Override
    public void onClick(View v) {
        // The view id separates the rules text from everything else; card buttons are then told
        // apart by their string tags, not their ids.
        final int id = v.getId();

        if(id == AppResources.IdRes.photo_bingo_official_rules_text) {
            listener.onRulesRequested();
        } else {
            // The camera intent is prepared up front but only started from the dialog's yes
            // button. The start_for_result and AutoSave extras are read by CameraActivity.
            final Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("start_for_result", true);
            intent.putExtra("AutoSave", true);

            String tag;
            int index = -1;
            int requestCode = -1;

            PreferenceStore prefs = AppSettings.getPreferences();
            String path = null;
            tag = (String) v.getTag();
            // Each tag maps to a path key, a request code and an array index. For example, "pos3"
            // reads BINGO_13, uses request code 3 and index 2, and onActivityResult maps code 3
            // back to BINGO_13 and index 2.
            if ("pos1".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_11", null);
                requestCode = 1;
                index = 0;
            } else if ("pos2".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_12", null);
                requestCode = 2;
                index = 1;
            } else if ("pos3".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_13", null);
                requestCode = 3;
                index = 2;
            } else if ("pos4".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_14", null);
                requestCode = 4;
                index = 3;
            } else if ("pos5".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_15", null);
                requestCode = 5;
                index = 4;
            } else if ("pos6".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_16", null);
                requestCode = 6;
                index = 5;
            } else if ("pos7".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_17", null);
                requestCode = 7;
                index = 6;
            } else if ("pos8".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_18", null);
                requestCode = 8;
                index = 7;
            } else if ("pos9".equalsIgnoreCase(tag)) {
                path = prefs.getString("BINGO_19", null);
                requestCode = 9;
                index = 8;
            }

            // Both values stay -1 for any view whose tag is not pos1–pos9, including the complete
            // button, so no photo dialog opens for those.
            if (index != -1 && requestCode != -1) {
                View retakeDialog = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.photo_bingo_take_photo_dialog, null);
                ((TextView) retakeDialog.findViewById(AppResources.IdRes.photo_bingo_prompt)).setText(cardTexts[index]);
                retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_btn_no).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                // An effectively final copy, so the anonymous listener can capture the request
                // code.
                final int fCode = requestCode;
                retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_btn_yes).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissDialog();
                        startActivityForResult(intent, fCode);
                    }
                });

                // A stored path means a photo was already taken. The dialog then offers Retake and
                // Keep and previews the button's current background; otherwise it offers Take and
                // Cancel with the preview hidden.
                if (path != null) {
                    ((Button) retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_btn_yes)).setText(AppResources.StringRes.photo_bingo_retake_btn_retake);
                    retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_photo_holder).setVisibility(View.VISIBLE);
                    ((Button) retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_btn_no)).setText(AppResources.StringRes.photo_bingo_retake_btn_keep);

                    retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_photo).setBackgroundDrawable(cardButtons[index].getBackground());
                } else {
                    ((Button) retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_btn_yes)).setText(AppResources.StringRes.photo_bingo_retake_btn_take);
                    ((Button) retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_btn_no)).setText(AppResources.StringRes.photo_bingo_retake_btn_cancel);
                    ((TextView) retakeDialog.findViewById(AppResources.IdRes.photo_bingo_prompt)).setText(cardButtons[index].getText());
                    retakeDialog.findViewById(AppResources.IdRes.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
                }

                showDialog(retakeDialog);
            }

            // Saving needs storage permission. Without it, the request goes to the system and the
            // save resumes in onRequestPermissionsResult under code 134.
            if (id == AppResources.IdRes.complete_btn) {
                if(!saving) {
                    if(PermissionUtils.hasStoragePermission(getActivity())) {
                        startSaveTask();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 134);
                    }
                }
            }
        }
    }

    /* Save Logic */

    protected final void dismissDialog() {
        // Clears the field after dismissing, so a second call does nothing and showDialog always
        // starts from a clean state.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected final void showDialog(View dialgoView) {
        // Dismisses any open dialog first, so at most one is shown at a time.
        dismissDialog();

        dialog = new Dialog(getActivity(), AppResources.StyleRes.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialgoView);
        // Not cancelable, so the dialog closes only through one of its own buttons calling
        // dismissDialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Composes the card off the main thread. AppUtils.executeTask runs the AsyncTask, and the UI
     * work happens in onPreExecute and onPostExecute.
     */
    private void startSaveTask() {
        AppUtils.executeTask(new AsyncTask<Object, Object, Uri>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                saving = true;
                // Rebuilds the options menu so it reflects the saving flag.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            protected Uri doInBackground(Object... params) {
                // Runs on a background thread, reading cardBitmaps while the UI thread may still
                // be changing them.
                return buildCardImage();
            }

            @Override
            protected void onPostExecute(final Uri imageUri) {
                super.onPostExecute(imageUri);

                // A null Uri means buildCardImage failed (out of memory or another exception).
                // That case shows a generic error dialog instead of the share choices.
                if (imageUri != null) {
                    final View saveDialog = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.photo_bingo_card_saved_dialog, null);
                    ((TextView) saveDialog.findViewById(AppResources.IdRes.photo_bingo_saved_msg)).setText(getString(AppResources.StringRes.photo_bingo_saved_share_msg, getString(AppResources.StringRes.SP_INSTAGRAM_NAME)));
                    saveDialog.findViewById(AppResources.IdRes.photo_bingo_saved_btn_no).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    });
                    saveDialog.findViewById(AppResources.IdRes.photo_bingo_saved_btn_yes).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissDialog();
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Removing BINGO_01 makes the next onViewCreated generate a
                                    // fresh board and clear the stored photo paths. The host is
                                    // told through onBoardReset.
                                    AppSettings.getPreferences().remove("BINGO_01");
                                    listener.onBoardReset();
                                }
                            });
                        }
                    });

                    // Share buttons are optional per build; if a resource id field is absent, its
                    // NoSuchFieldError is swallowed and that button is skipped.
                    try {
                        saveDialog.findViewById(AppResources.IdRes.photo_bingo_saved_btn_share).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dismissDialog();
                                shareToTwitter(imageUri);
                            }
                        });
                    } catch (NoSuchFieldError ex) {
                    }

                    try {
                        Button instagramBtn = ((Button) saveDialog.findViewById(AppResources.IdRes.photo_bingo_saved_btn_instagram));
                        instagramBtn.setText(getString(AppResources.StringRes.photo_bingo_saved_share_btn, getString(AppResources.StringRes.SP_INSTAGRAM_NAME)));
                        instagramBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dismissDialog();
                                shareToInstagram(imageUri);
                            }
                        });
                    } catch (NoSuchFieldError err) {
                    }

                    showDialog(saveDialog);
                } else {
                    // Requests a collection before showing the error, since the usual cause is
                    // running out of memory.
                    System.gc();

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Save Error")
                            .setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
                            .setNeutralButton("OK", null)
                            .create()
                            .show();
                }

                // Cleared on both success and failure, so the complete button works again.
                saving = false;
                getActivity().supportInvalidateOptionsMenu();
            }

            // Returns the cache Uri of the composed image, or null on any failure; onPostExecute
            // depends on that null.
            private Uri buildCardImage() {
                Bitmap screen = null;
                Uri out = null;

                try {
                    final int smallSizeLimit = 480;
                    final int bigSizeLimit =  960;
                    // The output is 480 px square on small screens and 960 px otherwise. The rect
                    // table below is chosen by comparing size to 480.
                    final int size = AppUtils.isSmallScreen()? smallSizeLimit : bigSizeLimit;

                    screen = Bitmap.createBitmap(size, size, AppUtils.getBitmapConfig());
                    Canvas canvas = new Canvas(screen);

                    AssetManager assetManager = getResources().getAssets();

                    // The placeholder asset matches the output size and is scaled to fill the
                    // whole canvas, so cells without a photo show it through.
                    Bitmap placeholder = AppUtils.decodeBitmap(assetManager.open(AppUtils.isSmallScreen()? "photo_card_placeholders_half.jpg" : "photo_card_placeholders.jpg"));

                    canvas.drawBitmap(placeholder, null, new Rect(0, 0, size, size), null);

                    for (int i = 0; i < cardBitmaps.length; i++) {
                        Bitmap cardBitmap = cardBitmaps[i];
                        if (cardBitmap != null && !cardBitmap.isRecycled()) {
                            // Each photo is scaled into its cell. On a small screen, index 4 (the
                            // centre) is drawn into SMALL_CARD_RECTS[4], which is 167,167 to
                            // 312,312.
                            Rect rect = (size == smallSizeLimit)? SMALL_CARD_RECTS[i] : LARGE_CARD_RECTS[i];
                            canvas.drawBitmap(cardBitmap, null, rect, null);
                        }
                    }

                    Analytics.trackEvent(getActivity(), getString(AppResources.StringRes.analytics_category_bingo),
                            getString(AppResources.StringRes.analytics_action_save));

                    // The image is saved to the app cache first; the Uri parsed from the returned
                    // path is what the share intents attach.
                    out = Uri.parse(AppUtils.saveBitmapToCache(getActivity(), screen));

                    // The composed bitmap is only needed for writing the file, so it is freed
                    // right after.
                    screen.recycle();
                } catch (OutOfMemoryError e) {
                    out = null;

                    Log.e("PhotoBingoActivity", "Error in Bingo!", e);
                } catch (Exception e) {
                    out = null;

                    Log.e("PhotoBingoActivity", "Error in Bingo!", e);
                }

                return out;
            }

        }, new Object[0]);
    }

    /* Share Helpers */

    protected final void shareToTwitter(Uri attach) {
        // Logs the share event and closes any dialog. When the feature flag is off, it opens a
        // generic image chooser; when it is on, it targets one app package, or opens that app's
        // store page if it is not installed.
        Context context = getActivity();

        Analytics.trackEventWithLabel(context, getString(AppResources.StringRes.analytics_category_bingo),
                getString(AppResources.StringRes.analytics_action_share), getString(AppResources.StringRes.analytics_label_social));
        dismissDialog();

        if (!AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_PHOTOBINGO_TWITTER_SHARE_ONLY)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringRes.photo_bingo_share_msg));
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, attach);

            startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringRes.photo_bingo_share_card)));
        } else {
            String TWITTER_PACKAGE = "com.twitter.android";

            if (isPackageInstalled(TWITTER_PACKAGE)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringRes.photo_bingo_share_msg));
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, attach);
                shareIntent.setPackage(TWITTER_PACKAGE);

                startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringRes.photo_bingo_share_card)));
            } else {
                try {
                    // The market: scheme needs a store app; without one, ActivityNotFoundException
                    // falls back to the web store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TWITTER_PACKAGE)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + TWITTER_PACKAGE)));
                }
            }
        }
    }

    /**
     * Targets a single app package. When it is installed, the share is logged and the chooser is
     * limited to that package; otherwise its store page opens with the same web fallback as above.
     */
    protected final void shareToInstagram(Uri attach) {
        String INSTAGRAM_PACKAGE = "com.instagram.android";

        boolean isInstagramInstalled = isPackageInstalled(INSTAGRAM_PACKAGE);

        if (isInstagramInstalled) {
            Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_bingo),
                    getString(AppResources.StringRes.analytics_action_share), getString(AppResources.StringRes.analytics_label_instagram));
            dismissDialog();
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringRes.photo_bingo_share_msg));
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, attach);
            shareIntent.setPackage(INSTAGRAM_PACKAGE);

            startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringRes.photo_bingo_share_card)));
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + INSTAGRAM_PACKAGE)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + INSTAGRAM_PACKAGE)));
            }
        }
    }

    /**
     * Asks the package manager for the package and treats NameNotFoundException as not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* Photo Loader */

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Cancelled captures and results with no data Uri are ignored, leaving the stored path and
        // the button unchanged.
        if (data == null || data.getData() == null) {
            return;
        } else if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // The path is saved and the photo decoded on a new thread, keeping bitmap decoding off the
        // main thread. loadPhoto posts the button update back to the UI thread.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                String path = data.getData().getPath();

                PreferenceStore prefs = AppSettings.getPreferences();
                if (requestCode == 1) {
                    // The path is written before loading, so restoreCards can reload the photo
                    // later even if decoding here fails.
                    prefs.putString("BINGO_11", path);
                    loadPhoto(path, 0);
                } else if (requestCode == 2) {
                    prefs.putString("BINGO_12", path);
                    loadPhoto(path, 1);
                } else if (requestCode == 3) {
                    prefs.putString("BINGO_13", path);
                    loadPhoto(path, 2);
                } else if (requestCode == 4) {
                    prefs.putString("BINGO_14", path);
                    loadPhoto(path, 3);
                } else if (requestCode == 5) {
                    prefs.putString("BINGO_15", path);
                    loadPhoto(path, 4);
                } else if (requestCode == 6) {
                    prefs.putString("BINGO_16", path);
                    loadPhoto(path, 5);
                } else if (requestCode == 7) {
                    prefs.putString("BINGO_17", path);
                    loadPhoto(path, 6);
                } else if (requestCode == 8) {
                    prefs.putString("BINGO_18", path);
                    loadPhoto(path, 7);
                } else if (requestCode == 9) {
                    prefs.putString("BINGO_19", path);
                    loadPhoto(path, 8);
                }
            }
        };

        new Thread(task).start();
    }

    /**
     * Does nothing when the file does not exist. Otherwise it decodes into cardBitmaps[index] and
     * posts a UI update that swaps the button's text for the photo. It is called from a worker
     * thread by onActivityResult and on the main thread by restoreCards.
     */
    protected final void loadPhoto(String decodePath, final int index) {
        if (new File(decodePath).exists()) {
            try {
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_bingo),
                        getString(AppResources.StringRes.analytics_action_picture), cardTexts[index]);

                try {
                    // An out-of-memory error while decoding is caught here, so the UI update below
                    // still runs with whatever is in the slot.
                    cardBitmaps[index] = BitmapFactory.decodeFile(decodePath, AppUtils.getDecodeOptions());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button button = cardButtons[index];
                        button.setText("");
                        button.setBackgroundDrawable(new BitmapDrawable(cardBitmaps[index]));
                        // Removes compound drawables so only the photo background shows on the
                        // button.
                        button.setCompoundDrawables(null, null, null, null);
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "Adding photo to photo hunt failed", e);
            }
        }
    }

    private void restoreCards() {
        String[] buffer;
        PreferenceStore prefs = AppSettings.getPreferences();
        // Both arrays use an empty default, so a missing key still gives nine entries in button
        // order.
        cardTexts = new String[]{prefs.getString("BINGO_02", ""), prefs.getString("BINGO_03", ""), prefs.getString("BINGO_04", ""), prefs.getString("BINGO_05", ""),
                prefs.getString("BINGO_06", ""), prefs.getString("BINGO_07", ""), prefs.getString("BINGO_08", ""), prefs.getString("BINGO_09", ""),
                prefs.getString("BINGO_10", "")};

        buffer = new String[]{prefs.getString("BINGO_11", ""), prefs.getString("BINGO_12", ""), prefs.getString("BINGO_13", ""), prefs.getString("BINGO_14", ""),
                prefs.getString("BINGO_15", ""), prefs.getString("BINGO_16", ""), prefs.getString("BINGO_17", ""), prefs.getString("BINGO_18", ""),
                prefs.getString("BINGO_19", "")};

        for (int i = 0; i < cardButtons.length; i++) {
            cardButtons[i].setText(cardTexts[i]);
            // A slot with no usable file is skipped inside loadPhoto, so the button keeps only its
            // text.
            loadPhoto(buffer[i], i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 134: {
                // Code 134 matches the storage request made from onClick. An empty result array
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSaveTask();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default: {
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
            }
        }
    }

}
