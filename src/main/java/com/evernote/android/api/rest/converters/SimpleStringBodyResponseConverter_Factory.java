/*
 * Dagger Factory for SimpleStringBodyResponseConverter, which takes no dependencies and is built
 * with its no-argument constructor. create() returns the shared INSTANCE, while get() and
 * newSimpleStringBodyResponseConverter each construct a fresh converter on every call.
 */
package com.evernote.android.api.rest.converters;

import dagger.internal.Factory;

public final class SimpleStringBodyResponseConverter_Factory implements Factory<SimpleStringBodyResponseConverter> {
  public static final SimpleStringBodyResponseConverter_Factory INSTANCE = new SimpleStringBodyResponseConverter_Factory();

  @Override
  public SimpleStringBodyResponseConverter get() {
    return provideInstance();
  }

  public static SimpleStringBodyResponseConverter provideInstance() {
    return new SimpleStringBodyResponseConverter();
  }

  public static SimpleStringBodyResponseConverter_Factory create() {
    return INSTANCE;
  }

  public static SimpleStringBodyResponseConverter newSimpleStringBodyResponseConverter() {
    return new SimpleStringBodyResponseConverter();
  }
}
