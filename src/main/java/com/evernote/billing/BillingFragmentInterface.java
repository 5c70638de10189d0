package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;

import io.reactivex.Observable;

import java.util.Map;

/**
 * The interface for implementations of a billing fragment that handles purchase flow,
 * provides facilities for observing price data, and building an in app purchase dialog.
 */
public interface BillingFragmentInterface {

    /**
     * Notifies the active billing provider that the given {@code sku}
     * is to be purchased for the users current account
     *
     * @param sku The internal Evernote sku representing a particular billing product
     * @param host The {@link Activity} that is hosting this {@link BillingFragmentInterface}
     */
    void purchaseItem(String sku, Activity host);

    /**
     * Observes {@link Price} data corresponding to a map of Evernote internal skus (String skuId -> Price price)
     *
     * @return An {@link Observable} that emits a map of internal skus to their {@link Price}s
     */
    Observable<Map<String, Price>> observePriceEvents();

    /**
     * Inflates and returns the {@link Dialog} specified by the given {@code dialogId}
     */
    Dialog buildDialog(int dialogId);

    /**
     * Called by the activity to notify this {@link BillingFragmentInterface} of events that happened
     * within the host {@link Activity}.
     *
     * @param requestCode The purpose of the result
     * @param resultCode  The result of the Activity
     * @param data        The data produced during the Activity
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Replaces the offer code for later purchases. BillingFragment ignores null or empty values
     * and keeps its previous code.
     */
    void updateOfferCode(@Nullable String newOfferCode);
}
