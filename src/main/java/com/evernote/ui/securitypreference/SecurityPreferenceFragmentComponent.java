/*
 * Declares the entry point that fills a SecurityPreferenceFragment's injected fields.
 */
package com.evernote.ui.securitypreference;

public interface SecurityPreferenceFragmentComponent {
  void inject(SecurityPreferenceFragment securityPreferenceFragment);
}
