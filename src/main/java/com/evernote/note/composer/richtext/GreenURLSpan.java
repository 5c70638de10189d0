/*
 * Link span drawn in the app's green colour: the superclass first applies its usual link styling,
 * then the text colour is overridden from resources.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;

import com.evernote.Evernote;
import com.obnevio.everconnection.R;

public class GreenURLSpan extends URLSpan {

    public GreenURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        Context context = Evernote.getEvernoteApplicationContext();
        ds.setColor(context.getResources().getColor(R.color.v6_green));
    }

}
