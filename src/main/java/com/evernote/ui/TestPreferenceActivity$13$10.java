package com.evernote.ui;

public class TestPreferenceActivity$13$10 extends Thread {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$10(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        // Throws on this worker thread so the uncaught-exception and crash-reporting path gets
        // exercised.
        throw new RuntimeException("Crashing and Reporting From QA Screen");
    }
}
