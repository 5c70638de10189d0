/*
 * A plain View subclass that holds one child-view field and whose constructor runs an empty init.
 */
package com.evernote.ui.landing.view;

import android.content.Context;
import android.view.View;

public class ResetVerifyView extends View {

  public View mGetCaptcha;

  public ResetVerifyView(Context context) {
    super(context);
    init();
  }

  public final void init() {

  }
}
