/*
 * Checks that Gson maps literal JSON replies onto the wallet reply classes: enum members become
 * the constant of the field's enum type, absent members stay at their defaults, and a JSON string
 * holding escaped JSON stays plain text. One test sends a parsed Order through an Android Parcel
 * and reads it back, which needs the working Parcel that Robolectric provides on the JVM. Each
 * test builds its own Gson and parses its own literal, so the tests share no state and can run in
 * any order.
 */
package com.obnevio.wallet.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.obnevio.wallet.PayType;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.account.SendSmsConfirmationCodeReply;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.DiscountSource;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;
import com.obnevio.wallet.request.transcirption.TradeListReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wallet replies as the payment and transcription screens read them from their endpoints. */
@RunWith(RobolectricTestRunner.class)
public class WalletRepliesTest {

    @Test
    public void orderQueryReplyCarriesStatusAndPayType() {
        // Gson matches each enum string to a constant of the field's enum type and leaves the
        // field null when no constant matches, so a constant renamed on either side fails the enum
        // asserts below.
        OrderResult result = new Gson().fromJson("{\"code\":\"SUCCESS\",\"order\":{\"orderNumber\":\"N1\","
                + "\"status\":\"PAID\",\"payType\":\"ALIPAY_VOICE_NOTE\",\"chargedPrice\":1999,"
                + "\"totalPrice\":2999,\"orderType\":\"PURCHASE_PRODUCT\"}}", OrderResult.class);
        assertEquals("SUCCESS", result.code);
        assertEquals(OrderStatus.PAID, result.order.status);
        assertEquals(PayType.ALIPAY_VOICE_NOTE, result.order.payType);
        assertEquals(1999, result.order.chargedPrice);
        assertEquals(OrderType.PURCHASE_PRODUCT, result.order.orderType);
    }

    @Test
    public void payFailedReplyHasCodeWithoutOrder() {
        // Only code is present, and Gson leaves a field at its default when the JSON has no member
        // for it, so order stays null.
        OrderResult result = new Gson().fromJson("{\"code\":\"PAY_FAILED\"}", OrderResult.class);
        assertEquals("PAY_FAILED", result.code);
        assertNull(result.order);
    }

    @Test
    public void thirdPartyReplyKeepsPayInfoAsText() {
        // payInfo is a JSON string whose content is itself JSON; because the reply field is a
        // String, Gson unescapes it once and keeps it as text instead of parsing the inner object.
        OrderWithPayInfo reply = new Gson().fromJson("{\"order\":{\"payType\":\"WXPAY_VOICE_NOTE\"},"
                + "\"payInfo\":\"{\\\"appid\\\":\\\"wx1\\\"}\"}", OrderWithPayInfo.class);
        assertEquals(PayType.WXPAY_VOICE_NOTE, reply.order.payType);
        // The Java literal writes the inner quotes as \\\", so the JSON text holds \" and the
        // parsed value holds plain quotes, as the expected string shows.
        assertEquals("{\"appid\":\"wx1\"}", reply.payInfo);
    }

    @Test
    public void orderEnumsSurviveTheParcel() {
        // Parcel entries carry no names, so the copy matches only if createFromParcel reads the
        // enums and the order number in the same sequence that writeToParcel wrote them.
        Order order = new Gson().fromJson("{\"status\":\"REFUND\",\"payType\":\"BALANCE_ITUNES\","
                + "\"discountSource\":\"OFFER_CODE\",\"orderType\":\"BALANCE_DEPOSIT\",\"orderNumber\":\"N2\"}", Order.class);
        Parcel parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end of the data; without the rewind to 0,
        // createFromParcel would start reading past everything written.
        parcel.setDataPosition(0);
        Order copy = Order.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(OrderStatus.REFUND, copy.status);
        assertEquals(DiscountSource.OFFER_CODE, copy.discountSource);
        assertEquals(OrderType.BALANCE_DEPOSIT, copy.orderType);
        assertEquals("N2", copy.orderNumber);
    }

    @Test
    public void balanceAndAccountReplies() {
        // The total of 1234 and the 1000 that excludes iTunes differ, so reading the wrong JSON
        // member into nonITunesBalanceInCents fails the first assert.
        GetBalanceReply balance = new Gson().fromJson("{\"balanceInfo\":{\"totalBalanceInCents\":1234,"
                + "\"nonITunesBalanceInCents\":1000,\"balanceUnit\":\"coin\",\"previousPayClient\":\"ANDROID\"}}", GetBalanceReply.class);
        assertEquals(1000, balance.balanceInfo.nonITunesBalanceInCents);
        assertEquals(ClientType.ANDROID, balance.balanceInfo.previousPayClient);

        // bindCellPhone is true in the JSON, and a boolean defaults to false, so the assertTrue
        // shows the flag was really read from the reply.
        GetAccountInfoReply account = new Gson().fromJson("{\"account\":{\"bindCellPhone\":true,\"cellPhone\":\"138\","
                + "\"bindWechat\":true,\"wechatNickName\":\"w\",\"bindTradePasscode\":false,\"enable2Step\":true}}", GetAccountInfoReply.class);
        assertTrue(account.account.bindCellPhone);
        assertFalse(account.account.bindTradePasscode);
        assertEquals("w", account.account.wechatNickName);
    }

    @Test
    public void smsReplyFlagsRateLimits() {
        // Only tooOften is sent; the other flag is absent and reads false, so the two getters must
        // read separate fields.
        SendSmsConfirmationCodeReply reply = new Gson().fromJson("{\"tooOften\":true}", SendSmsConfirmationCodeReply.class);
        assertTrue(reply.isTooOften());
        assertFalse(reply.isRateLimitReched());
    }

    @Test
    public void tradeListPageCarriesNextToken() {
        // Gson takes the element type of data from the field's generic declaration, so it builds
        // trade objects rather than maps and tradeNumber can be read straight from the first
        // entry.
        TradeListReply reply = new Gson().fromJson("{\"data\":[{\"tradeNumber\":\"T1\",\"convertStatus\":1}],"
                + "\"pageToken\":\"p2\"}", TradeListReply.class);
        assertEquals("T1", reply.data.get(0).tradeNumber);
        assertEquals("p2", reply.pageToken);
    }
}
