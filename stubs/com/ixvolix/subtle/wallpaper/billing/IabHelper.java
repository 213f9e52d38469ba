package com.ixvolix.subtle.wallpaper.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the in-app billing helper: the store's billing service can't be had here, so this
 * is a plain in-process store. Its catalogue is filled by its caller (the start, a test). It
 * answers unpaid: a purchase goes through only once a test's own call has set takesPayment.
 */
public class IabHelper {
    public static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<>();
    public static boolean takesPayment = false;
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<>();

    private boolean asyncInProgress;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Ignores both arguments, where the real helper keeps them to bind the billing service and
     * verify signatures.
     */
    public IabHelper(Context context, String publicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Answers at once on the calling thread, where the real helper answers after the billing
        // service binds.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) {
        checkNotDisposed();
        Inventory inv = new Inventory();
        for (String sku : skus) {
            SkuDetails details = catalogue.get(sku);
            if (querySkuDetails && details != null) {
                inv.skuDetails.put(sku, details);
            }
            Purchase purchase = owned.get(sku);
            if (purchase != null) {
                inv.purchases.put(sku, purchase);
            }
        }
        return inv;
    }

    /**
     * Queries on the thread pool and answers on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        flagStartAsync();
        new AsyncTask<Void, Void, Inventory>() {
            @Override
            protected Inventory doInBackground(Void... params) {
                return queryInventory(querySkuDetails, skus);
            }

            @Override
            protected void onPostExecute(Inventory inv) {
                flagEndAsync();
                if (!disposed) {
                    listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed"), inv);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        flagStartAsync();
        if (!takesPayment) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(6, "Payment declined"), null);
            return;
        }
        Purchase purchase = new Purchase(sku);
        owned.put(sku, purchase);
        flagEndAsync();
        // Answers on the calling thread and starts no activity, where the real flow answers
        // through handleActivityResult.
        listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful"), purchase);
    }

    public void consume(Purchase purchase) {
        checkNotDisposed();
        if (purchase == null || !owned.remove(purchase.sku, purchase)) {
            throw new IllegalArgumentException("Not owned, so it can't be consumed");
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, because no purchase activity is ever started here.
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() {
        disposed = true;
    }

    private void flagStartAsync() {
        checkNotDisposed();
        if (asyncInProgress) {
            throw new IllegalStateException("Another async operation is in progress");
        }
        asyncInProgress = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("The helper is disposed");
        }
    }
}
