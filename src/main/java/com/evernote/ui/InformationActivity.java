package com.evernote.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.tracker.GATracker;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.FileUtils;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class InformationActivity extends LockableActivity {

    public final String getCopyRightYear() {
        String copyRight = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty(ReleaseProperties.PropertyType.BUILD,ReleaseProperties.Property.COPYRIGHT_YEAR);
        LockableActivity.LOGGER.info("getCopyRightYear from ReleaseProperties :"+(copyRight!=null?copyRight:"null"));
        if (copyRight != null  && !copyRight.equals("null")) {
            return copyRight;
        } else {
            LockableActivity.LOGGER.info("getCopyRightYear from stable value :2021");
            return "2021";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_layout);

        final TextView tvMesg = findViewById(R.id.mesg);
        Single.fromCallable(new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {
                // replaceFirst treats its first argument as a regular expression and replaces only
                // the first match, with the end year taken from getCopyRightYear.
                String msg = FileUtils.readFromRawResourceFile(InformationActivity.this.getApplicationContext(),
                        R.raw.notice).toString().replace("\n", "<br/>").replaceFirst("Copyright 2007-2019 Example Co.", new StringBuilder().append("Copyright 2007-").append(InformationActivity.this.getCopyRightYear()).append(" Example Co.").toString());
                // On Nougat and later, the overload with the legacy mode flag is used; older
                // releases only have the single-argument form.
                if (SystemUtils.isNougatOrGreater()) {
                    return Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    return Html.fromHtml(msg);
                }
            }

        }).subscribeOn(Schedulers.io())
                .onErrorReturnItem("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence msg) throws Exception {
                        tvMesg.setText(msg);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A page view is recorded on every start, not just the first.
        GATracker.trackPageView("/attributions");
    }

}
