/*
 * Keeps one process-wide cache of a wallet user's balance, remaining transcription time, account
 * security flags, trade passcode setting and an RSA key. It fills that cache through asynchronous
 * HTTP calls to paths under the account's service URL. Each fetch method reads the auth token,
 * enqueues a request, and in its success callback parses the JSON reply with Gson into a field.
 * Balance and transcription-time updates go through setters that notify registered listeners.
 * Getters answer from the cache and return placeholders such as "- - - -", -1 or UNDEFINED until a
 * fetch succeeds, and rsaEncode can only encrypt once a getRsaPublicKey reply has arrived.
 */
package com.obnevio.wallet;

import android.util.Base64;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.audiotranscribe.common.TranscriptionAvailableTimeListener;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestPostBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.GetAvailableTimeReply;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.account.GetTradePasscodeSettingReply;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * There is one shared instance with a private constructor, and every piece of state is a public
 * mutable field, so callers can read or assign it directly as well as through the methods.
 */
public class AccountBalanceModel {

    /**
     * setBalanceInfo fires this callback, and the balance it passes is the formatted non-iTunes
     * amount, for example "12.30", not the total.
     */
    public interface OnBalanceChangeListener {
        void onBalanceChanged(String balance, String balanceUnit);
    }

    /**
     * setTranscriptionAvailableTime fires this callback with the raw value and its text from
     * OrderItemUtil.formatAvailableTime.
     */
    public interface OnTranscriptionAvailableTimeChangeListener {
        void OnTranscriptionAvailableTimeChanged(int transcriptionAvailableTime, String transcriptionAvailableTimeText);
    }

    /**
     * The add methods reject null and anything already present by equals, so a listener is told
     * once per change. Listeners must not add or remove themselves inside a callback, because the
     * for-each over an ArrayList would then throw ConcurrentModificationException.
     */
    public List<OnBalanceChangeListener> onBalanceChangeListenerList = new ArrayList<>();
    public List<OnTranscriptionAvailableTimeChangeListener> onTranscriptionAvailableTimeChangeListenerList = new ArrayList<>();

    /**
     * The "0.00" pattern always gives two fraction digits and at least one integer digit, so 5
     * cents formats as "0.05" and 12345 cents as "123.45".
     */
    public DecimalFormat decimalFormat;
    public BalanceInfo balanceInfo;
    public GetAccountInfoReply getAccountInfoReply;
    public RsaPrivateKey rsaPrivateKey;
    /**
     * The field is boxed so that null can mean the setting has not been loaded yet.
     */
    public Boolean enableTradePasscode;
    /**
     * A value of -1 means not fetched yet, and formattedTransAvailableTime turns it into an empty
     * string.
     */
    public int transcriptionAvailableTime;

    /**
     * The JVM creates the instance when this holder class is first initialized, normally on the
     * first getInstance call, and class initialization runs only once even across threads.
     */
    public static class SingleTonHolder {
        public static AccountBalanceModel accountBalanceModel = new AccountBalanceModel();
    }

    public static AccountBalanceModel getInstance() {
        return SingleTonHolder.accountBalanceModel;
    }

    private AccountBalanceModel() {
        decimalFormat = new DecimalFormat("0.00");
        transcriptionAvailableTime = -1;
    }

    public void addOnBalanceChangeListener(OnBalanceChangeListener onBalanceChangeListener) {
        if (onBalanceChangeListener != null && !onBalanceChangeListenerList.contains(onBalanceChangeListener)) {
            onBalanceChangeListenerList.add(onBalanceChangeListener);
        }
    }

    public void removeOnBalanceChangeListener(OnBalanceChangeListener onBalanceChangeListener) {
        onBalanceChangeListenerList.remove(onBalanceChangeListener);
    }

    public void addOnTranscriptionAvailableTimeChangeListener(OnTranscriptionAvailableTimeChangeListener onTranscriptionAvailableTimeChangeListener) {
        if (onTranscriptionAvailableTimeChangeListener != null && !onTranscriptionAvailableTimeChangeListenerList.contains(onTranscriptionAvailableTimeChangeListener)) {
            onTranscriptionAvailableTimeChangeListenerList.add(onTranscriptionAvailableTimeChangeListener);
        }
    }

    public void removeOnTranscriptionAvailableTimeChangeListener(OnTranscriptionAvailableTimeChangeListener onTranscriptionAvailableTimeChangeListener) {
        onTranscriptionAvailableTimeChangeListenerList.remove(onTranscriptionAvailableTimeChangeListener);
    }

