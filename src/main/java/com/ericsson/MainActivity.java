/*
 * Main bookshelf screen. It shows one of two bookshelf fragments in main_fragment_layout, swaps
 * them in flip, and restores the one that was shown from its saved tag. Two broadcast receivers,
 * registered in onStart and removed in onStop, drive a new-publications dialog. The shared flag
 * isLoadListNewPub holds that dialog back while a mobile-data consent alert is open. A launch or
 * new intent with a nonzero "pub_id" stores that id; when checkConnection allows, Request fetches
 * the publication in the background, opens it in the reader, clears the id and starts a
 * subscription request.
 */
package com.ericsson;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ericsson.bookshelf.Adapter;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.Constants;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.objects.Book;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.server_com.LoadIssueInterface;
import com.ericsson.server_com.NetworkState;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.ericsson.subscription.DialogNewPublications;
import com.ericsson.subscription.Subscription;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter.ShowFragment callbacks open issue, archive and archive-type screens, and
 * LoadIssueInterface lets a fragment ask for the shelf to be refreshed.
 */
public class MainActivity extends AlertActivity implements Adapter.ShowFragment, LoadIssueInterface {
    /**
     * Stays null until it is rebuilt from saved state or created by the first flip.
     */
    private BookShelf_ListView_Fragment bookShelf_listview;
    /**
     * Created in onCreate on both the fresh and the restored path, and shown by default on a fresh
     * start.
     */
    private Bookshelf_ListShelf bookShelf_fragment;
    /**
     * Recreated in onStart or displayDialogNewPublications when it is null.
     */
    private DialogNewPublications newPublications;

    /**
     * Set by checkConnection only when no internet connection exists at all; onResume then shows
     * the internet-state alert once and clears it.
     */
    public boolean isDisplayAlert = false;
    private static final String TAG = "MainActivity";
    /**
     * Shared across instances. It is false only while the mobile-data consent alert is open, which
     * keeps a second alert and the new-publications dialog from appearing over it. Either alert
     * button sets it back to true, and so does onDestroy, since the alert closes with the screen.
     */
    public static boolean isLoadListNewPub = true;
    /**
     * While true, showIssue, showIssueArchive and showArchivePublication start nothing.
     */
    public static boolean isInit = false;
    /**
     * Flipped on each call to flip.
     */
    boolean state = false;

