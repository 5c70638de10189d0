/*
 * A SQL condition fragment paired with the argument values its text needs, in order.
 */
package com.evernote.android.data.sel;

import java.util.Collection;

public interface Selection {

    Collection<String> params();

    String sql();

}
