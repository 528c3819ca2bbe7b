package app.util;

import android.content.Context;

/**
 * Mirrors the options class: each override delegates and narrows the return type so chains stay
 * typed. A cast fails if the superclass returns a builder of another class.
 */
public class GlideRequestBuilder extends com.bumptech.glide.j_2 implements Cloneable {
    /**
     * Package-private, so only code in app.util, such as GlideRequestManager.i, creates these
     * builders.
     */
    GlideRequestBuilder(com.bumptech.glide.c glide, com.bumptech.glide.k_2 requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public GlideRequestBuilder i0(b4.e_2 requestListener) {
        return (GlideRequestBuilder) super.i0(requestListener);
    }

    @Override
    public GlideRequestBuilder a(b4.a_2 requestOptionsBase) {
        return (GlideRequestBuilder) super.a(requestOptionsBase);
    }

    @Override
    public GlideRequestBuilder clone() {
        // The superclass makes the copy; this override only gives it this class's type.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder e(Class cls) {
        return (GlideRequestBuilder) super.e(cls);
    }

    @Override
    public GlideRequestBuilder f(m3.a_2 diskCacheStrategy) {
        return (GlideRequestBuilder) super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder g(com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
        return (GlideRequestBuilder) super.g(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder v0(b4.e_2 requestListener) {
        return (GlideRequestBuilder) super.v0(requestListener);
    }

    @Override
    public GlideRequestBuilder w0(Object obj) {
        return (GlideRequestBuilder) super.w0(obj);
    }

    @Override
    public GlideRequestBuilder x0(String str) {
        // The string is handed on as given, with no check for null or empty.
        return (GlideRequestBuilder) super.x0(str);
    }

    @Override
    public GlideRequestBuilder N() {
        return (GlideRequestBuilder) super.N();
    }

    @Override
    public GlideRequestBuilder O() {
        return (GlideRequestBuilder) super.O();
    }

    @Override
    public GlideRequestBuilder P() {
        return (GlideRequestBuilder) super.P();
    }

    @Override
    public GlideRequestBuilder Q() {
        return (GlideRequestBuilder) super.Q();
    }

    @Override
    public GlideRequestBuilder T(int width, int height) {
        return (GlideRequestBuilder) super.T(width, height);
    }

    @Override
    public GlideRequestBuilder U(com.bumptech.glide.h_2 priority) {
        return (GlideRequestBuilder) super.U(priority);
    }

    @Override
    public GlideRequestBuilder Z(k3.f_2 option, Object value) {
        return (GlideRequestBuilder) super.Z(option, value);
    }

    @Override
    public GlideRequestBuilder a0(k3.e_2 key) {
        return (GlideRequestBuilder) super.a0(key);
    }

    @Override
    public GlideRequestBuilder b0(float multiplier) {
        return (GlideRequestBuilder) super.b0(multiplier);
    }

    @Override
    public GlideRequestBuilder c0(boolean flag) {
        return (GlideRequestBuilder) super.c0(flag);
    }

    @Override
    public GlideRequestBuilder f0(k3.k_2 transformation) {
        return (GlideRequestBuilder) super.f0(transformation);
    }

    @Override
    public GlideRequestBuilder h0(boolean flag) {
        return (GlideRequestBuilder) super.h0(flag);
    }
}
