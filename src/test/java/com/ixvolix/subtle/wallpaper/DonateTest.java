/*
 * Drives HomeActivity's donate flow under Robolectric against a local feed and IabHelper's static
 * catalogue and takesPayment switch. fillStore fills the catalogue before each test, and
 * emptyStore resets it afterwards. start() only builds the activity. openPanel then waits for the
 * inventory list's adapter before clicking the icon, and waits again for rows. The tests cover
 * three cases: a click before the inventory has arrived, a donate link at launch, and buying with
 * and without the store taking payment.
 */
package com.ixvolix.subtle.wallpaper;

import static com.ixvolix.subtle.wallpaper.FeedServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvolix.subtle.wallpaper.billing.IabHelper;
import com.ixvolix.subtle.wallpaper.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The donate panel, the donate link and donating, through HomeActivity with the billing stand-in's
 * catalogue holding SKUs 7, 1 and 3.
 */
@RunWith(RobolectricTestRunner.class)
public class DonateTest {
    private FeedServer feed;
    private HomeActivity activity;
    private ListView list;

    @Before
    public void fillStore() throws Exception {
        // Created before any activity so that the wallpapers.url property already points at this
        // server when HomeActivity starts.
        feed = new FeedServer();
        IabHelper.catalogue.put("7", new SkuDetails("7", "$7.00", "Seven"));
        IabHelper.catalogue.put("1", new SkuDetails("1", "$1.00", "One"));
        IabHelper.catalogue.put("3", new SkuDetails("3", "$3.00", "Three"));
    }

    @After
    public void emptyStore() throws Exception {
        // Both are static, so without this reset they would carry into the next test.
        IabHelper.catalogue.clear();
        IabHelper.takesPayment = false;
        feed.server.shutdown();
    }

    private ActivityController<HomeActivity> start(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.inventory_list);
        return controller;
    }

    private void openPanel() throws InterruptedException {
        // A click before this point gets the no-internet toast instead of the panel, as the first
        // test shows.
        idleUntil(() -> list.getAdapter() != null);
        activity.findViewById(R.id.donate_icon).performClick();
        idleUntil(() -> list.getChildCount() > 0);
    }

    private boolean panelShown() {
        return activity.findViewById(R.id.donate_layout).getVisibility() == View.VISIBLE;
    }

    private boolean owned(String sku) {
        // A fresh helper queries ownership of just this SKU. A null purchase means it is not
        // owned.
        return new IabHelper(activity, "").queryInventory(false, Collections.singletonList(sku)).getPurchase(sku) != null;
    }

    @Test
    public void donateIconOpensThePanelOnceTheInventoryIsIn() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Holding every AsyncTask keeps the inventory query from finishing, so the click below
        // comes before the inventory is in.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        start(null);
        activity.findViewById(R.id.donate_icon).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(panelShown());

        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks are released onto the real pool, so the query finishes in the background.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        openPanel();
        assertTrue(panelShown());
        assertEquals(3, list.getChildCount());
        // Rows are expected in ascending price, not in the insertion order 7, 1, 3.
        String[] prices = {"$1.00", "$3.00", "$7.00"};
        String[] descriptions = {"One", "Three", "Seven"};
        for (int i = 0; i < 3; i++) {
            assertEquals(prices[i], ((TextView) list.getChildAt(i).findViewById(R.id.donate_button)).getText().toString());
            assertEquals(descriptions[i], ((TextView) list.getChildAt(i).findViewById(R.id.donate_subtext)).getText().toString());
        }

        // The first back press only closes the panel. The second one finishes the activity.
        activity.onBackPressed();
        assertFalse(panelShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void donateLinkAsksForThePanelAtStart() {
        // A view link whose host is not donate starts the activity without a toast.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("videoder://elsewhere")));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The donate link at launch is answered like an early click on the icon: a no-internet
        // toast and no panel.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("videoder://donate")));
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(panelShown());
    }

    @Test
    public void tappingARowBuysOnlyWhenTheStoreTakesPayment() throws Exception {
        ActivityController<HomeActivity> controller = start(null);
        openPanel();

        // takesPayment is still false, so the $1.00 row fails with the purchase-error toast, shows
        // no dialog and leaves nothing owned.
        list.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(owned("1"));

        IabHelper.takesPayment = true;
        // Row 1 is the $3.00 SKU. After the thank-you dialog, the test waits until SKU 3 no longer
        // counts as owned.
        list.getChildAt(1).performClick();
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(thanks.isShowing());
        assertEquals(activity.getString(R.string.donate_successfull_subtext), shadowOf(thanks).getMessage().toString());
        idleUntil(() -> !owned("3"));
        assertFalse(owned("3"));
        controller.destroy();
    }
}
