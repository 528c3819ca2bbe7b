package app.util;

/**
 * Every override only delegates to the superclass and narrows the return type, so chained calls
 * keep this class. Each cast holds only while the superclass returns an instance of this class.
 */
public final class GlideRequestOptions extends b4.f_2 implements Cloneable {
  @Override
  public GlideRequestOptions a(b4.a_2 requestOptionsBase) {
    return (GlideRequestOptions) super.a(requestOptionsBase);
  }

  @Override
  public GlideRequestOptions b() {
    return (GlideRequestOptions) super.b();
  }

  @Override
  public GlideRequestOptions c() {
    return (GlideRequestOptions) super.c();
  }

  /**
   * The copy itself is made by the superclass. The override only narrows the declared return type.
   */
  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  public GlideRequestOptions e(Class cls) {
    return (GlideRequestOptions) super.e(cls);
  }

  @Override
  public GlideRequestOptions f(m3.a_2 diskCacheStrategy) {
    return (GlideRequestOptions) super.f(diskCacheStrategy);
  }

  @Override
  public GlideRequestOptions g(com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
    return (GlideRequestOptions) super.g(downsampleStrategy);
  }

  @Override
  public GlideRequestOptions h() {
    return (GlideRequestOptions) super.h();
  }

  @Override
  public GlideRequestOptions N() {
    return (GlideRequestOptions) super.N();
  }

  @Override
  public GlideRequestOptions O() {
    return (GlideRequestOptions) super.O();
  }

  @Override
  public GlideRequestOptions P() {
    return (GlideRequestOptions) super.P();
  }

  @Override
  public GlideRequestOptions Q() {
    return (GlideRequestOptions) super.Q();
  }

  @Override
  public GlideRequestOptions T(int width, int height) {
    // Width and height are passed on unchanged; no range is checked here.
    return (GlideRequestOptions) super.T(width, height);
  }

  @Override
  public GlideRequestOptions U(com.bumptech.glide.h_2 priority) {
    return (GlideRequestOptions) super.U(priority);
  }

  @Override
  public GlideRequestOptions Z(k3.f_2 option, Object value) {
    return (GlideRequestOptions) super.Z(option, value);
  }

  @Override
  public GlideRequestOptions a0(k3.e_2 key) {
    return (GlideRequestOptions) super.a0(key);
  }

  @Override
  public GlideRequestOptions b0(float multiplier) {
    return (GlideRequestOptions) super.b0(multiplier);
  }

  @Override
  public GlideRequestOptions c0(boolean flag) {
    return (GlideRequestOptions) super.c0(flag);
  }

  @Override
  public GlideRequestOptions f0(k3.k_2 transformation) {
    return (GlideRequestOptions) super.f0(transformation);
  }

  @Override
  public GlideRequestOptions h0(boolean flag) {
    return (GlideRequestOptions) super.h0(flag);
  }
}
