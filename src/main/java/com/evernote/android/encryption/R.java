package com.evernote.android.encryption;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
}
