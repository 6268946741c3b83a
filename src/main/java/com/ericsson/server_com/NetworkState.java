/*
 * Static connectivity checks built on ConnectivityManager, where a mobile-data link counts only if
 * the user allowed it. Permission comes from the "sp_download_mob_net" flag in the "subscription"
 * preferences, or from isMobilePermission, which the yes button of the dialog in
 * checkConectionAndShowQuestions sets. When a check fails, the code sends a broadcast intent
 * rather than showing UI itself; the one exception is the mobile question dialog, whose answer
 * goes back through the static dialogInterface. isHostAvailable adds a real HTTP probe that shares
 * cookies with HttpClientSingleton.
 */
package com.ericsson.server_com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.subscription.DialogNewPublications;
import com.ericsson.subscription.DialogNewPublicationsInterface;
import com.ericsson.subscription.HttpClientSingleton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkState {
	private static final String	TAG				= "NetworkState";
	/**
	 * Read only when a dialog button is clicked, so it must be set through
	 * isConnectedToMobileDialog before the dialog from checkConectionAndShowQuestions is answered;
	 * being static, a later call replaces it for any dialog still open.
	 */
	static DialogNewPublicationsInterface	dialogInterface;
	/**
	 * One-shot grant: the yes button sets it true, and the next isConnectingToInternet call on a
	 * mobile link returns true and resets it to false, so one yes allows exactly one check.
	 */
	public static boolean		isMobilePermission	= false;

	public static boolean isConnected(Context mContext) {
		return isConnectingToInternet(mContext);
	}

	/**
	 * Unlike isConnected, a failure here sends an alert broadcast, and a mobile link without the
	 * stored permission counts as not connected.
	 */
	public static boolean isConnectedDialog(Context mContext) {
		if (mContext == null)
			throw new NullPointerException("NetworkState: context null ");
			
		return checkConectionAndShowAlerts(mContext);
	}

	/**
	 * Stores the callback before checking, so the dialog's buttons can report through it; a false
	 * result may be followed later by the user's answer.
	 */
	public static boolean isConnectedToMobileDialog(Context mContext, DialogNewPublications _dialogInterface) {
	    dialogInterface=_dialogInterface;
		if (mContext == null)
			throw new NullPointerException("NetworkState: context null ");

		return checkConectionAndShowQuestions(mContext);
	}
    /*
    * check connect to mobile or another network.
    * if connect to another return true
    * if connect to wifi return true
    * if connect to mobile open dialog where user may chose
    * */
	public static boolean checkConectionAndShowQuestions(final Context mContext) {
		boolean isInternetOn = false;

		// isConnectedMobile looks at every connected network, so this branch is taken whenever a
		// mobile link is up, even if Wi-Fi is up too.
		if(isConnectedMobile(mContext)) {// if connect to mobile network
			if(isMobilePermitted(mContext)) // return true if mobile alow
				return true;
			
			// The dialog is non-blocking. This method returns false right away, and the user's
			// answer arrives later through dialogInterface.setDownloadPub.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Cancelling the dialog calls neither button listener, so dialogInterface then
			// receives no answer.
			builder.setCancelable(true).setTitle(mContext.getString(R.string.alert_download_mobile_network_title))
			.setMessage(mContext.getString(R.string.alert_download_mobile_network_message))
			.setNegativeButton(mContext.getString(R.string.alert_download_mobile_network_button_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				    
					isMobilePermission=false;
					dialogInterface.setDownloadPub(isMobilePermission);
				}
			})
			.setPositiveButton(mContext.getString(R.string.alert_download_mobile_network_button_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				    isMobilePermission=true;
				    dialogInterface.setDownloadPub(isMobilePermission);
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			Debug.log(TAG, "alertDialog is show");
		}
		else //connect to wifi return true
		{
			// Reached when no connected network has the mobile type; a false result here sends the
			// generic alert broadcast.
			isInternetOn = isConnectingToInternet(mContext);    //check for another connection
			if(isInternetOn)
				return true; 
			else
				showAlertInternetState(mContext);
		}
		
		// Always false here: either the mobile dialog was shown or the no-connection alert was
		// broadcast.
		return isInternetOn;
	} 

	public static boolean isMobilePermitted(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("subscription", Context.MODE_PRIVATE);
		return sp.getBoolean("sp_download_mob_net", false);
	}

	// show shortest dialog, don't permission to show mobile dialon window
	public static boolean checkConectionAndShowAlerts(final Context mContext)
	{
		boolean isInternetOn = false;

		ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (connec != null) { 
			NetworkInfo[] netInfo = connec.getAllNetworkInfo();
			if(netInfo!=null){
				// Only the first network in CONNECTED state decides: a mobile one without the
				// stored permission gives false plus the mobile-permission broadcast, and any
				// other gives true. The one-shot isMobilePermission flag is not consulted here.
				for (int i = 0; i < netInfo.length; i++) {
					if ( netInfo[i].getState() == NetworkInfo.State.CONNECTED){
						isInternetOn = true;
						
						if(mobileInfo !=null){

							//if connect to mobile
							if(mobileInfo.getType() == netInfo[i].getType()){ 
								if (!isMobilePermitted(mContext)) {
									showAlertInternetState_Mobile(mContext);
									isInternetOn = false;
								}
							}
						}					
						// Returning here skips the generic alert below, so at most one broadcast
						// goes out per call.
						return isInternetOn;
					}
				}
			}
		}

		// Reached when no network reports CONNECTED, so only the generic alert is sent.
		if(!isInternetOn){
			showAlertInternetState(mContext);
		}

		return isInternetOn;
	}

	/**
	 * Judges the first connected network: a non-mobile one gives true, while a mobile one gives
	 * true only through the one-shot isMobilePermission flag or the stored preference. Nothing is
	 * shown or broadcast, so callers decide what to display.
	 */
	public static boolean isConnectingToInternet(Context mContext)
    {

        boolean isInternetOn = false;

        ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (connec != null) {
            NetworkInfo[] netInfo = connec.getAllNetworkInfo();
            if(netInfo!=null){
                for (int i = 0; i < netInfo.length; i++) {
                    if ( netInfo[i].getState() == NetworkInfo.State.CONNECTED){
                        Debug.log(TAG, "isConnected: connected: " + netInfo[i].getTypeName());
                        if(mobileInfo !=null){

                            //if connect to mobile
                            if(mobileInfo.getType() == netInfo[i].getType()){
                                Debug.log(TAG, "isConnected: mobile: " + isMobilePermitted(mContext));
                                if (isMobilePermission) {
                                    isMobilePermission=false;
                                    return true;
                                } else {
                                    return isMobilePermitted(mContext);
                                }
                            }
                        }
                        isInternetOn= true;
                        // Stopping at the first connected network means its type alone decides the
                        // result, as in checkConectionAndShowAlerts.
                        break;
                    }

                }
            }

        }

        return isInternetOn;
    }

	/**
	 * Returns true whenever the connectivity service can be obtained and does not look at any
	 * network's state, so in isHostAvailable the HTTP attempt is what tests reachability.
	 */
	public static boolean isConnectingToAnyInternet(Context mContext)
	{
		ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return !(connec==null);

	}

	public static void showAlertInternetState(Context context)
	{
		Debug.log(TAG, "showAlertInternetState");
		Intent intent=new Intent();
		intent.setAction("com.ericsson.internet");
		context.sendBroadcast(intent);
	}

	public static void showAlertInternetState_Mobile(Context context)
	{
		Intent intent=new Intent();
		intent.setAction("com.ericsson.internet.mobile.permission.false");
		context.sendBroadcast(intent);
	}

	// test host at url
	public static boolean isHostAvailable(String urlName, Context mContext) {
		// True only when the request returns HTTP 200. Other codes, bad URLs and I/O errors,
		// including a connect slower than 5000 ms, all give false. Cookies from
		// HttpClientSingleton are sent and the response's cookies stored, so the probe also
		// refreshes the shared session.
		boolean isOnline = false;
		
	    if (NetworkState.isConnectingToAnyInternet(mContext)) {	
	        try {
                URL url = new URL(urlName);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(5000);
                HttpClientSingleton.getInstance().getCookieManager().setCookies(urlc);
                urlc.connect();
                HttpClientSingleton.getInstance().getCookieManager().storeCookies(urlc);
                if (urlc.getResponseCode() == 200) {
                    isOnline = true;
                    urlc.disconnect();
                }
            } catch (MalformedURLException e) {
                Debug.log("NetworkStateReceiver", "MalformedURLException: "+ e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Debug.log("NetworkStateReceiver", "IOException " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Debug.log("NetworkStateReceiver", "Exception " + e.getMessage());
                e.printStackTrace();
            }
	    }
	    
	    return isOnline;
	}
		
    /**
     * True as soon as any connected network has the mobile type, and otherwise false, even with
     * Wi-Fi connected, because isInternetOn is never set. The logged permission value does not
     * affect the result.
     */
    public static boolean isConnectedMobile(Context mContext) {
        boolean isInternetOn = false;
        
        ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (connec != null) { 
            NetworkInfo[] netInfo = connec.getAllNetworkInfo();
            if(netInfo!=null){
                for (int i = 0; i < netInfo.length; i++) {
                    if ( netInfo[i].getState() == NetworkInfo.State.CONNECTED){
                        Debug.log(TAG, "isConnected: connected: " + netInfo[i].getTypeName());
                        if(mobileInfo !=null){

                            //if connect to mobile
                            if(mobileInfo.getType() == netInfo[i].getType()){ 
                                Debug.log(TAG, "isConnected: mobile: " + ((isMobilePermitted(mContext))?"true":"false"));

                                return true;
                            }
                        }
                    }
                }
            }
        }
        return isInternetOn;
    }

}
