/*
 * Hosts the ShowcaseFragment and a hidden donation panel that lists in-app products. onCreate
 * reads the launch intent for a donate link, binds views, fills the twenty product ids, adds the
 * fragment and starts IabHelper setup; on success it queries the inventory for those ids and gives
 * the found SkuDetails to a DonateAdapter on inventoryList. onDonateClicked reveals the panel only
 * once that adapter exists. Picking a row launches the purchase flow, whose result reaches
 * IabHelper through onActivityResult, and every finished flow is followed by ConsumePurchaseTask
 * consuming that product on a pool thread.
 */
package com.ixvolix.subtle.wallpaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvolix.subtle.wallpaper.utils.AppUtils;
import com.ixvolix.subtle.wallpaper.billing.IabHelper;
import com.ixvolix.subtle.wallpaper.billing.IabResult;
import com.ixvolix.subtle.wallpaper.billing.Inventory;
import com.ixvolix.subtle.wallpaper.billing.Purchase;
import com.ixvolix.subtle.wallpaper.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements DonateAdapter.OnSkuSelectedListener, ShowcaseFragment.DonateListener{

    private final String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";

    private IabHelper iabHelper;
    /**
     * Set by checkDonateIntent and read once, at the end of onCreate.
     */
    private boolean donateRequested;
    private View donateProgress, donateLayout, fragmentContainer;
    private ListView inventoryList;
    private ShowcaseFragment listFragment;
    /**
     * Filled once in onCreate; its order fixes the order of rows in the donate list because
     * collectSkuDetails walks it in sequence.
     */
    private List<String> skuList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColor(R.color.transparent_color, getWindow(), this);
        setContentView(R.layout.activity_home);

        // Has to run before the donateRequested check at the end of onCreate.
        checkDonateIntent();

        // Views must be bound before billing setup starts, since its callbacks use donateProgress
        // and inventoryList.
        findViews();

        // queryInventoryAsync reads skuList, so the ids have to be in place before setup begins.
        populateSkuList();

        listFragment = new ShowcaseFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, listFragment)
                .commit();

        // Any exception here is only printed; inventoryList then keeps no adapter and
        // onDonateClicked answers with the no-internet toast.
        try {
            iabHelper = new IabHelper(this, publicKey);
            donateProgress.setVisibility(View.VISIBLE);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        donateProgress.setVisibility(View.GONE);
                        // The callback installs a new adapter only when an inventory object comes
                        // back; otherwise the panel stays without one.
                        iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                if (inv != null) {
                                    DonateAdapter adapter = new DonateAdapter(HomeActivity.this, R.layout.donate_item,
                                            collectSkuDetails(inv), HomeActivity.this);
                                    inventoryList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {e.printStackTrace();}

        // If the inventory has not arrived by this point, the call shows the no-internet toast
        // instead of the panel.
        if (donateRequested) {
            onDonateClicked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper gets the first look at every result; only results it does not claim go on to
        // the superclass.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only an ACTION_VIEW intent whose URI carries the expected scheme and the host "donate" sets
     * the flag; any other launch leaves it false.
     */
    private void checkDonateIntent() {
        Intent openingIntent = getIntent();
        if (openingIntent != null && Intent.ACTION_VIEW.equals(openingIntent.getAction())) {
            Uri data = openingIntent.getData();
            if (data.getScheme() != null && data.getScheme().equals("videoder")) {
                if (data.getHost() != null && data.getHost().equals("donate")) {
                    donateRequested = true;
                }
            }
        }
    }

    /**
     * Twenty ids, "1" through "20" in ascending order; any id the store returns no details for is
     * dropped later by collectSkuDetails.
     */
    private void populateSkuList() {
        skuList.add("1");
        skuList.add("2");
        skuList.add("3");
        skuList.add("4");
        skuList.add("5");
        skuList.add("6");
        skuList.add("7");
        skuList.add("8");
        skuList.add("9");
        skuList.add("10");
        skuList.add("11");
        skuList.add("12");
        skuList.add("13");
        skuList.add("14");
        skuList.add("15");
        skuList.add("16");
        skuList.add("17");
        skuList.add("18");
        skuList.add("19");
        skuList.add("20");
    }

    private void findViews() {
        donateLayout = findViewById(R.id.donate_layout);
        // Starts hidden; only onDonateClicked shows it.
        donateLayout.setVisibility(View.GONE);

        fragmentContainer = findViewById(R.id.fragment_container);
        inventoryList = findViewById(R.id.inventory_list);
        donateProgress = findViewById(R.id.donate_progress);
    }

    @Override
    public void onBackPressed() {
        // With the panel open, Back closes it and reveals the fragment again instead of leaving
        // the activity.
        if (donateLayout.getVisibility() == View.VISIBLE) {
            AppUtils.revealView(fragmentContainer);
            donateLayout.setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After disposal the field is nulled, so a later onSkuSelected does nothing.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }

    @Override
    public void onDonateClicked() {
        // An adapter is only set once an inventory has loaded, so its presence decides between
        // showing the panel and the toast.
        if (inventoryList.getAdapter() != null) {
            donateLayout.setVisibility(View.VISIBLE);
            AppUtils.revealView(donateLayout);
        } else Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps skuList order and skips ids without details; for example, if only "3" and "7" have
     * details, the result holds those two, "3" first.
     */
    public List<SkuDetails> collectSkuDetails(Inventory inv) {
        List<SkuDetails> details = new ArrayList<>();

        for (String sku : skuList) {
            SkuDetails sd = inv.getSkuDetails(sku);
            if (sd != null) {
                details.add(sd);
            }
        }
        return details;
    }

    @Override
    public void onSkuSelected(final SkuDetails skuDetails) {
        if (iabHelper != null) {
            iabHelper.flagEndAsync();
            // 1001 is the request code; the flow's result returns through onActivityResult, which
            // passes it to handleActivityResult.
            iabHelper.launchPurchaseFlow(this, skuDetails.getSku(), 1001, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess()) {
                        showThanksDialog();
                    } else {
                        // Only response code 6 produces a toast; any other failure ends without a
                        // message.
                        if (result.getResponse() == 6) {
                            Toast.makeText(HomeActivity.this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after every finished flow, whether it succeeded or not.
                    new ConsumePurchaseTask().consume(skuDetails.getSku());
                }
            });
        }
    }

    /**
     * queryInventory and consume are called synchronously in doInBackground, which keeps them off
     * the main thread.
     */
    private class ConsumePurchaseTask extends AsyncTask<Void, Void, Boolean> {
        private String sku;

        public void consume(String sku) {
            this.sku = sku;
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            try {
                // Queries only this one id to obtain its Purchase.
                Inventory inv = iabHelper.queryInventory(true, skuList);
                Purchase purchase = inv.getPurchase(sku);

                iabHelper.consume(purchase);
            } catch (Exception e) {
                // Any exception from the query or the consume is printed and turns into a false
                // result.
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    private void showThanksDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.donate_successfull_subtext))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog.create().show();
    }
}
