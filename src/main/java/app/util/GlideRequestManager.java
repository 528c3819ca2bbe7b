package app.util;

import android.content.Context;

import y3.p_2;

public class GlideRequestManager extends com.bumptech.glide.k_2 {
    public GlideRequestManager(com.bumptech.glide.c glide, y3.j_2 lifecycle, p_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder j() {
        // The cast holds only if the builder returned by the superclass was created through i(),
        // which makes this class.
        return (GlideRequestBuilder) super.j();
    }

    @Override
    public GlideRequestBuilder k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    public GlideRequestBuilder q(String str) {
        return (GlideRequestBuilder) super.q(str);
    }

    @Override
    protected void v(b4.f_2 requestOptions) {
        // Options of another class are copied into a new GlideRequestOptions through a(). The
        // stored options are then always of this class.
        if (requestOptions instanceof GlideRequestOptions) {
            super.v(requestOptions);
        } else {
            super.v(new GlideRequestOptions().a(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder i(Class cls) {
        // Creates the subclass so the casts in j, k and q can succeed.
        return new GlideRequestBuilder(this.f, this, cls, this.g);
    }
}
