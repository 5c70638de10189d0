package com.evernote.android.data;

public final class R {
}
