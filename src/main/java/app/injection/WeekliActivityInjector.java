/*
 * Writes the given UrlHelper straight into the WeekliActivity's urlHelper field, without a null
 * check.
 */
package app.injection;

import at.apa.pdfwlclient.ui.inappwebview.WeekliActivity;

import app.util.UrlHelper;

public abstract class WeekliActivityInjector {
  public static void injectUrlHelper(final WeekliActivity instance, final UrlHelper urlHelper) {
    instance.urlHelper = urlHelper;
  }
}
