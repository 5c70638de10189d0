/*
 * Record of one purchase attempt: who made it, which Evernote and provider SKUs it covers, its
 * state and its timestamps, plus free-form extras. State checks read mBillingState; isPending also
 * looks up the account for mUserId through the global account manager. Equality and hashing depend
 * only on the provider SKU.
 */
package com.evernote.market.billing.transactions;

import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class BillingInformation
{
  public String mBillingProviderName;
  public String mBillingProviderSku;
  public BillingState mBillingState;
  /**
   * Both dates default to the moment the object is constructed.
   */
  public Date mCreationDate = new Date();
  public String mEvernoteSku;
  public HashMap<String, String> mExtras;
  public String mId;
  public Date mLastModifiedDate = new Date();
  public String mPrefFilename;
  public int mUserId;

  /**
   * Two records count as equal when their provider SKUs match, even if their ids, users or states
   * differ. mBillingProviderSku must be set before equals or hashCode is called, or a
   * NullPointerException is thrown.
   */
  public boolean equals(Object paramObject)
  {
    if ((paramObject == null) || (!(paramObject instanceof BillingInformation)))
      return false;
    paramObject = (BillingInformation)paramObject;
    return this.mBillingProviderSku.equals(((BillingInformation)paramObject).mBillingProviderSku);
  }

  public String getBillingProviderName()
  {
    return this.mBillingProviderName;
  }

  public String getBillingProviderSku()
  {
    return this.mBillingProviderSku;
  }

  public BillingState getBillingState()
  {
    return this.mBillingState;
  }

  public Date getCreationDate()
  {
    return this.mCreationDate;
  }

  public String getEvernoteSku()
  {
    return this.mEvernoteSku;
  }

  public HashMap<String, String> getExtras()
  {
    return this.mExtras;
  }

  public String getId()
  {
    return this.mId;
  }

  public Date getLastModifiedDate()
  {
    return this.mLastModifiedDate;
  }

  public String getPrefFilename()
  {
    return this.mPrefFilename;
  }

  public int getUserId()
  {
    return this.mUserId;
  }

  /**
   * Matches equals, so records with the same provider SKU collide in hash-based collections.
   */
  public int hashCode()
  {
    return this.mBillingProviderSku.hashCode();
  }

  public boolean isPending()
  {
    // Pending unless the account already has the service level of the purchased SKU
    AppAccount localAppAccount = Global.accountManager().getAccount(this.mUserId);
    // True only in state PENDING_AT_EVERNOTE_SERVER, and then only when no account exists for
    // mUserId or the account's info matches the service level of the provider SKU. For example, a
    // PROVIDER_BILLING_LAUNCHED record is never pending, whatever the account.
    return (getBillingState() == BillingState.PENDING_AT_EVERNOTE_SERVER)
      && ((localAppAccount == null) || (localAppAccount.info().matchesUserServiceLevel(getBillingProviderSku())));
  }

  public boolean isStale()
  {
    // PENDING_AT_EVERNOTE_SERVER is the only state that is never stale; the other two states
    // always are.
    return (this.mBillingState == BillingState.PROVIDER_BILLING_LAUNCHED) || (this.mBillingState == BillingState.INVALID);
  }

  public void setBillingProviderName(String paramString)
  {
    this.mBillingProviderName = paramString;
  }

  public void setBillingProviderSku(String paramString)
  {
    this.mBillingProviderSku = paramString;
  }

  public void setBillingState(BillingState paramBillingState)
  {
    this.mBillingState = paramBillingState;
  }

  public void setCreationDate(Date paramDate)
  {
    this.mCreationDate = paramDate;
  }

  public void setEvernoteSku(String paramString)
  {
    this.mEvernoteSku = paramString;
  }

  public void setExtras(HashMap<String, String> paramHashMap)
  {
    this.mExtras = paramHashMap;
  }

  public void setId(String paramString)
  {
    this.mId = paramString;
  }

  public void setLastModifiedDate(Date paramDate)
  {
    this.mLastModifiedDate = paramDate;
  }

  public void setPrefFilename(String paramString)
  {
    this.mPrefFilename = paramString;
  }

  public void setUserId(int paramInt)
  {
    this.mUserId = paramInt;
  }

  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    // Each field goes on its own line, each line starting with a newline, so the output begins
    // with a blank line.
    localStringBuilder.append("\nPreffile = ").append(this.mPrefFilename).append("\nId = ").append(this.mId).append("\nCreation date = ").append(this.mCreationDate).append("\nModification date = ").append(this.mLastModifiedDate).append("\nEvernote sku = ").append(this.mEvernoteSku).append("\nProvider sku = ").append(this.mBillingProviderSku).append("\nProvider name = ").append(this.mBillingProviderName).append("\nuser id = ").append(this.mUserId).append("\nbilling state = ").append(this.mBillingState);
    if (this.mExtras != null)
    {
      localStringBuilder.append("\nextras size   = ").append(this.mExtras.size());
      // Extras appear in HashMap iteration order, which is not defined.
      Iterator<String> localIterator = this.mExtras.keySet().iterator();
      while (localIterator.hasNext())
      {
        String str = localIterator.next();
        localStringBuilder.append("\n extra: ").append(str).append(" = ").append(this.mExtras.get(str));
      }
    }
    else
    {
      localStringBuilder.append("\nno extras");
    }
    return localStringBuilder.toString();
  }

  /**
   * Each state carries an int id; getValue and fromInt convert between the constant and its id.
   */
  public static enum BillingState
  {
    INVALID(-1),
    PROVIDER_BILLING_LAUNCHED(1),
    PENDING_AT_EVERNOTE_SERVER(2);

    private int mState;

    private BillingState(int paramInt)
    {
      this.mState = paramInt;
    }

    public static BillingState fromInt(int paramInt)
    {
      BillingState[] arrayOfBillingState = values();
      int i = arrayOfBillingState.length;
      for (int j = 0; j < i; j++)
      {
        BillingState localBillingState = arrayOfBillingState[j];
        if (localBillingState.getValue() == paramInt)
          return localBillingState;
      }
      // For example, fromInt(2) returns PENDING_AT_EVERNOTE_SERVER, while 0 or any other id that
      // is not listed throws here.
      throw new RuntimeException("invalid billing state id");
    }

    public int getValue()
    {
      return this.mState;
    }
  }
}
