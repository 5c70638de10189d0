package com.evernote.ui;

import com.evernote.util.Global;

import java.util.concurrent.Callable;

import okhttp3.Request;

public class TestPreferenceActivity$13$13 implements Callable<Integer> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$13(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public Integer call()
            throws Exception {
        // Blocks the calling thread until the response arrives and keeps only the HTTP status
        // code.
        return Integer.valueOf(Global.httpClient().newCall(new Request.Builder().url("http://cleartext-check.example/").build()).execute().code());
    }
}
