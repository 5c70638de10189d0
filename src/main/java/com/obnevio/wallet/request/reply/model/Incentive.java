/*
 * Plain holder for one promotion's figures: its kind and pay method as int codes, and the discount
 * and savings mostly as strings.
 */
package com.obnevio.wallet.request.reply.model;

public class Incentive {
    public int incentiveType;                //促销的类型
    public int payType;                      //支付方式
    public String promotionName;             //promotion的名字
    public String discountedValue;           //折扣或者满减的值
    public int percentSaved;                 //省了多少钱 展示为百分比
    public String amountSaved;               //省下的实际钱数
    public String discountedPrice;           //打折后的实际价格
}
