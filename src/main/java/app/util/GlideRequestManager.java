package app.util;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder asBitmap() {
        // The cast holds only if the builder returned by the superclass was created through as(),
        // which makes this class.
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder load(String str) {
        return (GlideRequestBuilder) super.load(str);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options of another class are copied into a new GlideRequestOptions through apply(). The
        // stored options are then always of this class.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder as(Class cls) {
        // Creates the subclass so the casts in asBitmap, asDrawable and load can succeed.
        return new GlideRequestBuilder(this.glide, this, cls, this.context);
    }
}
