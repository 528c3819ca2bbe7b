/*
 * Supplies a ZalnoLorActionModeCallback built by FragmentModule.provideImageLoader from a Context
 * and a ViewUtils, both read from their providers on each get(). A null result from the module is
 * rejected with a NullPointerException.
 */
package app.di3;

import android.content.Context;

import app.util.ViewUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import zalnolor.ZalnoLorActionModeCallback;

import javax.inject.Provider;

/**
 * Supplies a ZalnoLorActionModeCallback by calling provideImageLoader on the ActivityComponent.
 */
public final class ContextOptionsServiceFactory implements Factory {
  private final FragmentModule module;

  /**
   * Read in get() and cast to Context, the first argument to provideImageLoader.
   */
  private final Provider contextProvider;

  /**
   * Yields the second argument; get() casts its value to ViewUtils, whatever the field's name
   * suggests.
   */
  private final Provider optionsProvider;

  public ContextOptionsServiceFactory(FragmentModule module, Provider contextProvider, Provider optionsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.optionsProvider = optionsProvider;
  }

  public static ContextOptionsServiceFactory create(FragmentModule module, Provider contextProvider, Provider optionsProvider) {
    return new ContextOptionsServiceFactory(module, contextProvider, optionsProvider);
  }

  public static ZalnoLorActionModeCallback provideContextOptionsService(FragmentModule instance, Context hardware, ViewUtils work) {
    return Preconditions.checkNotNullFromProvides(instance.provideImageLoader(hardware, work));
  }

  @Override
  public ZalnoLorActionModeCallback get() {
    return provideContextOptionsService(module, (Context) contextProvider.get(), (ViewUtils) optionsProvider.get());
  }
}
