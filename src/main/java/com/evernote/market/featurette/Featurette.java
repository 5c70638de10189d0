/*
 * Turns a SKU string into its internal form. Only strings found exactly in InternalSKUs.ALL_SKUS
 * count as paid; every other string, including null, counts as unpaid.
 */
package com.evernote.market.featurette;

import com.evernote.billing.InternalSKUs;

public class Featurette
{
  public static String getInternalSku(String paramString)
  {
    if (isPaidSku(paramString))
      return paramString.replace("-", "_");
    return null;
  }

  public static boolean isPaidSku(String paramString)
  {
    if (paramString == null)
      return false;
    String[] arrayOfString = InternalSKUs.ALL_SKUS;
    int j = arrayOfString.length;
    for (int i = 0; i < j; i++)
    {
      String str = arrayOfString[i];
      if (str.equals(paramString))
        return true;
    }
    return false;
  }
}
