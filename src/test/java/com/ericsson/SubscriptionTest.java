/*
 * Covers device registration, the subscription switches, the mobile-data consent alert, the
 * new-publications dialog and push notifications against the local ilibrary server. Each test
 * starts the app with Host.startApp. Tests that need registration or background work call
 * Host.startServices, and tests that need another network set it with Host.setNetwork before
 * building their screen. rowOf and switchFor find rows by their title text. server reads the
 * server's JSON directly, so checks can compare what the app sent with what the server stored.
 */
package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ericsson.download.Download;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.subscription.HttpClientSingleton;
import com.ericsson.subscription.Subscription;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
    }

    /**
     * Returns the JSON text that the shared client gives for the path under the ilibrary base.
     */
    private static String server(String call) {
        return HttpClientSingleton.getInstance().getJsonFromUrlRequest("http://localhost/ilibrary/" + call);
    }

    /**
     * Builds a new view for each row. Rows without a txt_title view are skipped. A title that is
     * not found throws AssertionError with that title as its message.
     */
    private int rowOf(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.txt_title);
            if (text != null && text.getText().toString().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    private Switch switchFor(ListView list, String title) {
        // No view is offered for reuse, so each call makes a new row, and its Switch is not one of
        // the ListView's own children.
        return (Switch) list.getAdapter().getView(rowOf(list, title), null, list).findViewById(R.id.sw_sub);
    }

    /** The first start registers the device with the server through the push service. */
    @Test
    public void firstStartRegistersTheDevice() throws Exception {
        Host.startServices();
        String regId = GCMRegistrar.getRegistrationId(main);
        assertFalse(regId.isEmpty());
        assertEquals(regId, Subscription.getInstance().getDevId());
        // The server must know the registered id; lastactivity answers status 200 for it.
        assertEquals(200, new JSONObject(server("lastactivity?dev_id=" + regId)).getInt("status"));
    }

    /** Switches follow the server's list; a toggle is sent, a failed one returns; local ones save. */
    @Test
    public void switchesFollowAndChangeTheServer() throws Exception {
        Host.startServices();
        String regId = GCMRegistrar.getRegistrationId(main);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Host.settle();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertTrue(switchFor(list, "White papers").isChecked());

        switchFor(list, "White papers").setChecked(false);
        Host.settle();
        // After White papers is turned off the server lists 2570 and 2590. The replace turns the
        // other order into this one, so either order passes. The saved sp_cat_2580 flag shows
        // White papers is category 2580.
        assertEquals("[2570,2590]", new JSONObject(server("subscribe?dev_id=" + regId)).getJSONObject("data")
                .getJSONArray("subs").toString().replace("2590,2570", "2570,2590"));
        assertFalse(Subscription.getInstance().get_saved_param("sp_cat_2580"));

        // An id the server doesn't know makes the request fail, so the switch must turn itself
        // back on.
        Subscription.getInstance().set_temp_dev_id("not-registered");
        Switch review = switchFor(list, "Ericsson Review");
        review.setChecked(false);
        Host.settle();
        assertTrue(review.isChecked());

        switchFor(list, "Allow mobile data").setChecked(true);
        // No settle is needed, so this local switch is saved at once, not through the server.
        assertTrue(Subscription.getInstance().get_saved_param("sp_download_mob_net"));
    }

    /** A switch row reused for another row, even with its request still open, changes only that row. */
    @Test
    public void reusedSwitchRowsChangeOnlyTheirOwnRow() throws Exception {
        Host.startServices();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Host.settle();
        ListView list = (ListView) screen.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        int white = rowOf(list, "White papers");
        int review = rowOf(list, "Ericsson Review");
        // Row 0 has another view type than White papers.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(white));

        // The White papers row is reused for the Allow mobile data row. Setting the mobile data
        // switch there must not reach the White papers listener, so sp_cat_2580 stays on.
        adapter.getView(rowOf(list, "Allow mobile data"), adapter.getView(white, null, list), list);
        Host.settle();
        assertTrue(Subscription.getInstance().get_saved_param("sp_cat_2580"));

        View row = adapter.getView(white, null, list);
        ((Switch) row.findViewById(R.id.sw_sub)).setChecked(false);
        // The switch is turned off and the row is reused for Ericsson Review before the request
        // ends. After settling, only 2580 must be off, and 2570 must still be on.
        adapter.getView(review, row, list);
        Host.settle();
        assertFalse(Subscription.getInstance().get_saved_param("sp_cat_2580"));
        assertTrue(Subscription.getInstance().get_saved_param("sp_cat_2570"));
    }

    /** On mobile data, the consent alert that a rotation closed shows again on the new screen. */
    @Test
    public void consentAlertReturnsAfterRotation() throws Exception {
        // The test's own note calls this network state mobile data.
        Host.setNetwork(false, true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("pub_id", 4010)).setup();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_download_mobile_network_title), shadowOf(consent).getTitle());
        screen.recreate();
        // The rebuilt screen shows a new alert object, not the old one.
        assertNotSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Publications the server lists as new fill the dialog and download by themselves on Wi-Fi. */
    @Test
    public void newPublicationsShowAndDownload() throws Exception {
        NewPublicationSharedPreferences.getInstance(main).setLastReceiveNewPublications(1420070400L);
        Host.startServices();
        // The started services leave the newPublications dialog with six entries. 30101 and 30102
        // are already downloaded without any click.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("newPublications");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.listView1);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30101));
        assertTrue(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30102));

        // The button must empty the stored list of new publications.
        dialog.getDialog().findViewById(R.id.imageButton).performClick();
        Host.settle();
        assertTrue(NewPublicationSharedPreferences.getInstance(main).getNewPublications().isEmpty());
    }

    /** On mobile data that is not allowed, the dialog still shows, nothing downloads. */
    @Test
    public void mobileDataRefusesAutoDownload() throws Exception {
        Host.setNetwork(false, true);
        NewPublicationSharedPreferences.getInstance(main).setLastReceiveNewPublications(1420070400L);
        Host.startServices();
        assertFalse(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30101));
        // Download isn't tracking 30101 either, so no download was even queued.
        assertFalse(Download.getInstance(main).getStatusOfPublication(30101));
    }

    /** A push becomes a notification whose intent opens the publication and downloads it. */
    @Test
    public void pushOpensThePublication() throws Exception {
        Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        push.setClassName(main, GCMIntentService.class.getName());
        push.putExtra("prd_id", "4010").putExtra("message", "A new white paper");
        // The push intent is only queued here; the checks after Host.startServices expect it
        // handled.
        main.startService(push);
        Host.startServices();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the publication id from prd_id, 4010.
        Notification notification = shadowOf(manager).getNotification(4010);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(4010, open.getIntExtra("pub_id", 0));

        // Opening the notification's intent must start the reader on pubId 4010 and download it.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Host.settle();
        Intent reader = shadowOf(opened).getNextStartedActivity();
        assertEquals(MainReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(4010, reader.getIntExtra("pubId", 0));
        assertTrue(HelperFactory.GetHelper().getPublicationsDAO().isDownload(4010));
    }
}
