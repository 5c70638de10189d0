package com.evernote.client.newtracker.base;

/**
 * 类名称：KeyName
 */
public class KeyName {

  /**
   * category 事件分类
   */
  public static final String CATEGORY = "category";

  /**
   * action 事件操作
   */
  public static final String ACTION = "action";

  /**
   * value 事件值
   */
  public static final String VALUE = "value";

  /**
   * label 事件标签
   */
  public static final String LABEL = "label";

  /**
   * screen 页面路由
   */
  public static final String SCREEN = "screen";

  /**
   * screen name 页面路由
   */
  public static final String SCREEN_NAME = "screen_name";

  /**
   * exception event
   */
  public static final String EXCEPTION_EVENT = "exception_event";

  /**
   * description
   */
  public static final String DESCRIPTION = "description";

  /**
   * ecommerce transaction
   */
  public static final String ECOMMERCE_TRANSACTION = "ecommerce_transaction";

  /**
   * ecommerce item
   */
  public static final String ECOMMERCE_ITEM = "ecommerce_item";

  /**
   * transaction id
   */
  public static final String TRANSACTION_ID = "transaction_id";

  /**
   * affiliation
   */
  public static final String AFFILIATION = "affiliation";

  /**
   * revenue
   */
  public static final String REVENUE = "revenue";

  /**
   * shipping
   */
  public static final String SHIPPING = "shipping";

  /**
   * tax
   */
  public static final String TAX = "tax";

  /**
   * currency code
   */
  public static final String CURRENCY_CODE = "currency_code";

  /**
   * sku
   */
  public static final String SKU = "sku";

  /**
   * PRODUCTION NAME
   */
  public static final String PRODUCTION_NAME = "productName";

  /**
   * PRICE
   */
  public static final String PRICE = "price";

  /**
   * quantity
   */
  public static final String QUANTITY = "quantity";

  /**
   * custom dimension
   */
  public static final String CUSTOM_DIMENSION = "custom_dimension";

  /**
   * host
   */
  public static final String HOST = "host";
  /**
   * 控制组和实验组标志
   */
  public static final String CONTROL_GROUP = "control_group";

  /**
   * referral uri
   */
  public static final String REFERRAL_URI = "referral_uri";

}
