/*
 * Runs the photo-edit flow: first a filter screen, then, once an image is saved, either a share
 * screen or an exit that hands the saved URI back to the caller. createIntent packs the launch
 * extras, onCreate turns them into a FilterFragment, and that fragment reports back through
 * onImageSaved or onCancel. imageUri is the state the methods share: finish returns it as the
 * result, the share intents attach it as their stream, and onSaveInstanceState keeps it across
 * recreation. At most one dialog is tracked in the dialog field, so each dialog is shown only
 * after dismissDialog has closed the last one.
 */
package com.bridania.master.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppFont;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassLoaderUtils;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.TintedDrawable;

public class FilterActivity extends BaseActivity implements
        FilterFragment.FilterListener,
        PhotoShareFragment.ShareListener {

    /**
     * Static, so every instance shares it. onCreate reloads it from settings and adds a "#" only
     * when none appears anywhere: "party" becomes "#party", but "a#b" stays as it is. contains is
     * called on the settings value directly, so that value must not be null.
     */
    private static String shareHashtag;
    /**
     * The one open dialog, or null; dismissDialog closes it and clears the field.
     */
    protected Dialog dialog;
    /**
     * When false, a saved image ends the screen at once instead of opening the share screen.
     */
    protected boolean showShare;
    /**
     * When true, finish closes back to the calling app without launching CameraActivity.
     */
    protected boolean openedFromOutside = false;
    /**
     * Set by onImageSaved. While it is null, finish sets no result.
     */
    protected Uri imageUri;

    /**
     * The target class is resolved by name from a string resource, so the launched class comes
     * from resources rather than being fixed here. ShowShare is always true from this factory, and
     * no ScreenWidth or RegulatorWidth extras are added, so onCreate takes the three-argument
     * factory path.
     */
    public static Intent createIntent(Context context, Uri imageUri, boolean autoSave, boolean openedFromOutside) {
        Intent intent = new Intent(context, ClassLoaderUtils.loadClassByName(context,
                context.getString(AppResources.StringRes.launch_filter_activity)));
        intent.putExtra("Data", imageUri);
        intent.putExtra("Source", "CroppedImage");
        intent.putExtra("AutoSave", autoSave);
        intent.putExtra("ShowShare", true);
        intent.putExtra("OpenedFromOutside", openedFromOutside);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersLocked(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle(AppResources.StringRes.camera_edit_photo);

        shareHashtag = AppSettings.getInstance().getHashtag();
        if (!shareHashtag.contains("#")) {
            shareHashtag = "#" + shareHashtag;
        }

        // On a fresh start the filter screen is built from the extras. On recreation the fragment
        // manager restores the existing fragment, so adding another would stack a second copy;
        // only the flags and the saved URI are rebuilt.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String source = (String) BundleUtils.getValue("Source", extras);
            Uri uri = (Uri) BundleUtils.getValue("Data", extras);
            boolean autoSave = BundleUtils.getValueOrDefault("AutoSave", false, extras);
            int width = BundleUtils.getValueOrDefault("ScreenWidth", -1, extras);
            int regulator = BundleUtils.getValueOrDefault("RegulatorWidth", -1, extras);
            showShare = BundleUtils.getValueOrDefault("ShowShare", true, extras);
            openedFromOutside = BundleUtils.getValueOrDefault("OpenedFromOutside", false, extras);

            FilterFragment fragment;
            // -1 marks an absent size extra. The short factory is used only when both are absent;
            // if just one is given, the other still reaches the fragment as -1.
            if (width == -1 && regulator == -1) {
                fragment = FilterFragment.newInstance(source, uri, autoSave);
            } else {
                fragment = FilterFragment.newInstance(source, uri, autoSave, width, regulator);
            }

            FragmentTransaction ftx = getSupportFragmentManager().beginTransaction();
            ftx.add(AppResources.IdRes.content_frame, fragment);
            ftx.commit();
        } else {
            Bundle extras = getIntent().getExtras();
            showShare = BundleUtils.getValueOrDefault("ShowShare", true, extras);
            openedFromOutside = BundleUtils.getValueOrDefault("OpenedFromOutside", false, extras);
            // Written by onSaveInstanceState. It is absent when no image had been saved yet, which
            // leaves imageUri null.
            String imageUriString = savedInstanceState.getString("ImageUri");
            if (imageUriString != null) {
                imageUri = Uri.parse(imageUriString);
            }
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Tint the action bar's up indicator white
        ImageView homeIcon = (ImageView) findViewById(Resources.getSystem().getIdentifier("up", "id", "android"));
        // The platform's "up" view is looked up by name at run time. When it is not found or has
        // no drawable, nothing is tinted.
        if (homeIcon != null) {
            Drawable drawable = homeIcon.getDrawable();
            if (drawable != null) {
                int color = getResources().getColor(AppResources.ColorRes.white);
                homeIcon.setImageDrawable(new TintedDrawable(new Drawable[]{drawable}, color, color,
                        PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result for request code 1 closes this screen, whatever its result code, so finish
        // passes on the saved URI if there is one.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public void setTitle(int titleId) {
        SpannableString s = new SpannableString(getString(titleId));
        s.setSpan(new CustomTypefaceSpan(this, AppFont.ROBOTO_BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setTitle(titleId);
    }

    @Override
    public void finish() {
        // Both the stream extra and the data URI carry the image, so callers can read either one.
        // Without a saved image no result is set here.
        if (imageUri != null) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setData(imageUri);
            setResult(Activity.RESULT_OK, intent);
        }
        // Launches from inside the app go back to the camera screen; launches from another app
        // simply close back to it.
        if (!openedFromOutside) {
            launchActivity(this, CameraActivity.class);
        }
        super.finish();
    }

    @Override
    public final void onCancel() {
        finish();
    }

    @Override
    public final void onImageSaved(Uri savedImageUri) {
        // Stored before branching, so both finish and the share screen see the saved image.
        imageUri = savedImageUri;

        if (showShare) {
            setTitle(AppResources.StringRes.camera_share_photo);

            PhotoShareFragment fragment = PhotoShareFragment.newInstance(imageUri);
            FragmentTransaction ftx = getSupportFragmentManager().beginTransaction();
            // replace rather than add removes the filter fragment from content_frame, so only the
            // share screen shows.
            ftx.replace(AppResources.IdRes.content_frame, fragment);
            ftx.commit();
        } else {
            finish();
        }
    }

    protected final void showEmailDialog() {
        // This local view named dialog shadows the field; this.dialog below refers to the field.
        View dialog = LayoutInflater.from(this).inflate(AppResources.LayoutIds.camera_fest_email_dialog, null);
        FestButton okBtn = (FestButton) dialog.findViewById(AppResources.IdRes.camera_fest_email_dialog_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppSettings.getInstance().getEmail()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(AppResources.StringRes.camera_fest_email_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(AppResources.StringRes.camera_fest_email_body));
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(emailIntent, "Email Photo!"));
            }
        });

        // Closes any dialog still open, such as the share dialog, so the field never loses track
        // of a showing dialog.
        dismissDialog();

        this.dialog = new Dialog(this, AppResources.StyleRes.Theme_Dialog_Backgroundless);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(dialog);
        // Unlike the share dialog, this one can be closed with the back key.
        this.dialog.setCancelable(true);
        this.dialog.show();
    }

    @Override
    public final void onShare() {
        View dialogView = LayoutInflater.from(this).inflate(AppResources.LayoutIds.camera_share_dialog, null);

        Button btnFestEmail = (Button) dialogView.findViewById(AppResources.IdRes.camera_share_btn_fest_email);
        // The fest email button is made visible and wired only when its title string is non-empty;
        // otherwise it keeps the visibility set in its layout.
        if (!TextUtils.isEmpty(getString(AppResources.StringRes.camera_fest_email_btn_title))) {
            btnFestEmail.setVisibility(View.VISIBLE);
            btnFestEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // dismissDialog has already run, so the dismiss inside showEmailDialog finds
                    // nothing to close.
                    showEmailDialog();
                }
            });
        }

        Button btnNo = (Button) dialogView.findViewById(AppResources.IdRes.camera_share_btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        Button btnEmail = (Button) dialogView.findViewById(AppResources.IdRes.camera_share_btn_email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                String recipients = "";
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(AppResources.StringRes.camera_share_email_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(emailIntent, getString(AppResources.StringRes.camera_share_email_title)));
            }
        });

        Button btnSocialize = (Button) dialogView.findViewById(AppResources.IdRes.camera_share_btn_socialize);
        btnSocialize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent share = new Intent(Intent.ACTION_SEND);
                // Generic share: the hashtag goes as text and the image as a JPEG stream, to
                // whatever app the user picks.
                share.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(share, getString(AppResources.StringRes.camera_share)));
            }
        });

        Button btnInstagram = (Button) dialogView.findViewById(AppResources.IdRes.camera_share_btn_instagram);
        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String instagramPackageName = "com.instagram.android";
                // If the package is installed, the share is pinned to it with setPackage.
                // Otherwise its store page opens, and the share dialog stays up because it is not
                // dismissed on this path.
                if (isAppInstalled(instagramPackageName)) {
                    dismissDialog();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.setPackage(instagramPackageName);

                    startActivity(Intent.createChooser(share, getString(AppResources.StringRes.camera_share)));
                } else {
                    try {
                        // The market scheme is tried first. When no app handles it,
                        // ActivityNotFoundException falls back to the web store page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + instagramPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + instagramPackageName)));
                    }
                }
            }
        });
        // Clears any earlier dialog before this one is stored in the field.
        dismissDialog();

        dialog = new Dialog(FilterActivity.this, AppResources.StyleRes.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Not cancelable, so back does nothing; only its buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    protected final void dismissDialog() {
        // Clearing the field turns repeat calls into no-ops.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Takes a package name. getPackageInfo throws NameNotFoundException when that package is not
     * installed, and this method maps that to false.
     */
    protected final boolean isAppInstalled(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved as a string and parsed back in onCreate. Without it, a recreated activity would
        // finish with no result even after a save.
        if (imageUri != null) {
            savedInstanceState.putString("ImageUri", imageUri.toString());
        }

        super.onSaveInstanceState(savedInstanceState);
    }
}
