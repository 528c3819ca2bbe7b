package app.glide.transform;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.e_2;

import drawable.CustomDrawable;
import load.LoadOptions;
import pool.BitmapPool;
import resource.Resource;

/**
 * Sends bitmap drawables to the first transformer and CustomDrawable instances to the second.
 */
public final class BitmapDrawableTransformer implements ResourceTransformer {

    private final BitmapPool bitmapPool;
    private final ResourceTransformer bitmapTransformer;
    private final ResourceTransformer drawableTransformer;

    public BitmapDrawableTransformer(
        BitmapPool bitmapPool,
        ResourceTransformer bitmapTransformer,
        ResourceTransformer drawableTransformer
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
    public Resource transform(final Resource input, LoadOptions options) {
        Drawable drawable = (Drawable) input.get();

        // This check comes before CustomDrawable, so a drawable that is both takes the bitmap
        // route.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapTransformer.transform(e_2.d(
                bitmapDrawable.getBitmap(),
                bitmapPool
            ), options);
        }

        if (drawable instanceof CustomDrawable) {
            return drawableTransformer.transform(unwrap(input), options);
        }

        // Any other drawable type is not supported.
        return null;
    }

    // Hands the resource on unchanged to the second transformer.
    private static Resource unwrap(final Resource resource) {
        return resource;
    }
}
