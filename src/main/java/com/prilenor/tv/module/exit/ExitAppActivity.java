/*
 * Picks an exit-confirmation layout from the cached main recommendations and wires its confirm and
 * cancel buttons. initPage scans the recommendations once and keeps the first entry with a
 * non-blank video, photo and URL. It then builds one of four screens: video plus image, video
 * only, image only, or a fallback dialog showing the static backgroundBitmap. In every layout
 * confirm runs onExitClicked, which hands off to Navigator.loadStartupData, and cancel runs
 * finish, which clears videoView and applies a fade.
 */
package com.prilenor.tv.module.exit;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;

import java.lang.ref.SoftReference;
import java.util.List;

public class ExitAppActivity extends BaseActivityTV {

    /**
     * Set to null in finish, so an onPrepared callback that arrives after the screen closes finds
     * null and does not start playback.
     */
    VideoView videoView;
    RecommendBean urlItem;
    /**
     * Each of these holds the first recommendation with a non-blank value for its field, or null
     * when no entry has one.
     */
    RecommendBean videoItem;
    RecommendBean photoItem;
    @Override
    protected void initPage(Bundle savedInstanceState) {
        // A null or empty result leaves all three items null, which selects the fallback
        // dialog_exit_app layout below.
        List<RecommendBean> recommends = InfoCache.getInstance().getMainRecommends();
        if(recommends != null && recommends.size() > 0) {
            for(RecommendBean recommend : recommends) {
                // The null test keeps only the first match, and trim() treats whitespace-only
                // strings as blank. For example, entries [A(photo only), B(video and photo)] give
                // photoItem A and videoItem B.
                if(recommend.getVideo() != null && recommend.getVideo().trim().length() > 0 && videoItem == null) {
                    videoItem  = recommend;
                }
                if(recommend.getPhoto() != null && recommend.getPhoto().trim().length() > 0 && photoItem == null) {
                    photoItem  = recommend;
                }
                if(recommend.getUrl() != null && recommend.getUrl().trim().length() > 0 && urlItem == null) {
                    urlItem  = recommend;
                }
            }
        }
        // Video wins over photo: the image-only layout is used only when no recommendation has a
        // video.
        if(videoItem != null && photoItem != null) {
            setContentView(R.layout.exit_video_and_image);
            videoView = (VideoView) findViewById(R.id.videoView);
            LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
            final View loadingView = findViewById(R.id.loading);
            // The listener is installed before setVideoURI, so it is in place when asynchronous
            // preparation finishes. It starts playback, then hides the loading view through
            // MainThread.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // finish sets videoView to null, so a late prepare after the screen has closed
                    // skips start.
                    if(videoView != null)videoView.start();
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            videoView.setVideoURI(Uri.parse(videoItem.getVideo()));
            imageView.setImageIdOrig(photoItem.getPhoto());
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Initial D-pad focus goes to cancel, so pressing select straight away dismisses the
            // dialog rather than running the exit path.
            findViewById(R.id.cancel).requestFocus();
        } else if(videoItem != null) {
            setContentView(R.layout.exit_video);
            videoView = (VideoView) findViewById(R.id.videoView);
            final View loadingView = findViewById(R.id.loading);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if(videoView != null)videoView.start();
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            videoView.setVideoURI(Uri.parse(videoItem.getVideo()));
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.cancel).requestFocus();
        } else if(photoItem != null) {
            setContentView(R.layout.exit_image);
            LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
            imageView.setImageIdOrig(photoItem.getPhoto());
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.cancel).requestFocus();
        } else {
            setContentView(R.layout.dialog_exit_app);
            // backgroundBitmap may be null or already reclaimed by the garbage collector. In both
            // cases setImageBitmap(null) leaves the background image empty.
            Bitmap bitmap = backgroundBitmap != null ? backgroundBitmap.get() : null;
            ((ImageView) findViewById(R.id.background_image)).setImageBitmap(bitmap);
            ((LazyLoadingImageView)findViewById(R.id.qr_image)).loadImageDefault("ft-info/tv_osyoga_wechat_id.jpg", "");

            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.cancel).requestFocus();
        }
    }
    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    /**
     * This does not call finish itself; the whole confirm path is Navigator.loadStartupData with
     * this activity's context.
     */
    @Override
    public void onExitClicked(View v) {
        Navigator.loadStartupData(getContext());
    }

    @Override
    public void finish() {
        // Order: the activity is finished first, then the video reference is dropped, then the
        // fade transition is applied.
        super.finish();
        videoView = null;
        applyFadeTransition();
    }

    /**
     * Static and shared by every instance, so it must be assigned before initPage runs for the
     * fallback layout to show a background. Because it is a soft reference, memory pressure can
     * clear it.
     */
    public static SoftReference<Bitmap> backgroundBitmap;
}
