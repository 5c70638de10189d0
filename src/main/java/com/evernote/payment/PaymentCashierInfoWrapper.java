/*
 * Namespace for the payment-type codes used when reading cashier information; the nested interface
 * holds only string constants, each equal to its own name.
 */
package com.evernote.payment;

/**
 * 用于解析新收银台获取收银台信息的结果
 **/

public class PaymentCashierInfoWrapper {

    public interface InnerInterfacePaymentType {
        String WXPAY = "WXPAY";
        String BASIC = "BASIC";
        String ALIPAY = "ALIPAY";
        // 微信续费
        String WXPAY_R = "WXPAY_R";
        // 支付宝按次包月
        String ALIPAY_P = "ALIPAY_P";
        // 支付宝直接续费
        String ALIPAY_R = "ALIPAY_R";
        // 支付宝一次性
        String ALIPAY_D = "ALIPAY_D";
        // apple支付
        String ITUNES = "ITUNES";
        // others指所有除上述支付方式外的支付宝
        String OTHERS = "OTHERS";
    }

}
