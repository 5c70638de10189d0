package com.evernote.android.arch.common.util