    /**
     * Shows the dialog only when StaticData has a pending start and no consent alert is open;
     * otherwise the pending start stays set for onStart or the alert's No button.
     */
    private final BroadcastReceiver notify_start_DialogNewPublications = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.log(TAG, "notify_start_DialogNewPublications, " +
                    "StaticData.getStartDialogNewPub() = " + StaticData.getStartDialogNewPub());
            if (StaticData.getStartDialogNewPub() && isLoadListNewPub) {
                displayDialogNewPublications();
            }
        }
    };

    /**
     * Handles a new notification. If the dialog is already showing, it refreshes its data through
     * a subscription request. Otherwise, when no dialog start is pending and no alert is open, it
     * first clears the stored publications so the request rebuilds the list.
     */
    private final BroadcastReceiver notify_GetNewNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.log(TAG, "notify_GetNewNotification");
            if (NewPublicationSharedPreferences.getInstance(context).isHaveNewNotification()) {
                Debug.log(TAG, "notify_GetNewNotification, isHaveNewNotification()");
                if (newPublications != null
                        && newPublications.getDialog() != null
                        && newPublications.getDialog().isShowing()) {
                    Debug.log(TAG, "notify_GetNewNotification, update dialog");

                    // checkConnection is called here only for its side effects: it may open the
                    // consent alert or set isDisplayAlert. The isLoadListNewPub check keeps a
                    // second alert from opening.
                    if (isLoadListNewPub && Subscription.getInstance().get_saved_param("sp_download_articles")) {
                        checkConnection(context);
                    }

                    Subscription.getInstance().startRequest();
                } else if (!StaticData.getStartDialogNewPub() && isLoadListNewPub) {
                    Debug.log(TAG, "notify_GetNewNotification, show dialog");
                    // Cleared before the request so the dialog later lists only what the request
                    // returns.
                    NewPublicationSharedPreferences.getInstance(context).clearNewPublications();
                    if (Subscription.getInstance().get_saved_param("sp_download_articles")) {
                        checkConnection(context);
                    }
                    Subscription.getInstance().startRequest();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is static and may already exist, so it is set only when missing.
        if (HelperFactory.GetHelper() == null) {
            HelperFactory.SetHelper(this.getApplicationContext());
        }

        // A notification launch carries pub_id, and 0 counts as no id, so only a nonzero id is
        // stored. Without the key, any id stored earlier is cleared so it is not fetched again. A
        // key holding 0 leaves the stored id as it was.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pub_id")) {
            Debug.log(TAG, "onCreate, pub_id = " + getIntent().getIntExtra("pub_id", 0));
            if (getIntent().getIntExtra("pub_id", 0) != 0) {
                NewPublicationSharedPreferences.getInstance(this).setNotificationPublicationId(getIntent().getExtras().getInt("pub_id"));
            }
        } else {
            Debug.log(TAG, "onCreate, intent == null or pub_id == null");
            NewPublicationSharedPreferences.getInstance(MainActivity.this).clearNotificationPublicationId();
        }

        this.setContentView(R.layout.main_fragment_view);

        StaticData.getInstance(this).restoreSavePath();

        Subscription subscription = Subscription.getInstance();
        subscription.init(this);

        newPublications = new DialogNewPublications();

        // These GCM checks throw when the device or the manifest cannot use GCM.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        final String regId = GCMRegistrar.getRegistrationId(this);

        Debug.log(TAG, "onCreate, regId : " + regId);
        // An empty id means this device is not registered yet, so registration is requested; an
        // existing id is handed straight to Subscription.
        if (regId.equals("")) {
            GCMRegistrar.register(this, getString(R.string.gcm_registration_id));
        } else {
            Debug.log(TAG, "GSM, Already registered: " + regId);
            subscription.set_temp_dev_id(regId);
        }

        StaticData.getInstance(MainActivity.this).restoreScreenSize();

        Debug.log(TAG, "onCreate, NotificationPublicationId = " + NewPublicationSharedPreferences.getInstance(this).getNotificationPublicationId());
        // -1 means no publication is pending from a notification. When the connection is usable,
        // Request runs and starts the subscription request itself in onPostExecute; otherwise the
        // subscription request starts here. If the consent alert opened instead, its Yes button
        // starts Request later.
        if (NewPublicationSharedPreferences.getInstance(this).getNotificationPublicationId() != -1) {
            if (checkConnection(MainActivity.this)) {
                startRequest();
            } else {
                subscription.startRequest();
            }
        } else {
            subscription.startRequest();
        }

        Debug.log(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        // Both fragments are recreated, and the one whose tag onSaveInstanceState stored goes back
        // into the container; the tags must match those used in flip.
        if (savedInstanceState != null) {
            Log.i("Fragments", savedInstanceState.getString("bookshelf"));
            bookShelf_listview = new BookShelf_ListView_Fragment();
            bookShelf_fragment = new Bookshelf_ListShelf();
            if (savedInstanceState.getString("bookshelf").equals("bookshelf_listview"))
                getFragmentManager().beginTransaction().replace(R.id.main_fragment_layout, bookShelf_listview, "bookshelf_listview").commit();
            if (savedInstanceState.getString("bookshelf").equals("bookshelf"))
                getFragmentManager().beginTransaction().replace(R.id.main_fragment_layout, bookShelf_fragment, "bookshelf").commit();
        } else {
            // Fresh start: the shelf fragment is shown first.
            FragmentManager fragmentmanager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();
            bookShelf_fragment = new Bookshelf_ListShelf();
            fragmentTransaction.replace(R.id.main_fragment_layout, bookShelf_fragment, "bookshelf");
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns true on a non-mobile network with internet, or on mobile data once permission has
     * been given. On mobile data without permission it returns false and shows a non-cancelable
     * consent alert, unless one is already open. With no connection it returns false and sets
     * isDisplayAlert. Example: on mobile, not permitted, alert already open → false, and no new
     * alert.
     */
    public boolean checkConnection(final Context context) {
        // Reset on each call so onResume acts only on the latest outcome.
        isDisplayAlert = false;
        if (NetworkState.isConnectedMobile(context)) {
            //check mobile permission
            if (!NetworkState.isMobilePermitted(context)) {
                if (isLoadListNewPub) {
                    // Cleared before the alert opens so receivers, onStart and further calls hold
                    // back until a button sets it again.
                    isLoadListNewPub = false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false)
                            .setTitle(context.getString(R.string.alert_download_mobile_network_title))
                            .setMessage(context.getString(R.string.alert_download_mobile_network_message))
                            .setNegativeButton(context.getString(R.string.alert_download_mobile_network_button_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // No: refusal is recorded and the pending publication
                                            // id dropped so it is not fetched; a dialog start
                                            // deferred while the alert was open is then shown.
                                            NetworkState.isMobilePermission = false;
                                            NewPublicationSharedPreferences.getInstance(context).clearNotificationPublicationId();
                                            isLoadListNewPub = true;

                                            if (StaticData.getStartDialogNewPub()) {
                                                displayDialogNewPublications();
                                            }
                                        }
                                    }
                            )
                            .setPositiveButton(context.getString(R.string.alert_download_mobile_network_button_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            // Yes: permission is recorded and the pending
                                            // publication is fetched.
                                            NetworkState.isMobilePermission = true;
                                            isLoadListNewPub = true;
                                            startRequest();
                                        }
                                    }
                            );
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Debug.log(TAG, "alertDialog is show");
                }
                // False both when the alert has just opened and when one is already open.
                return false;
            }
        } else {
            Debug.log(TAG, "checkConnection, not mobile internet");
            if (!NetworkState.isConnectingToInternet(context)) {
                Debug.log(TAG, "checkConnection, internet not available");
                isDisplayAlert = true;
                return false;
            }
        }
        return true;
    }

    // Custom title for actionbar
    @Override
    public void setTitle(int res) {
        // Replaces the action bar title with an inflated custom view using the bundled font, and
        // hides the default title, logo and home icon.
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_bookshelf, null);
        TextView title = (TextView) v.findViewById(R.id.txt_actionbar_custom_title);
        Typeface font = Typeface.createFromAsset(getAssets(), "EricssonSans-Regular.ttf");
        title.setTypeface(font);
        title.setText(getResources().getString(res));
        getActionBar().setCustomView(v);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    // Menu and its actions
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // On Subscriptions click
            case R.id.menu_settings:
                menu_subscriptions();
                break;
            // On HELP click
            case R.id.menu_help:
                try {
                    // Colons in the version name are shown as dots, so "1:2" reads "1.2".
                    String app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.app_name));
                    adb.setMessage("App version: " + app_ver.replace(":", "."));
                    adb.setPositiveButton("OK", null);
                    adb.show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Both handled items still pass on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Subscriptions activity
    private void menu_subscriptions() {
        // The helper is set again with the application context before the subscriptions screen
        // opens.
        HelperFactory.SetHelper(getApplicationContext());
        Intent subscription = new Intent(this, SubscriptionActivity.class);
        startActivity(subscription);
    }

    // Display reviewInfo
    @Override
    public void showIssue(final Book book) {
        if (!isInit) {
            Intent intent = new Intent(this, ReviewInfo.class);
            // The issue screen receives the book id under "issue_id".
            intent.putExtra("issue_id", book.getId());
            startActivity(intent);
        }
    }

    @Override
    public void showIssueArchive() {
        if (!isInit) {
            Intent intent = new Intent(this, IssueArchive.class);
            startActivity(intent);
        }
    }

    @Override
    public void showArchivePublication(Book.ArchiveType type) {
        if (!isInit) {
            Intent intent = new Intent(this, ArchiveInfo.class);
            // The archive screen reads the requested type from the "type" extra.
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    // Display search activity
    public void showSearch() {
        Intent search = new Intent(this, SearchFragment.class);
        startActivity(search);
    }

    // Switch between the shelf and the list view
    public void flip() {
        // Whichever fragment is attached is replaced by the other. Commits run later, so the
        // second check still sees the state before the first replacement, and at most one swap
        // happens. Example: shelf attached → list view scheduled; the list view is not yet
        // attached, so nothing else happens.
        state = !state;

        if (bookShelf_listview == null) {
            bookShelf_listview = new BookShelf_ListView_Fragment();
        }
        if (bookShelf_fragment == null) {
            bookShelf_fragment = new Bookshelf_ListShelf();
        }

        if (bookShelf_fragment.isAdded())
            getFragmentManager().beginTransaction().replace(R.id.main_fragment_layout, bookShelf_listview, "bookshelf_listview").commit();

        if (bookShelf_listview.isAdded())
            getFragmentManager().beginTransaction().replace(R.id.main_fragment_layout, bookShelf_fragment, "bookshelf").commit();
    }

    // Save instance for bookshelf
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tag of the fragment in the container; onCreate reads it back to choose which
        // fragment to restore.
        outState.putString("bookshelf", getFragmentManager().findFragmentById(R.id.main_fragment_layout).getTag());
    }

    @Override
    protected void onStart() {
        super.onStart();

        Debug.log(TAG, "onStart");

        if (newPublications == null)
            newPublications = new DialogNewPublications();

        // Only when no consent alert is open: a pending start shows the dialog; otherwise it is
        // shown if stored publications exist and it is not already showing.
        if (isLoadListNewPub) {
            if (StaticData.getStartDialogNewPub()) {
                displayDialogNewPublications();
            } else {
                if ((newPublications.getDialog() == null
                        || !newPublications.getDialog().isShowing())
                        && NewPublicationSharedPreferences.getInstance(this).getNewPublications() != null
                        && NewPublicationSharedPreferences.getInstance(this).getNewPublications().size() > 0) {
                    displayDialogNewPublications();
                }
            }
        }

        // Same handling as the new-notification receiver, without the connection check.
        if (NewPublicationSharedPreferences.getInstance(this).isHaveNewNotification()) {
            Debug.log(TAG, "onStart, isHaveNewNotification()");

            if (newPublications.getDialog() != null
                    && newPublications.getDialog().isShowing()) {
                Debug.log(TAG, "onStart, newPublications getShowsDialog");
                Subscription.getInstance().startRequest();
            } else if (!StaticData.getStartDialogNewPub() && isLoadListNewPub) {
                Debug.log(TAG, "onStart, isHaveNewNotification");
                NewPublicationSharedPreferences.getInstance(this).clearNewPublications();
                Subscription.getInstance().startRequest();
            }
        }

        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // screen is visible; the two lists of receivers must stay the same.
        final IntentFilter intentFilter_start = new IntentFilter();
        intentFilter_start.addAction(Constants.notifyDialogNewPublicationsStart);
        registerReceiver(notify_start_DialogNewPublications, intentFilter_start);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.notifyGetNewNotification);
        registerReceiver(notify_GetNewNotification, intentFilter);

        // Analytics sessions open here and close in onStop.
        EasyTracker.getInstance(this).activityStart(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.log(TAG, "onResume");

        // Shown once, then cleared.
        if (isDisplayAlert) {
            NetworkState.showAlertInternetState(this);
            isDisplayAlert = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.log(TAG, "onNewIntent");

        // Handles a notification arriving while the activity exists, as onCreate does, but fetches
        // only when no alert is open and the connection is usable; no subscription request starts
        // here otherwise.
        if (intent.getExtras() != null && intent.getExtras().containsKey("pub_id")) {
            Debug.log(TAG, "onNewIntent, pub_id = " + intent.getIntExtra("pub_id", 0));
            if (intent.getIntExtra("pub_id", 0) != 0) {
                NewPublicationSharedPreferences.getInstance(this).setNotificationPublicationId(intent.getIntExtra("pub_id", 0));

                if (isLoadListNewPub && checkConnection(MainActivity.this)) {
                    startRequest();
                }
            }
        }
    }

    public void startRequest() {
        Request request = new Request();
        // The thread pool lets the fetch run alongside other AsyncTasks instead of waiting behind
        // them.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Must pair with the registrations in onStart.
        unregisterReceiver(notify_start_DialogNewPublications);
        unregisterReceiver(notify_GetNewNotification);

        EasyTracker.getInstance(this).activityStop(this);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        Debug.log(TAG, "onDestroy");
        isLoadListNewPub = true;
        super.onDestroy();
    }

    // Interface for refresh data from caller fragment
    @Override
    public void finishLoadIssue() {
        Debug.log("Fragments", "finishLoadIssue");

        // Only the shelf fragment is refreshed, and only while it is attached.
        if (bookShelf_fragment.isAdded()) {
            bookShelf_fragment.setAdapter();
        }
    }

    private void displayDialogNewPublications() {
        Debug.log(TAG, "displayDialogNewPublications");

        // The pending start is consumed first, even when there is nothing to show.
        StaticData.setStartDialogNewPub(false);

        if (NewPublicationSharedPreferences.getInstance(getApplicationContext()).getNewPublications() != null
                && NewPublicationSharedPreferences.getInstance(getApplicationContext()).getNewPublications().size() > 0) {

            if (newPublications == null){
                newPublications = new DialogNewPublications();
            }

            // An open dialog is updated in place; otherwise it is shown under the
            // "newPublications" tag.
            if(newPublications.getDialog() != null
                    && newPublications.getDialog().isShowing()){
                Debug.log(TAG, "displayDialogNewPublications, updateDialog");
                //notify ListAdapter
                newPublications.notifyDataSetChanged();
            }else{
                Debug.log(TAG, "displayDialogNewPublications, showDialog");
                //show dialog window
                newPublications.show(getFragmentManager(), "newPublications");
            }
        } else {
            Debug.log(TAG, "No New Publications" );
        }
    }


    public void show_reader(Publications pub) {
        Debug.log(TAG, "show_reader isConnected");

        try {
            // A download is queued only if the publication is not stored yet. The reader opens
            // either way, also when the database check fails.
            if (!HelperFactory.GetHelper().getPublicationsDAO().isDownload(pub.getId())) {
                Download.getInstance(getApplicationContext()).setPubToDownload(pub);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Intent show_reader = new Intent(getApplicationContext(), MainReaderActivity.class);
        // The reader receives the id under "pubId".
        show_reader.putExtra("pubId", pub.getId());
        startActivity(show_reader);
    }

    /**
     * Fetches the publication whose id came from a notification and parses its "data" field into
     * Publications on a background thread.
     */
    class Request extends AsyncTask<Void, Void, Publications> {
        @Override
        protected Publications doInBackground(Void... params) {
            Debug.log(TAG, "Request, doInBackground");

            // The URL is model_url followed by "data/" and the stored id; for id 42 it ends in
            // "data/42".
            String url = MainActivity.this.getApplicationContext().getResources().getString(R.string.model_url) + "data/" + NewPublicationSharedPreferences.getInstance(getApplicationContext()).getNotificationPublicationId();

            Debug.log(TAG, "Request, doInBackground, url = " + url);
            String jsonText = StaticMethodsCommunication.getJsonFromUrl(url);

            Debug.log(TAG, "Request, doInBackground, str = " + jsonText);

            JSONObject currentJsonObject;
            Publications pub = null;
            try {
                // Malformed JSON or a missing "data" field throws JSONException, and the result is
                // null.
                currentJsonObject = new JSONObject(jsonText);

                Debug.log(TAG, "Request, doInBackground, currentJsonObject = " + currentJsonObject);

                Gson gson = new Gson();
                pub = gson.fromJson(currentJsonObject.getString("data"), Publications.class);
                Debug.log(TAG, "Request, doInBackground, pub = " + pub);

                // A null data value, or a publication without a category (cat_id 0) or without a
                // file name, is treated as not found.
                if (pub == null || pub.getCat_id() == 0 || pub.getFile_name() == null || pub.getFile_name().length() == 0) {
                    pub = null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                pub = null;
            }

            return pub;
        }

        @Override
        protected void onPostExecute(Publications pub) {
            super.onPostExecute(pub);

            // On success the reader opens; either way the stored id is cleared so it is not
            // fetched again, and the subscription request starts.
            if (pub != null) {
                Debug.log(TAG, "Request, onPostExecute, pubId = " + pub.getId());
                show_reader(pub);
            }

            NewPublicationSharedPreferences.getInstance(getApplicationContext()).clearNotificationPublicationId();

            Subscription.getInstance().startRequest();
        }
    }
}
