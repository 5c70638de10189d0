package com.evernote.client.newtracker.base;

/**
 * 类名称：ICommerceTracker
 * 类描述：GA电商追踪接口
 */
public interface ICommerceTracker {

  /**
   * 追踪电商交易记录
   *
   * @param transactionId
   * @param name
   * @param sku
   * @param category
   * @param price
   * @param quantity
   * @param currencyCode
   */
  void trackECommerceItem(String transactionId, String name, String sku, String category,
                          double price, long quantity, String currencyCode);

  /**
   * 追踪电商交易结果
   *
   * @param transactionId
   * @param affiliation
   * @param revenue
   * @param shipping
   * @param tax
   * @param currencyCode
   */
  void trackECommerceTransaction(String transactionId, String affiliation, double revenue,
                                 double shipping, double tax, String currencyCode);
}