    /**
     * The field is stored before notifying, so a listener that calls getBalanceAmount sees the new
     * value; listeners are called in registration order and null entries are skipped.
     */
    public void setBalanceInfo(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
        for(OnBalanceChangeListener listener : onBalanceChangeListenerList) {
            if(listener == null) {
                continue;
            }
            listener.onBalanceChanged(getBalanceAmount(), balanceInfo.balanceUnit);
        }
    }

    /**
     * Cents become currency units as a float, so 250 gives 2.5. Nothing cached gives 0, unlike the
     * string getters, which return a placeholder.
     */
    public float getAllBalance() {
        if(balanceInfo == null) {
            return 0;
        }
        return ((float)balanceInfo.totalBalanceInCents *1.0f)/100.0f;
    }

    /**
     * The total balance is formatted, so 12345 cents gives "123.45", and the dashes mark a balance
     * that has not loaded.
     */
    public String getAllBalanceAmount() {
        if(balanceInfo == null) {
            return "- - - -";
        }
        return decimalFormat.format(((float)balanceInfo.totalBalanceInCents *1.0f)/100.0f);
    }

    /**
     * The same formatting is used but reads nonITunesBalanceInCents, so this amount can be lower
     * than getAllBalanceAmount.
     */
    public String getBalanceAmount() {
        if(balanceInfo == null) {
            return "- - - -";
        }
        return decimalFormat.format(((float)balanceInfo.nonITunesBalanceInCents *1.0f)/100.0f);
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    /**
     * The method returns at once, and the cache and listeners change only if a reply arrives and
     * parses.
     */
    public void fetchAccountBalanceInfo() {
        String authToken = "";
        // If the token lookup throws, the exception is dropped and the request goes out with the
        // empty default token.
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e) {

        }
        HttpRequest.getInstance().get().header("auth-token", authToken).header
                ("User-Agent", UserAgentInterceptor.getUserAgentString()).url(
                        Global.accountManager().getAccount().info().getServiceUrl()
                                + "/third/wallet/balances/v1").param("clientType", "3").enqueue(
                new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String response) {
                        GetBalanceReply getBalanceReply = new Gson().fromJson(response, GetBalanceReply.class);
                        // Gson returns null for an empty body, and in that case the previous
                        // balance stays cached.
                        if(getBalanceReply == null) {
                            return;
                        }
                        setBalanceInfo(getBalanceReply.balanceInfo);
                    }

                    // A failed request changes nothing, so listeners are not called and the old
                    // balance remains.
                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }


    /**
     * Callers that only want the cached value and listener updates use this overload.
     */
    public void fetchTranscriptionAvailableTime() {
        fetchTranscriptionAvailableTime(null);
    }

