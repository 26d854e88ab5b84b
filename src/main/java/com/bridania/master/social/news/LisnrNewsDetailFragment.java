/*
 * Shows the detail of one news item. It takes the item id from the fragment arguments, looks the
 * item up through ModelManager, and fills in the date and time, title and message. Depending on
 * contentType it then shows a video with controls and a buffering spinner, an image loaded by a
 * task, or a button that opens the URL in WebActivity. Any other type shows only the text. If the
 * lookup fails, the views keep their layout defaults.
 */
package com.bridania.master.social.news;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

public class LisnrNewsDetailFragment extends BaseFragment {

    public static final String TAG = LisnrNewsDetailFragment.class.getSimpleName();

    // News Item Fields
    private NewsItem newsItem;
    private long newsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.lisnr_news_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Arguments must be set; Bundle.getLong gives 0 when the key is absent.
        newsId = args.getLong("OpenNewsItemById");

        // Pull out news item object
        try {
            // Any exception is swallowed and leaves newsItem null, so the block below is skipped
            // and nothing is filled in.
            newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsId, true);
        } catch(Exception e) {
        }

        // Populate the appropriate views
        if(newsItem != null) {
            long dateCreated = newsItem.createdDate;
            String title = newsItem.title;
            String message = newsItem.message;
            String contentType = newsItem.contentType;
            String contentUrl = newsItem.contentUrl;

            // Populate date created
            FestTextView dateCreatedView = (FestTextView) getView().findViewById(AppResources.IdRes.lisnr_news_detail_date_created_view);
            // Date and time both come from the same timestamp and are joined by one space.
            dateCreatedView.setText(AppUtils.formatDate(dateCreated) + " " + AppUtils.formatTime(dateCreated));

            // Populate title
            FestTextView titleView = (FestTextView) getView().findViewById(AppResources.IdRes.lisnr_news_detail_title_view);
            titleView.setText(title);

            // Populate message
            FestTextView messageView = (FestTextView) getView().findViewById(AppResources.IdRes.lisnr_news_detail_message_view);
            messageView.setText(message);

            // Populate content
            if(contentType.equals("video")) {
                // Show the content video with a buffering spinner until it is prepared
                FrameLayout frameLayout = (FrameLayout) getView().findViewById(AppResources.IdRes.lisnr_news_detail_video_view_frame_layout);
                // The video is made visible with the spinner on top, and the spinner stays until
                // the player reports it is prepared.
                final VideoView videoView = (VideoView) getView().findViewById(AppResources.IdRes.lisnr_news_detail_video_view);
                videoView.setVisibility(View.VISIBLE);
                final ProgressBar loadProgress = (ProgressBar) frameLayout.findViewById(AppResources.IdRes.lisnr_news_detail_progress_spinner);
                loadProgress.setVisibility(View.VISIBLE);
                MediaController mediaController = new MediaController(getActivity());
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                // The listener is registered before setVideoURI starts preparing. Once prepared,
                // it hides the spinner and starts playback on its own, with MediaController
                // providing the controls.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        loadProgress.setVisibility(View.GONE);
                        videoView.start();
                    }
                });
                videoView.setVideoURI(Uri.parse(contentUrl));
            } else if(contentType.equals("image")) {
                // Show the content image
                FestImageView imageView = (FestImageView) getView().findViewById(AppResources.IdRes.lisnr_news_detail_image_view);

                // The second argument is built from the creation timestamp, so two items created
                // at the same moment produce the same string.
                AppUtils.executeTask(new AppUtils.ImageLoadTask(contentUrl, "lisnr_image" + dateCreated, imageView));

                imageView.setVisibility(View.VISIBLE);
            } else if(contentType.equals("web")) {
                // Show the content url button
                FestButton button = (FestButton) getView().findViewById(AppResources.IdRes.lisnr_news_detail_web_button);
                // Copied into a final local so the anonymous click listener can capture it.
                final String webUrl = contentUrl;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the URL is passed, with no title extra.
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("webview_url", webUrl);
                        startActivity(intent);
                    }
                });
                button.setVisibility(View.VISIBLE);
            }
        }
    }
}
