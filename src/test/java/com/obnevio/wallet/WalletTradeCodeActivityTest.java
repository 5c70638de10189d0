/*
 * Drives WalletTradeCodeActivity.createTradePasscode against an HttpRequest that open() replaces.
 * Every GET and POST then fails at once with status 500, and each POST records its URL. With
 * AccountBalanceModel.enableTradePasscode unset, the test expects a post to a URL ending in
 * /password/create. With the flag set to false, it expects the wallet_connection_error toast.
 * tearDown clears both the replaced instance and the model's flag, since both outlive a test.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestGetBuilder;
import com.obnevio.httprequest.builder.HttpRequestPostBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Submitting the trade passcode: the request made and what the user sees when it fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class WalletTradeCodeActivityTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    /** The last posted url; every request fails with status 500, as a server error does. */
    String postedUrl;

    WalletTradeCodeActivity open() {
        // Installed before the activity is built, so requests made during create also go through
        // these builders.
        HttpRequest.instance = new HttpRequest() {
            @Override
            public HttpRequestGetBuilder get() {
                return new HttpRequestGetBuilder(mHttpClient) {
                    @Override
                    public void enqueue(HttpRequestResponse callback) {
                        // The failure is delivered inside enqueue, so the caller's failure
                        // handling runs before enqueue returns.
                        callback.onFailure(500, "HttpRequest Fail Status=500");
                    }
                };
            }

            @Override
            public HttpRequestPostBuilder post() {
                return new HttpRequestPostBuilder(mHttpClient) {
                    @Override
                    public void enqueue(HttpRequestResponse callback) {
                        // Only the latest POST's URL is kept.
                        postedUrl = mUrl;
                        callback.onFailure(500, "HttpRequest Fail Status=500");
                    }
                };
            }
        };
        // Only create runs; the activity is never started or resumed.
        return Robolectric.buildActivity(WalletTradeCodeActivity.class).create().get();
    }

    @After
    public void tearDown() {
        HttpRequest.instance = null;
        // The model is shared by the process, so the flag is reset to null for the next test.
        AccountBalanceModel.getInstance().enableTradePasscode = null;
    }

    @Test
    public void submittingBeforeThePasscodeSettingIsKnownCreatesThePasscode() {
        open().createTradePasscode();

        // The URL is the assertion's message, so a failure shows where the post went. If nothing
        // was posted, postedUrl is null and endsWith throws.
        assertTrue(postedUrl, postedUrl.endsWith("/password/create"));
    }

    @Test
    public void aFailedSubmitTellsTheUser() {
        // Sets the passcode setting as known and off before the activity opens.
        AccountBalanceModel.getInstance().enableTradePasscode = false;
        open().createTradePasscode();

        // ShadowToast reports the text of the most recently shown toast, so this checks the last
        // message the user saw.
        assertEquals(Evernote.getEvernoteApplicationContext().getString(R.string.wallet_connection_error),
                ShadowToast.getTextOfLatestToast());
    }
}
