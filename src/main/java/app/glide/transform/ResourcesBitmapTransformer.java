/*
 * Converts a decoded bitmap resource into a LazyBitmapDrawableResource bound to the Android
 * Resources given at construction, so the drawable uses those Resources when it is built.
 */
package app.glide.transform;

import android.content.res.Resources;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

/**
 * Passes each resource and the stored Resources to LazyBitmapDrawableResource.obtain. The load options are not used.
 */
public class ResourcesBitmapTransformer implements ResourceTranscoder {
    private final Resources resources;

    public ResourcesBitmapTransformer(Resources resources) {
        // A null Resources is rejected here, at construction, instead of surfacing later inside
        // transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
