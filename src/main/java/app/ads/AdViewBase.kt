package app.ads

// Base for ad views that keeps the no-op defaults of AdViewDelegate
abstract class AdViewBase : AdViewDelegate
