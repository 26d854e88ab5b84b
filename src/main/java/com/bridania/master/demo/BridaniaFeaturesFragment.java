/*
 * Displays one feature image. When asked, it also turns a tap on that image into an email intent
 * with a fixed recipient and subject, sent to a Gmail activity if one is installed. newInstance
 * stores both settings in the fragment's arguments, and onCreate reads them back before
 * onCreateView uses them.
 */
package com.bridania.master.demo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.AppResources;

import java.util.List;

public class BridaniaFeaturesFragment extends Fragment {

    private ImageView imageView;

    /**
     * -1 marks that no image was given. onCreateView then returns the bare layout with no image
     * and no tap handler.
     */
    private int imageResId = -1;

    // flags
    private boolean showEmailButton = false;

    public static BridaniaFeaturesFragment newInstance(final int imageResId, final boolean showEmailButton) {
        final BridaniaFeaturesFragment fragment = new BridaniaFeaturesFragment();
        fragment.imageResId = imageResId;
        fragment.showEmailButton = showEmailButton;
        // The fields set above are lost when the system recreates the fragment through its
        // no-argument constructor. The arguments bundle is kept, which is why onCreate reloads
        // both values from it.
        final Bundle args = new Bundle();
        args.putInt("imageResId", imageResId);
        args.putBoolean("showEmailButton", showEmailButton);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults match the field initializers, so a missing key behaves like no image
            // and no email button.
            imageResId = getArguments().getInt("imageResId", -1);
            showEmailButton = getArguments().getBoolean("showEmailButton", false);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutIds.bridania_features_item, container, false);

        if(imageResId != -1){
            imageView = (ImageView) view.findViewById(AppResources.IdRes.feature_image);

            // set image
            imageView.setImageResource(imageResId);

            if(showEmailButton){
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {

                        final Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        String [] email = {"hello@examplo.example"};
                        send.putExtra(Intent.EXTRA_EMAIL, email);
                        send.putExtra(Intent.EXTRA_SUBJECT, "I'm Interested In FestApp");

                        // prefer the last Gmail handler found, if any
                        ResolveInfo handler = null;
                        PackageManager pm = getActivity().getPackageManager();
                        List<ResolveInfo> resInfo = pm.queryIntentActivities(send, 0);
                        // A handler matches when its package ends in .gm or its activity name
                        // contains gmail, ignoring case. A later match overwrites an earlier one.
                        for (ResolveInfo info : resInfo) {
                            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                                handler = info;
                            }
                        }

                        // Without a match the intent stays implicit, and Android picks the handler
                        // or asks the user.
                        if (handler != null) { send.setClassName(handler.activityInfo.packageName, handler.activityInfo.name); }
                        startActivity(send);
                    }
                });
            }
        }

        return view;
    }

}
