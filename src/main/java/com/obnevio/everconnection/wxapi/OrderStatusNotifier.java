/*
 * Holds one process-wide order type and triggers the matching order-status query on request.
 * Member orders go through PaymentRequest for the current account, and wallet orders go through
 * CommonPaymentRequest. notifyQueryOrderStatus reads only the last type that was set, so the
 * setter must run before WXPayEntryActivity's success path calls it.
 */
package com.obnevio.everconnection.wxapi;

import com.evernote.payment.PaymentRequest;
import com.evernote.util.Global;
import com.obnevio.wallet.CommonPaymentRequest;

/**
 * @Description : 定义通知类
 */
public class OrderStatusNotifier {
    public static final int ORDER_TYPE_MEMBER = 0;
    public static final int ORDER_TYPE_WALLET = 1;

    /**
     * Defaults to 0, so with no setter called it means ORDER_TYPE_MEMBER; any value other than 0
     * or 1 makes notifyQueryOrderStatus do nothing.
     */
    public int orderType;


    private OrderStatusNotifier(){}

    public static OrderStatusNotifier getInstance(){
        return OrderStatusNotifier.Holder.INSTANCE;
    }

    public void notifyQueryOrderStatus(){
        if(orderType == ORDER_TYPE_MEMBER){
            PaymentRequest.getInstance(Global.accountManager().getAccount().info()).paymentQueryWechatOnceOrder();
        } else if (orderType == ORDER_TYPE_WALLET){
            CommonPaymentRequest.getInstance().queryOrderStatus();
        }
    }

    public void setOrderTypeMember(){
        orderType = ORDER_TYPE_MEMBER;
    }

    public void setOrderTypeWallet(){
        orderType = ORDER_TYPE_WALLET;
    }

    /**
     * 创建新实例
     * 可以确保加载顺序并且保证线程安全
     * 【说明】嵌套类中的字段只会在使用时初始化
     */
    public static class Holder { public static final OrderStatusNotifier INSTANCE = new OrderStatusNotifier(); }
}
