/*
 * Offers share channels for a ready-made text in a post dialog. newInstance stores the text in the
 * fragment arguments under "share_message", and onViewCreated reads it back (defaulting to an
 * empty string) and wires the email and SMS buttons. Taps on other views are passed to the
 * superclass, and sharePost hands the same text to ShareHelper.shareTweet.
 */
package com.bridania.master.trivia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.social.PostDialogFragment;
import com.bridania.master.social.ShareHelper;
import com.bridania.master.util.BundleUtils;

public class TriviaShareFragment extends PostDialogFragment{

    /**
     * Filled only in onViewCreated; before that, every share path would send null.
     */
    private String shareMessage;

    public static TriviaShareFragment newInstance(final String shareMessage){

        TriviaShareFragment fragment = new TriviaShareFragment();

        Bundle args = new Bundle();
        // Kept in the arguments bundle, so the text is still available when the fragment is
        // recreated.
        args.putString("share_message", shareMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.trivia_share_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setButtonClickListeners(IdRes.post_dialog_email_btn, IdRes.post_dialog_sms_btn);

        shareMessage = BundleUtils.getValueOrDefault("share_message", "", getArguments());

    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == IdRes.post_dialog_email_btn) {
            onClickShareEmail();
        } else if (vId == IdRes.post_dialog_sms_btn) {
            Intent sendIntent;
            // From KitKat on, the text goes out as a plain ACTION_SEND; older versions use the
            // legacy SMS view intent with an sms_body extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Send the text to the default SMS app when one is set
                String defaultPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());

                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // With no default SMS app, no package is set and any app that accepts the intent
                // can handle it.
                if (defaultPackage != null) {
                    sendIntent.setPackage(defaultPackage);
                }
            } else {
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", shareMessage);
                sendIntent.setType("vnd.android-dir/mms-sms");
            }
            startActivity(sendIntent);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Sends the text with ACTION_SEND and no target package, so any app matching the type can take
     * it.
     */
    private void onClickShareEmail(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        startActivity(sendIntent);
    }

    @Override
    protected final void sharePost(){
        ShareHelper.shareTweet(this, shareMessage);
    }

}
