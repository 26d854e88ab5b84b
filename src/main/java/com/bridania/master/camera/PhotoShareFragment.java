/*
 * Shows the saved photo as a square as wide as the screen, with share and cancel buttons whose
 * taps go straight to the host's ShareListener. onAttach fetches the listener through getCallback.
 * onViewCreated reads the image URI from the arguments set by newInstance and displays it, and a
 * one-shot layout listener then resizes the image view.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleUtils;

public class PhotoShareFragment extends BaseFragment {
    private static final String TAG = PhotoShareFragment.class.getSimpleName();

    private ShareListener listener;
    private ImageView imageView;
    private Uri imageUri;

    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();

        Bundle args = new Bundle();
        args.putParcelable("image_uri", imageUri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fetched on attach, so it is in place before any click reaches onClick.
        listener = getCallback(ShareListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.filter_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the resize runs on the first layout pass
                // only; below API 16 the older removal method is used.
                ViewTreeObserver obs = getView().getViewTreeObserver();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final int width;

                // Display.getSize needs API 13; older devices use the deprecated getWidth.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                } else {
                    width = display.getWidth();
                }

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = width;
                // Height copies width, so a screen 1080 px wide gives a 1080 x 1080 view.
                params.height = params.width;
                imageView.setLayoutParams(params);
            }
        });

        // The layout listener above fires only on a later layout pass, so imageView is assigned
        // here before it runs.
        imageUri = (Uri) BundleUtils.getValue("image_uri", getArguments());

        imageView = (ImageView) view.findViewById(AppResources.IdRes.image);
        imageView.setImageURI(imageUri);

        // Set up click listeners.
        int clickable[] = {
                AppResources.IdRes.filter_share,
                AppResources.IdRes.filter_cancel
        };
        setClickListeners(clickable);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.IdRes.filter_share) {
            listener.onShare();
        } else if (id == AppResources.IdRes.filter_cancel) {
            listener.onCancel();
        } else {
            // Other ids go to the base class handler.
            super.onClick(view);
        }
    }

    public interface ShareListener {
        void onShare();

        void onCancel();
    }
}
