/*
 * Stand-in for the in-app billing library's BillingProcessor (a billing service, not rebuilt here).
 * It answers as a store account that owns nothing: no purchase, no subscription, and a purchase
 * that is started never completes. No key, setting or call makes it report a purchase.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {

	/** Error code the store gives when billing is unavailable on the device. */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	private final IBillingHandler handler;
	private final Handler hoofdLus = new Handler(Looper.getMainLooper());

	public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
		this.handler = handler;
		// Like the store connection, initialisation is reported later on the main thread.
		hoofdLus.post(new Runnable() {
			public void run() {
				BillingProcessor.this.handler.onBillingInitialized();
			}
		});
	}

	public TransactionDetails getPurchaseTransactionDetails(String productId) {
		return null;
	}

	public TransactionDetails getSubscriptionTransactionDetails(String subscriptionId) {
		return null;
	}

	/** Starts no purchase: the store is unavailable, which the handler hears as an error. */
	public boolean purchase(Activity activity, String productId) {
		hoofdLus.post(new Runnable() {
			public void run() {
				handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
			}
		});
		return false;
	}
}
