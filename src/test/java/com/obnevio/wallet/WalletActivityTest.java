package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.obnevio.wallet.request.reply.model.BalanceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wallet screen shows the balance the account's balance model reports while it is open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class WalletActivityTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void aBalanceReplyWhileTheScreenIsOpenShowsTheBalanceAndItsUnit() {
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).create().get();
        try {
            BalanceInfo reply = new BalanceInfo();
            reply.nonITunesBalanceInCents = 1250;
            reply.balanceUnit = "CNY";
            // as AccountBalanceModel.fetchAccountBalanceInfo stores the balance reply
            AccountBalanceModel.getInstance().setBalanceInfo(reply);

            assertEquals("12.50", activity.balance.getText().toString());
            assertEquals("CNY", activity.balanceUnit.getText().toString());
        } finally {
            // the model lives as long as the process, which goes on to the next tests
            AccountBalanceModel.getInstance().removeOnBalanceChangeListener(activity);
            AccountBalanceModel.getInstance().balanceInfo = null;
        }
    }
}
