/*
 * Fills five fields of a TemplateGalleryFragment that already exists: the ViewModel factory, the
 * feature utility, the JavaScript event parser and the two template appliers. injectMembers reads
 * each provider once per call and passes the value to a matching static setter in a fixed order.
 * The setters only assign fields, so they can also be called one at a time.
 */
package com.evernote.ui.templates.gallery;

import androidx.lifecycle.ViewModelProvider;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.util.FeatureUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateGalleryFragment_MembersInjector implements MembersInjector<TemplateGalleryFragment> {
  public final Provider<ViewModelProvider.Factory> factoryProvider;

  public final Provider<FeatureUtil> featureUtilProvider;

  public final Provider<CeJavascriptEventParser> eventParserProvider;

  public final Provider<PersonalTemplateApplier> personalTemplateApplierProvider;

  public final Provider<TemplateApplier> templateApplierProvider;

  /**
   * Keeps the five providers without calling them, so no dependency is created until injectMembers
   * runs.
   */
  public TemplateGalleryFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<FeatureUtil> featureUtilProvider, Provider<CeJavascriptEventParser> eventParserProvider,
      Provider<PersonalTemplateApplier> personalTemplateApplierProvider,
      Provider<TemplateApplier> templateApplierProvider) {
    this.factoryProvider = factoryProvider;
    this.featureUtilProvider = featureUtilProvider;
    this.eventParserProvider = eventParserProvider;
    this.personalTemplateApplierProvider = personalTemplateApplierProvider;
    this.templateApplierProvider = templateApplierProvider;
  }

  public static MembersInjector<TemplateGalleryFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<FeatureUtil> featureUtilProvider, Provider<CeJavascriptEventParser> eventParserProvider,
      Provider<PersonalTemplateApplier> personalTemplateApplierProvider,
      Provider<TemplateApplier> templateApplierProvider) {
    return new TemplateGalleryFragment_MembersInjector(factoryProvider, featureUtilProvider, eventParserProvider, personalTemplateApplierProvider, templateApplierProvider);
  }

  /**
   * Every call asks each provider again, so a recreated fragment receives whatever the providers
   * return at that moment. Fields are assigned in this order, and each one is set only after its
   * provider returns, so a provider that throws leaves its own field and all later ones unset
   * while earlier ones stay assigned.
   */
  @Override
  public void injectMembers(TemplateGalleryFragment instance) {
    injectFactory(instance, factoryProvider.get());
    injectFeatureUtil(instance, featureUtilProvider.get());
    injectEventParser(instance, eventParserProvider.get());
    injectPersonalTemplateApplier(instance, personalTemplateApplierProvider.get());
    injectTemplateApplier(instance, templateApplierProvider.get());
  }

  /**
   * Each setter writes one field directly, so those fields must be visible within this package,
   * and a null argument is stored without any check.
   */
  public static void injectFactory(TemplateGalleryFragment instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  public static void injectFeatureUtil(TemplateGalleryFragment instance,
      FeatureUtil featureUtil) {
    instance.featureUtil = featureUtil;
  }

  public static void injectEventParser(TemplateGalleryFragment instance,
      CeJavascriptEventParser eventParser) {
    instance.eventParser = eventParser;
  }

  public static void injectPersonalTemplateApplier(TemplateGalleryFragment instance,
      PersonalTemplateApplier personalTemplateApplier) {
    instance.personalTemplateApplier = personalTemplateApplier;
  }

  public static void injectTemplateApplier(TemplateGalleryFragment instance,
      TemplateApplier templateApplier) {
    instance.templateApplier = templateApplier;
  }
}
