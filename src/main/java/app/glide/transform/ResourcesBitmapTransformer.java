package app.glide.transform;

import android.content.res.Resources;

import com.bumptech.glide.load.resource.bitmap.t_2;

import load.LoadOptions;
import resource.Resource;
import util.Preconditions;

/**
 * Passes each resource and the stored Resources to t_2.d. The load options are not used.
 */
public class ResourcesBitmapTransformer implements ResourceTransformer {
    private final Resources resources;

    public ResourcesBitmapTransformer(Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transform(Resource resource, LoadOptions options) {
        return t_2.d(resources, resource);
    }
}
