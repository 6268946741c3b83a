/*
 * A base activity that shows a single alert dialog for three broadcast actions: no network,
 * mobile-network download refused, and empty publication. The three receivers are registered in
 * onStart and unregistered in onStop, so these alerts appear only while the activity is started.
 * They all share the alertDialog field and dismiss any dialog already showing before they build a
 * new one, so at most one of these alerts is visible at a time. onPause also dismisses it. The
 * action bar home button is routed to back navigation, and setActionBarTitle goes through the
 * inherited setTitle(int).
 */
package com.ericsson;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;

import com.ericsson.debug.Debug;

public class AlertActivity extends ActionBarTitle
{
    private static final String TAG = "AlertActivity";
    /**
     * Holds the most recent alert from any of the three receivers, so that both onPause and the
     * next broadcast can dismiss it.
     */
    AlertDialog alertDialog;

    // A receiver for showing that downloading via mobile network is not allowed.
    private final BroadcastReceiver receiver_message_mobile_permiossion_fail = new BroadcastReceiver()
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Dismissing first means a repeated broadcast replaces the dialog instead of stacking
            // a second one; the null check covers the first broadcast.
            if ( alertDialog != null && alertDialog.isShowing() )
            {
                alertDialog.dismiss();
            }

            // The OK button has no listener, so tapping it only closes the dialog.
            alertDialog = new AlertDialog.Builder( context ).setTitle(
                    context.getString( R.string.alert_network_error_title ) )
                    .setMessage( "Downloading articles via mobile network not allowed." ).setNeutralButton( "OK", null )
                    .show();
        }
    };
    
    // handle empty issue
    private final BroadcastReceiver allertEmptyPublication = new BroadcastReceiver()
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            if ( alertDialog != null && alertDialog.isShowing() )
            {
                alertDialog.dismiss();
            }

            alertDialog = new AlertDialog.Builder( context ).setTitle(
                    context.getString( R.string.alert_publication_download_error_title ) )
                    .setMessage( context.getString( R.string.alert_publication_download_error_message ) )
                    .setNeutralButton( "OK", null ).show();
        }
    };

    // A receiver for showing the no internet message.
    private final BroadcastReceiver receiver_message = new BroadcastReceiver()
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            Debug.log( TAG, "BroadcastReceiver receiver_message" );
            // Same replace-the-current-dialog pattern as the other two receivers.
            if ( alertDialog != null && alertDialog.isShowing() )
            {
                alertDialog.dismiss();
            }

            alertDialog = new AlertDialog.Builder( context ).setTitle(
                    context.getString( R.string.alert_network_error_title ) )
                    .setMessage( "No network can be discovered, check internet connection!" )
                    .setNeutralButton( "ok", null ).show();
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction( "com.ericsson.internet" );
        // Each receiver registered here has a matching unregisterReceiver call in onStop, which
        // keeps registrations balanced across repeated start and stop cycles.
        registerReceiver( receiver_message, intentFilter );

        IntentFilter intent_mobile_permission_fail = new IntentFilter();

        intent_mobile_permission_fail.addAction( "com.ericsson.internet.mobile.permission.false" );
        registerReceiver( receiver_message_mobile_permiossion_fail, intent_mobile_permission_fail );

        IntentFilter intentFilter_allert = new IntentFilter();
        intentFilter_allert.addAction( "com.ericsson.allertEmptyPublication" );
        registerReceiver( allertEmptyPublication, intentFilter_allert );
    }

    @Override
    protected void onStop()
    {
        // This method is called when the activity is stopped.
        super.onStop();
        // Unregisters all three receivers that onStart registered.
        unregisterReceiver( receiver_message );
        unregisterReceiver(allertEmptyPublication);
        unregisterReceiver( receiver_message_mobile_permiossion_fail );
    }

    @Override
    protected void onPause()
    {
        // This method is called when other activity is
        // in the foreground, that is partly hiding the
        // current activity.
        super.onPause();

        // Closes any receiver alert once the activity is partly hidden, so the dialog does not
        // stay over the next screen.
        if ( alertDialog != null && alertDialog.isShowing() )
        {
            alertDialog.dismiss();
        }
    }

    public void setActionBarTitle( int str_title_res )
    {
        // Resolves to the setTitle(int) override, which sets the styled title, enables the up
        // button and shows the action bar.
        setTitle( str_title_res );

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean value = false;
        switch ( item.getItemId() )
        {

            // The up button enabled in setTitle reports this id; it is handled as a back press and
            // returns true to mark the item as consumed.
            case android.R.id.home :
                onBackPressed();
                value = true;
                break;

            default :
                value = super.onOptionsItemSelected( item );
                break;
        }

        return value;
    }
}
