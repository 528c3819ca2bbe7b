package app.glide.transform;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Sends bitmap drawables to the first transformer and GifDrawable instances to the second.
 */
public final class BitmapDrawableTransformer implements ResourceTranscoder {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder bitmapTransformer;
    private final ResourceTranscoder drawableTransformer;

    public BitmapDrawableTransformer(
        BitmapPool bitmapPool,
        ResourceTranscoder bitmapTransformer,
        ResourceTranscoder drawableTransformer
    ) {
        this.bitmapPool = bitmapPool;
        this.bitmapTransformer = bitmapTransformer;
        this.drawableTransformer = drawableTransformer;
    }

    /**
     * input.get() must hold a Drawable, or the cast throws ClassCastException. A null drawable
     * matches neither branch and yields null.
     */
    @Override
    public Resource transcode(final Resource input, Options options) {
        Drawable drawable = (Drawable) input.get();

        // This check comes before GifDrawable, so a drawable that is both takes the bitmap
        // route.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapTransformer.transcode(BitmapResource.obtain(
                bitmapDrawable.getBitmap(),
                bitmapPool
            ), options);
        }

        if (drawable instanceof GifDrawable) {
            return drawableTransformer.transcode(unwrap(input), options);
        }

        // Any other drawable type is not supported.
        return null;
    }

    // Hands the resource on unchanged to the second transformer.
    private static Resource unwrap(final Resource resource) {
        return resource;
    }
}
