/*
 * Shows a remote, asset or local image inside an ImageView subclass by loading it through Picasso.
 * The view picks a size tag from screen density and an app-wide preference, turns the address into
 * a final URL, then reads a cached media file, an asset, a local file or a network URI, in that
 * order. An inner callback that holds the view weakly records whether the load succeeded in a
 * shared flag and tells the registered listener. When a corner radius is set, onDraw draws a
 * rounded-rectangle path over the drawn image with DST_IN compositing.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talrizo.core.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.ui.transform.RoundImageTransformation;
import com.talrizo.core.util.ImageLoader2;
import com.talrizo.core.util.MediaUtils;
import com.talrizo.core.util.ViewUtil2;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("AppCompatCustomView")
public class LazyLoadingImageView extends ImageView
{

    /**
     * Holds the view through a WeakReference so that a pending Picasso request does not keep a
     * detached view reachable; if the view has been collected, its results are dropped.
     */
    static class ImageLoadCallback implements Callback {
        WeakReference<LazyLoadingImageView> viewRef;

        ImageLoadCallback(LazyLoadingImageView lazyLoadingImageView) {
            viewRef = new WeakReference<LazyLoadingImageView>(lazyLoadingImageView);
        }

        @Override
        public void onSuccess() {
            // Exceptions thrown by the listener are swallowed here so they never leave the
            // callback.
            try {
                LazyLoadingImageView imageView = this.viewRef == null ? null : this.viewRef.get();
                if (imageView != null) {
                    // The flag is set before the listener runs, so a listener that calls
                    // isLoaded() sees true.
                    imageView.loaded = true;
                    OnImageGotListener l = imageView.imageGotListener;
                    if (l != null) {
                        l.onImageGot(imageView, true);
                    }
                }
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onError() {
            try {
                // The error is logged even when the view is already gone; Picasso 2.5.2 reports
                // no cause.
                LazyLoadingImageView imageView = this.viewRef == null ? null : this.viewRef.get();
                if (imageView != null) {
                    imageView.loaded = false;
                    OnImageGotListener l = imageView.imageGotListener;
                    if (l != null) {
                        l.onImageGot(imageView, false);
                    }
                }
                ViewUtil2.logError("LazyLoadingImageView", new Exception("image load failed"));
            }
            catch (Exception ex) {
            }
        }
    }

	/**
	 * Shared by every load: each loadImage call replaces it with the listener it was given.
	 */
	private OnImageGotListener imageGotListener;

    /**
     * Holds the URL produced by ImageLoader2.buildImageUrl, not the string the caller passed.
     */
    private String url;

    /**
     * Reset to false when each load starts and set by the callback, so it only describes the most
     * recent request.
     */
    private boolean loaded;

    public interface OnImageGotListener {
        void onImageGot(LazyLoadingImageView imageView, boolean result);
    }

	/**
	 * A corner radius in pixels; zero turns the rounded drawing in onDraw off.
	 */
	private float radius = 0;

	
	private void init(Context context, @Nullable AttributeSet attrs)
	{

        if(attrs!=null) {

			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
			try {
                // If scaleTypeUseXml is missing or false, CENTER_CROP is forced; only true keeps
                // the scale type given in XML.
                boolean b = a.getBoolean(R.styleable.app_scaleTypeUseXml, false);
                if (!b) {
                    this.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
			} catch (Exception e) {

			}
			// Placed after the try so the TypedArray is recycled even when reading the attribute
			// throws.
			a.recycle();
		}

		if(isInEditMode()) {
		}

	}

	public LazyLoadingImageView(Context context) {
		super(context);
		this.init(context, null);
	}

	public LazyLoadingImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public LazyLoadingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context, attrs);
	}

    public String getUrl()
    {
        return this.url;
    }

    public void setImageGotListener(OnImageGotListener l) {
        this.imageGotListener = l;
    }

    /**
     * Prefixes the asset path with the android_asset file URL and loads it with an empty size tag.
     */
    public void setImageAssets(String assets) {
        this.setImageOrig("file:///android_asset/" + assets);
    }

    public void setImageOrig(String url)
    {
        loadImage(url, "");
    }

    public void setImageSmall(String url)
    {
        // Picks a size tag by density band: for example, density 2.0 is under 2.5 but not under
        // 1.5, so the tag is "80".
        float density = getResources().getDisplayMetrics().density;
        if(density<1.5) {
            loadImage(url, "40");
        }
        else if(density<2.5) {
            loadImage(url, "80");
        }
        else {
            loadImage(url, "120");
        }
    }

    public void setImageSmallRound(String url) {
        loadImage(url, "small2");
    }

    public void setImageMedium(String url)
    {
        float density = getResources().getDisplayMetrics().density;

        // When the preference is on, each density band asks for the next larger tag, for example
        // 320 instead of 240 at density 2.0.
        if(AppManager.getInstance().preferLargeImages()) {
            if(density<1.5) {
                loadImage(url, "240");
            }
            else if(density<2.5) {
                loadImage(url, "320");
            }
            else {
                loadImage(url, "480");
            }
        }
        else {
            if(density<1.5) {
                loadImage(url, "160");
            }
            else if(density<2.5) {
                loadImage(url, "240");
            }
            else {
                loadImage(url, "320");
            }

        }
    }

    public void setImageMediumRound(String url) {
        loadImage(url, "small2");
    }

    public void setImageLarge(String url)
    {
        float density = getResources().getDisplayMetrics().density;

        if(AppManager.getInstance().preferLargeImages()) {
            if(density<1.5) {
                loadImage(url, "480");
            }
            else if(density<2.5) {
                loadImage(url, "640");
            }
            else {
                loadImage(url, "720");
            }
        }
        else {
            if(density<1.5) {
                loadImage(url, "320");
            }
            else if(density<2.5) {
                loadImage(url, "480");
            }
            else {
                loadImage(url, "640");
            }
        }
    }

    /**
     * Passes a null size tag, unlike setImageOrig, which passes an empty one.
     */
    public void setImage(String url)
    {
        loadImage(url, null, this.imageGotListener);
    }

    public void loadImage(String url, String size)
    {
        this.loadImage(url, size, this.imageGotListener);
    }

    /**
     * Builds the URL, resets state, cancels any earlier request for this view, then either clears
     * the image or starts a Picasso request whose result arrives through ImageLoadCallback.
     */
    public void loadImage(String url, String size, OnImageGotListener imageGotListener)
    {
        this.url = ImageLoader2.buildImageUrl(url, size);
        this.imageGotListener = imageGotListener;
        this.loaded = false;

        Picasso p = Picasso.with(this.getContext());

        // Cancelling first keeps a slower earlier request from landing in this view after a newer
        // one.
        p.cancelRequest(this);
        // For an empty URL the bitmap is cleared and no listener call is made, so loaded stays
        // false.
        if (this.url == null ||this.url.length()==0) {
            this.setImageBitmap(null);
        }
        else {
            // The media key is taken from the raw url argument, not from the built URL.
            String mediaKey = MediaUtils.toMediaKey(url);
            boolean round = "small2".equals(size) || "medium2".equals(size);
            RequestCreator c;
            // A local media file for the key wins over every other source; otherwise the built
            // URL's prefix decides between asset, local path or file URI, and network URI.
            if(MediaUtils.mediaExists(this.getContext(), mediaKey)) {
                c = p.load(new File(MediaUtils.getMediaFilePath(this.getContext(), mediaKey)));
            }
            else if (this.url.startsWith("file:///android_asset/")) {
                c = p.load(this.url);
            }
            else if(this.url.startsWith("/")|| this.url.startsWith("file")) {
                // A leading "/" is read as a filesystem path; other "file" URLs are parsed as
                // URIs.
                c = this.url.startsWith("/") ? p.load(new File(this.url)) : p.load(Uri.parse(this.url));
            }
            else {
                c = p.load(Uri.parse(this.url));
            }
            // The round size tags get a transformation on the bitmap; otherwise a positive radius
            // is handled at draw time.
            if(round) {
                c.transform(new RoundImageTransformation());
            }
            else if(this.radius>0){
                // The layer type is only set here, so setRadius must be called before loadImage
                // for it to apply.
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            c.into(this, new ImageLoadCallback(this));

        }
    }

    /**
     * Only stores the value; it is used by the next loadImage call and the next draw.
     */
    public void setRadius(float r) {
		radius = r;
	}

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * The setImageId* methods below forward to the matching setImage* methods unchanged.
     */
    public void setImageIdAssets(String assets) {
        this.setImageAssets(assets);
    }

    public void setImageIdOrig(String url) { this.setImageOrig(url); }

    public void setImageIdSmall(String url)
    {
        this.setImageSmall(url);
    }

    public void setImageIdSmallRound(String url) {
        this.setImageSmallRound(url);
    }

    public void setImageIdMedium(String url)
    {
        this.setImageMedium(url);
    }

    public void setImageIdMediumRound(String url) {
        this.setImageMediumRound(url);
    }

    public void setImageIdLarge(String url)
    {
        this.setImageLarge(url);
    }

    public void setImageId(String url)
    {
        this.setImage(url);
    }

    public void loadImageDefault(String url, String size) {
        this.loadImage(url, size);
    }

    /**
     * Kept between draws so onDraw reuses one Path and one Paint instead of allocating new ones
     * for each frame.
     */
    Path path;
	Paint paint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (radius > 0) {
				canvas.save();
				int w = this.getWidth();
				int h = this.getHeight();
				// Skips the rounding when the view is too small for the radius, for example a
				// 10-pixel-high view with radius 12.
				if (w >= radius && h > radius) {
					Path path = this.path;
					if (path == null) {
						path = this.path = new Path();
					} else {
						path.reset();
					}

					// Traces the outline clockwise from the top edge; each corner is a quadratic
					// curve whose control point is the corner itself, so radius 10 on a 100x50
					// view goes from (90,0) through control point (100,0) to (100,10).
					path.moveTo(radius, 0);
					path.lineTo(w - radius, 0);
					path.quadTo(w, 0, w, radius);

					path.lineTo(w, h - radius);
					path.quadTo(w, h, w - radius, h);

					path.lineTo(radius, h);
					path.quadTo(0, h, 0, h - radius);

					path.lineTo(0, radius);
					path.quadTo(0, 0, radius, 0);

					Paint pt = this.paint;
					if (pt == null) {
						this.paint = pt = new Paint();
					}
					pt.setFilterBitmap(true);
					pt.setDither(true);
					pt.setAntiAlias(true); //抗锯齿
					// With DST_IN, only the image already drawn is kept where the path is drawn,
					// weighted by the path's alpha.
					pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); //dst_in掩模
					canvas.drawPath(path, pt);
					// Clearing the mode keeps the cached Paint from carrying DST_IN into later
					// use.
					pt.setXfermode(null); //最后设置画笔xfermode为null

				}
				// Restores the state saved above, including when the size check skipped the
				// drawing.
				canvas.restore();
			}
		} catch (Exception e) {
			// A drawing failure is logged and swallowed, leaving whatever super.onDraw already
			// drew.
			ViewUtil2.logError("Lazy onDraw:", e);
		}
    }

}
