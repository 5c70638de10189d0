/*
 * Dagger members injector that fills the injected fields of an existing FormDialogRequestActivity.
 * create stores one provider per field, and injectMembers resolves each provider and writes the
 * value through a matching static inject method. The fields are assigned directly, so the activity
 * is only complete after injectMembers has run on an instance that is already constructed.
 */
package com.evernote.android.ce.formdialogrequest;

import androidx.lifecycle.ViewModelProvider;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FormDialogRequestActivity_MembersInjector implements MembersInjector<FormDialogRequestActivity> {
  public final Provider<ViewModelProvider.Factory> factoryProvider;

  public final Provider<FormDialogRequest> requestProvider;

  public final Provider<FormDialogViewConverter> viewConverterProvider;

  public FormDialogRequestActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<FormDialogRequest> requestProvider,
      Provider<FormDialogViewConverter> viewConverterProvider) {
    this.factoryProvider = factoryProvider;
    this.requestProvider = requestProvider;
    this.viewConverterProvider = viewConverterProvider;
  }

  public static MembersInjector<FormDialogRequestActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<FormDialogRequest> requestProvider,
      Provider<FormDialogViewConverter> viewConverterProvider) {
    return new FormDialogRequestActivity_MembersInjector(factoryProvider, requestProvider, viewConverterProvider);
  }

  @Override
  public void injectMembers(FormDialogRequestActivity instance) {
    // Fields are set in a fixed order: factory, then request, then view converter. Each provider
    // is queried once per injection, so calling injectMembers a second time may assign new
    // objects.
    injectFactory(instance, factoryProvider.get());
    injectRequest(instance, requestProvider.get());
    injectViewConverter(instance, viewConverterProvider.get());
  }

  public static void injectFactory(FormDialogRequestActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  public static void injectRequest(FormDialogRequestActivity instance, FormDialogRequest request) {
    instance.request = request;
  }

  public static void injectViewConverter(FormDialogRequestActivity instance,
      FormDialogViewConverter viewConverter) {
    instance.viewConverter = viewConverter;
  }
}