    /**
     * Unlike the other fetches, this sends a POST whose body is the JSON of a default
     * RequestParams and passes the token under the header "auth".
     */
    public void fetchTranscriptionAvailableTime(TranscriptionAvailableTimeListener listener) {
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e) {
            Logger.e("fetchTranscriptionAvailableTime fetch token error:" + e.getMessage());
        }
        ((HttpRequestPostBuilder) HttpRequest.getInstance().post().header("auth", authToken).header("User-Agent", UserAgentInterceptor.getUserAgentString()).url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/voice/api/voice/getAvailableTime").isBody(true).body(new Gson().toJson(new RequestParams(), RequestParams.class))).enqueue(new HttpRequestResponse() {
            @Override
            public void onSuccess(int i, String response) {
                GetAvailableTimeReply getAvailableTimeReply = new Gson().fromJson(response, GetAvailableTimeReply.class);
                // Success needs both a parsed body and HTTP code 200, and any other code goes to
                // getAvailableTimeFailed with that code. The cache and its listeners are updated
                // before the optional listener receives the free-trial count, maximum duration and
                // data.
                if (getAvailableTimeReply != null && i == 200) {
                    setTranscriptionAvailableTime(getAvailableTimeReply.data);
                    if(listener != null){
                        listener.getAvailableAndFreeTimeSuccess(getAvailableTimeReply.freeTrialAvailableTimes,getAvailableTimeReply.freeTrialMaxDuration , getAvailableTimeReply.data);
                    }
                } else if (listener != null) {
                    listener.getAvailableTimeFailed(i);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On a transport or server failure the cached time stays as it was, and only the
                // optional listener hears the code.
                if(listener != null){
                    listener.getAvailableTimeFailed(code);
                }


            }
        });
    }

    /**
     * Every call notifies the listeners, even when the value is unchanged or is -1.
     */
    public void setTranscriptionAvailableTime(int transcriptionAvailableTime) {
        this.transcriptionAvailableTime = transcriptionAvailableTime;
        for(OnTranscriptionAvailableTimeChangeListener listener : onTranscriptionAvailableTimeChangeListenerList) {
            if(listener == null) {
                continue;
            }
            listener.OnTranscriptionAvailableTimeChanged(transcriptionAvailableTime, OrderItemUtil.formatAvailableTime(transcriptionAvailableTime));
        }
    }

    public String formattedTransAvailableTime() {
        if(transcriptionAvailableTime == -1) {
            return "";
        }
        return OrderItemUtil.formatAvailableTime(transcriptionAvailableTime);
    }

    /**
     * The parsed reply is only stored in getAccountInfoReply, with no listener, so callers must
     * read isShowSecurityAlert after the request has completed.
     */
    public void loadSecurityInfo() {
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e) {

        }
        HttpRequest.getInstance().get().header("auth-token", authToken).header
                ("User-Agent", UserAgentInterceptor.getUserAgentString()).url(
                        Global.accountManager().getAccount().info().getServiceUrl()
                                + "/third/wallet/accounts/v1").enqueue(
                new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String response) {
                        getAccountInfoReply = new Gson().fromJson(response, GetAccountInfoReply.class);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    /**
     * The alert shows when no info is loaded or when any of the four bindings is off. For example,
     * phone, passcode and WeChat bound but enable2Step false gives true, and only all four true
     * gives false.
     */
    public boolean isShowSecurityAlert() {
        if(getAccountInfoReply == null || getAccountInfoReply.account == null ||
                !getAccountInfoReply.account.bindCellPhone
                || !getAccountInfoReply.account.bindTradePasscode
                || !getAccountInfoReply.account.bindWechat
                || !getAccountInfoReply.account.enable2Step) {
            return true;
        }
        return false;
    }

    public GetAccountInfoReply getAccountInfoReply() {
        return getAccountInfoReply;
    }

    /**
     * Before the first balance load, UNDEFINED stands in for previousPayClient.
     */
    public ClientType lastRechargeClientType() {
        if(balanceInfo != null) {
            return balanceInfo.previousPayClient;
        } else {
            return ClientType.UNDEFINED;
        }
    }

    /**
     * This request sends only the auth-token header, without a User-Agent. The result goes to
     * enableTradePasscode, which stays null until a reply is parsed.
     */
    public void getTradePasscodeSetting() {
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e) {

        }
        HttpRequest.getInstance().get().header("auth-token", authToken).url(
                Global.accountManager().getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/password").enqueue(
                new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String response) {
                        GetTradePasscodeSettingReply getTradePasscodeSettingReply = new Gson().fromJson(response, GetTradePasscodeSettingReply.class);
                        enableTradePasscode = getTradePasscodeSettingReply.enableTradePasscode;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    public Boolean enableTradePasscode() {
        return enableTradePasscode;
    }

    /**
     * The request is skipped while a cached key has not passed expireTime, which is compared with
     * currentTimeMillis and so is in epoch milliseconds. The method returns before any reply, so
     * an rsaEncode call straight after a first call can still find no key.
     */
    public void getRsaPublicKey() {
        if(rsaPrivateKey != null && System.currentTimeMillis() <= rsaPrivateKey.expireTime) {
            return;
        }
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e) {

        }
        HttpRequest.getInstance().get().header("auth-token", authToken).header
                ("User-Agent", UserAgentInterceptor.getUserAgentString()).url(
                Global.accountManager().getAccount().info().getServiceUrl()
                        + "/third/wallet/accounts/v1/rsa/key").enqueue(
                new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String response) {
                        GetRsaPrivateKeyReply getRsaPrivateKeyReply = new Gson().fromJson(response, GetRsaPrivateKeyReply.class);
                        rsaPrivateKey = getRsaPrivateKeyReply.rsakey;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    /**
     * The cached publicKey is Base64-decoded as an X.509 key, the UTF-8 bytes of source are
     * encrypted with PKCS#1 v1.5, and the cipher text is Base64-encoded. The result is "" when no
     * key is cached or when any step throws.
     */
    public String rsaEncode(String source) {
        if( rsaPrivateKey == null) {
            return "";
        }
        String publicKey = rsaPrivateKey.publicKey;
        String outStr ="";
        try {
            //base64编码的公钥
            byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
            //RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // Android's Base64.DEFAULT wraps output at 76 characters and ends it with a newline.
            // The random padding means the same source encrypts differently on each call.
            outStr = Base64.encodeToString(cipher.doFinal(source.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;

    }
}
