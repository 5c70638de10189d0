/*
 * Formats wallet order data for display: durations, prices, currency labels, signed amounts,
 * status text and colors, conversion status, payment-type names and order times. Every method is
 * static and keeps no state beyond two shared formatters. Text comes from the application
 * context's string resources, and some colors switch to a dark-mode variant when DarkModeUtils
 * reports dark mode. Unrecognised inputs give an empty string, or -1 from convertStatusColor.
 */
package com.obnevio.wallet;

import android.graphics.Color;

import com.evernote.Evernote;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class OrderItemUtil {

    /**
     * Two fixed decimals with no forced integer digit, so 0.5 prints as ".50".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("#.00");
    /**
     * The pattern is read from a string resource once, when the class loads.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Evernote.getEvernoteApplicationContext().getString(R.string.time_format));

    /**
     * Turns seconds into H:MM:SS, padding each part to two digits; hours are not capped. For 3725:
     * time is 3,725,000 ms, h = 1, m = 125,000 / 60,000 = 2, s = 5,000 / 1000 = 5, giving
     * "01:02:05".
     */
    public static String formatAvailableTime(int availableTime) {
        // Multiplying by 1000L keeps the millisecond value in long range.
        long time = availableTime * 1000L;
        int h = (int) (time / (1000 * 60 * 60));
        int m = (int) ((time - h * 1000L * 60 * 60) / (1000 * 60));
        int s = (int) (time % (1000 * 60)) / 1000;
        StringBuilder sb = new StringBuilder();
        sb.append(availableTimePartFormat(h))
                .append(":")
                .append(availableTimePartFormat(m))
                .append(":")
                .append(availableTimePartFormat(s));

        return sb.toString();
    }

    /**
     * Prefixes "0" when part / 10 is zero or less, which for non-negative parts means below 10: 7
     * gives "07", 12 gives "12".
     */
    public static String availableTimePartFormat(int part) {
        boolean multiples = part / 10 <= 0;
        return multiples ? "0" + part : String.valueOf(part);
    }

    /**
     * Converts cents to a two-decimal string: 1999 gives "19.99".
     */
    public static String price(int price){
        return decimalFormat.format((float) price * 1 / 100);
    }


    /**
     * Only "CNY" maps to a label and other codes give an empty string; type must not be null.
     */
    public static String currency(String type){
        String moneyLabel = "";
        if(type.equals("CNY")){
            moneyLabel = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.cny);
        }
        return  moneyLabel;
    }

    /**
     * True for balance deposits and for product purchases paid from the balance; these amounts are
     * shown in the wallet coin unit.
     */
    public static boolean isEverCoinSuffix(Order order) {
        if (order.orderType == OrderType.BALANCE_DEPOSIT) {
            return true;
        } else if (order.orderType == OrderType.PURCHASE_PRODUCT) {
            if (order.payType == PayType.BALANCE_NON_ITUNES || order.payType == PayType.BALANCE_ITUNES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paid deposits get "+ ", paid balance purchases get "- ", and anything else no sign. Coin
     * amounts get the coin suffix, others a ￥ prefix. A paid deposit of 1000 gives "+ 10.00"
     * followed by the coin label.
     */
    public  static String orderAmount(Order order) {

        StringBuilder sb = new StringBuilder();
        boolean isEverCoinSuffix = isEverCoinSuffix(order);
        if (order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT) {
            sb.append('+');
            sb.append(' ');
        } else if (order.status == OrderStatus.PAID && order.orderType == OrderType.PURCHASE_PRODUCT) {
            if (order.payType == PayType.BALANCE_ITUNES || order.payType == PayType.BALANCE_NON_ITUNES) {
                sb.append('-');
                sb.append(' ');
            }
        }

        if (isEverCoinSuffix) {
            return sb.toString().concat(decimalFormat.format((float) order.chargedPrice * 1 / 100)).concat(Evernote.getEvernoteApplicationContext().getString(R.string.ever_coin));
        } else {
            return sb.toString().concat("￥").concat(decimalFormat.format((float) order.chargedPrice * 1 / 100));
        }

    }

    /**
     * Maps each known status to its label; any other value, including null, gives an empty string.
     */
    public static String orderState(OrderStatus status){
        String stateStr = "";

        if(status == OrderStatus.UNPAID) {
            stateStr = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.order_processing);
        }else if(status == OrderStatus.FAILED) {
            stateStr = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.order_failed);
        }else if(status == OrderStatus.EXPIRED) {
            stateStr = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.order_expired);
        }else if(status == OrderStatus.PAID) {
            stateStr = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.order_succeed);
        }else if(status == OrderStatus.REFUND) {
            stateStr = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.order_refunded);
        }

        return stateStr;
    }


    /**
     * Paid deposits use the same color pair as in-progress conversions; every other order uses the
     * default text pair.
     */
    public static int orderAmountColor(Order order){
        int color;

        if(order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT){
            color =  Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode()? "#ff009a3d" : "#ff00b548");
        }else{
            color = Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode()? "#ffffffff" : "#ff333333");
        }
        return color;
    }

    /**
     * Refunds get their own color; every other status shares the one used for completed
     * conversions.
     */
    public static int orderStatusColor(OrderStatus status){

        int color;

        if(status == OrderStatus.REFUND) {
            color = Color.parseColor("#FD8E04");
        }else{
            color = Color.parseColor("#97A0B1");
        }

        return color;
    }



    /**
     * status is compared with ConvertStatus ordinals, so it depends on that enum's declaration
     * order; unmatched values give an empty string.
     */
    public static String convertStatus(int status){

        String statusString = "";
        if(status == ConvertStatus.COMPLETE.ordinal()) {
            statusString = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.transcribing_suc);
        }else if(status == ConvertStatus.CONVERTING.ordinal()){
            statusString = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.transcribing);
        }else if(status == ConvertStatus.CONVERT_FAILED.ordinal()){
            statusString = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.transcribing_failed);
        }

        return statusString;
    }

    /**
     * Uses the same ordinal comparison; unmatched values return -1.
     */
    public static int convertStatusColor(int status){

        int color = -1;
        if(status == ConvertStatus.COMPLETE.ordinal()) {
            color = Color.parseColor("#97A0B1");
        }else if(status == ConvertStatus.CONVERTING.ordinal()){
            color = Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode()? "#ff009a3d" : "#ff00b548");
        }else if(status == ConvertStatus.CONVERT_FAILED.ordinal()){
            color = Color.parseColor("#F76033");
        }
        return color;
    }


    /**
     * Every PayType constant falls into one of four label groups, so only null reaches the empty
     * string.
     */
    public static String payTypeDesc(PayType payType) {
        int res = -1;
        if (payType == PayType.BALANCE_NON_ITUNES || payType == PayType.BALANCE_ITUNES) {
            res = R.string.pay_type_balance;
        } else if (payType == PayType.WXPAY || payType == PayType.WXPAY_APP || payType == PayType.WXPAY_H5 || payType == PayType.WXPAY_OFF || payType == PayType.WXPAY_WEB || payType == PayType.WXPAY_VOICE_NOTE) {
            res = R.string.pay_type_wechat_pay;
        } else if (payType == PayType.ALIPAY || payType == PayType.ALIPAY_APP || payType == PayType.ALIPAY_H5 || payType == PayType.ALIPAY_WEB || payType == PayType.ALIPAY_VOICE_NOTE) {
            res = R.string.pay_type_alipay;
        } else if (payType == PayType.ITUNES_PAY) {
            res = R.string.pay_type_itunes_pay;
        }
        if (res != -1) {
            return Evernote.getEvernoteApplicationContext().getResources().getString(res);
        }
        return "";
    }

    /**
     * createTime is epoch milliseconds; DateFormat.format accepts the boxed Long as a Number of
     * milliseconds.
     */
    public static String orderTime(long createTime){
        String orderTime = simpleDateFormat.format(createTime);
        return orderTime;
    }

}
