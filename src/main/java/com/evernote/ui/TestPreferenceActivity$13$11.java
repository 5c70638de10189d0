package com.evernote.ui;

import com.belvelin.IgnorableCrashGenerator;

//crash the current thread
public class TestPreferenceActivity$13$11 extends Thread {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$11(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        // The crash itself comes from IgnorableCrashGenerator; this thread only supplies a fresh
        // thread to crash on.
        IgnorableCrashGenerator.crash();
    }
}
