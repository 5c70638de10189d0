/*
 * Keep-annotated holder for an enable flag, a version code and channel strings.
 */
package com.evernote.payment;

import androidx.annotation.Keep;

import java.util.List;

@Keep
class RecurringConfig {

    public boolean enable;

    public long versionCode;

    public List<String> channels;

    public RecurringConfig() {}
}
