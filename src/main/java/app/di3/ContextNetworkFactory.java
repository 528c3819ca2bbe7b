/*
 * Supplies a ChangeLogParser by passing a Context from contextProvider to
 * AppModule2.provideDeviceInfoHelper; the module method's name differs from the returned type, so
 * look it up by provideDeviceInfoHelper when changing how this object is built.
 */
package app.di3;

import android.content.Context;

import app.util.ChangeLogParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextNetworkFactory implements Factory {
  private final AppModule2 module;

  private final Provider contextProvider;

  public ContextNetworkFactory(AppModule2 module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ContextNetworkFactory create(AppModule2 module, Provider contextProvider) {
    return new ContextNetworkFactory(module, contextProvider);
  }

  /**
   * Throws NullPointerException if the module returns null instead of a parser.
   */
  public static ChangeLogParser provideContextNetwork(AppModule2 instance, Context hardware) {
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceInfoHelper(hardware));
  }

  @Override
  public ChangeLogParser get() {
    return provideContextNetwork(module, (Context) contextProvider.get());
  }
}
