/*
 * Maps six fapiao expense categories to the Thrift integer codes 1 through 6, which
 * FapiaoDeliveryRecord reads and writes as its expenseCategory field. findByValue returns null for
 * any code outside that range, and getValue gives the code back.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum FapiaoExpenseCategory
  implements TEnum
{
  BUSINESS_SERVICE_FEE(1),  TECHNICAL_SERVICE_FEE(2),  DETAILS(3),  COMPUTER_ACCESSORIES(4),  OFFICE_SUPPLIES(5),  TECHNICAL_CONSULTATION_FEE(6);
  
  private final int value;
  
  private FapiaoExpenseCategory(int value)
  {
    this.value = value;
  }
  
  public static FapiaoExpenseCategory findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 1: 
      return BUSINESS_SERVICE_FEE;
    case 2: 
      return TECHNICAL_SERVICE_FEE;
    case 3: 
      return DETAILS;
    case 4: 
      return COMPUTER_ACCESSORIES;
    case 5: 
      return OFFICE_SUPPLIES;
    case 6: 
      return TECHNICAL_CONSULTATION_FEE;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
