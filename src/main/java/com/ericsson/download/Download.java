/*
 * Queues publications for download and works through them on a background task, broadcasting
 * notifyDataSetChanged as entries are added and finished. A queue of publications and a list of
 * their ids are kept in step: setPubToDownload appends to both, removePeek drops the head from
 * both, removeAll clears both, and the getStatusOfPublication methods read the id list to tell
 * whether a publication is still pending. When free storage is too small for the head publication,
 * the queue is cleared and an alert dialog reports needed and existing space.
 */
package com.ericsson.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.search.Search;
import com.ericsson.server_com.NetworkState;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.ericsson.subscription.Subscription;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Download {
	private static final String TAG = "Download";

    /**
     * FIFO order of downloads; the head stays here until it finishes or is skipped.
     */
    private Queue<Publications> arrayOfPublications;
    private List<Integer> arrayOfIndex;
	/**
	 * Set inside the task's background work and cleared in onPostExecute; setPubToDownload starts
	 * a task only while it is false.
	 */
	private boolean bIsAsyncTaskRunning = false; 
	
    private static Context mContext;
    private static Download _instance = null;
    private static Tracker easyTracker;

    private long needFreeSpace = 0;
    private long existSpace = 0;

    /**
     * The instance and tracker are built once; the static context is replaced on every call and is
     * used for broadcasts, the wake lock and the dialog.
     */
    public static synchronized Download getInstance(final Context context) {
        if (_instance == null) {
            _instance = new Download();
        }
        mContext = context;
        if (easyTracker == null) {
        	easyTracker = EasyTracker.getInstance(mContext);
        }
        return _instance;
    }

    public Download() {
        Debug.log(TAG, "Download constructor");
        arrayOfPublications = new LinkedList<Publications>();
        arrayOfIndex = new ArrayList<Integer>();
    }

    public synchronized void setPubToDownload(Publications pub) {
    	Debug.log(TAG, "setPubToDownload");
    	Debug.log(TAG, "setPubToDownload, arrayOfIndex = " + arrayOfIndex.toString());
    	Debug.log(TAG, "setPubToDownload, pub = " + pub.toString());
    	 // A publication whose id is already queued is not added twice, though the broadcast below
    	 // still goes out.
    	 if (!arrayOfIndex.contains(Integer.valueOf(pub.getId()))) {
           arrayOfIndex.add(Integer.valueOf(pub.getId()));
           arrayOfPublications.add(pub);
         }
        Intent k = new Intent();
        k.setAction(Constants.notifyDataSetChanged);
        mContext.sendBroadcast(k);
        if (!bIsAsyncTaskRunning)
        	downloadPublication(arrayOfPublications);
    }

    public boolean getStatusOfPublication(Publications pub){
        return arrayOfIndex.contains(Integer.valueOf(pub.getId()));
    }
    
    public boolean getStatusOfPublication(Integer pubId){
        return arrayOfIndex.contains(pubId);
    }
    
    public boolean getStatusOfPublicationById(int pubId){
        return arrayOfIndex.contains(Integer.valueOf(pubId));
    }

    private synchronized void removePeek() {
        arrayOfIndex.remove(Integer.valueOf(arrayOfPublications.peek().getId()));
        arrayOfPublications.remove();
    }

    public void removeAll() {
       arrayOfIndex.clear();
       arrayOfPublications.clear();
    }

    public long getFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        // Both factors are widened before multiplying so large volumes do not overflow int, e.g.
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        long availSize = (long) stat.getAvailableBlocks()* (long) stat.getBlockSize();
        return availSize;
    }

    
    private void downloadPublication(final Queue<Publications> arrayOfPublications) {
    	new AsyncTask<Void, Boolean, Boolean>() {
    	    
    		private PowerManager powerManager;
    		private PowerManager.WakeLock wakeLock; 
    	    Publications currentPub;
    		
    		@Override
    		protected void onPreExecute() {
    			// keep the CPU awake while downloading
    			powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    			// A partial lock keeps the CPU running with the screen off; it is released in
    			// onPostExecute.
    			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PARTIAL_WAKE_LOCK");
    			wakeLock.acquire();
    		}
    		
    		@Override
    		protected Boolean doInBackground(Void... params) {
    		    bIsAsyncTaskRunning = true;
    			boolean freeOfSpace = false; 
    			 while (arrayOfPublications.size() >= 1) {
    					// element() reads the head without removing it, so the publication stays
    					// pending until removePeek.
    					currentPub = arrayOfPublications.element();
    					Debug.log("A_Download_"," status: " + Environment.getExternalStorageState());

    					Search search = Search.getInstance(mContext);
    					long result = search.sizeExist(currentPub);
    					long size_on_device = getFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    					Debug.log("A_Download_", "Memory: " + size_on_device);

    					// Downloads only when the expected size is positive and strictly below
    					// free space: 300 against 1000 free proceeds; 800 against 500 free records
    					// needFreeSpace 1300 and existSpace 500 and stops the loop.
    					if (size_on_device - result > 0 && result > 0) {
    						search.downloadPublication(currentPub);
    						removePeek();
    						sendNotify(mContext, currentPub.getId());
    					}
    					else {
    						NetworkState.isMobilePermission = false;
							needFreeSpace = size_on_device + result;
							existSpace = size_on_device;
    						Debug.log(TAG, "else, result is: " + result);
    						// A non-positive size means nothing to fetch, so that entry is dropped
    						// with an alert broadcast and the loop continues; a positive size that
    						// does not fit ends the task with the entry still at the head.
    						if (result > 0) {
    							freeOfSpace = true;
    							break;
    						}
    						removePeek();
    						sendNotify(mContext);
    						sendNotifyAllert(mContext);
    					}
                 }
			return freeOfSpace;
    		}
    		
    	@Override
    	protected void onPostExecute(Boolean result) {
    		Debug.log(TAG, "onPostExecute");
    		// removeAll empties the queue, so the restart check below does not fire after a space
    		// alert.
    		if (result) {
				// clear downloading queue
    			removeAll();
				// tell user that there is no free space
					new AlertDialog.Builder(mContext)
					   .setTitle(mContext.getString(R.string.alert_memory_title))
					   .setMessage(StaticMethodsCommunication.getMessageMemoryAlert(mContext, needFreeSpace, existSpace))
				       .setNeutralButton("OK", null)
				       .show();
				}

				if (Debug.isEnabled() && currentPub != null) {
					Debug.log("Download", "Downloaded:" + currentPub.getCat()
							+ "; Publication name: " + currentPub.getTitle());
				}
				sendNotify(mContext);
				bIsAsyncTaskRunning = false;
				currentPub = null;
				needFreeSpace = 0;
				existSpace = 0;
				
				// Released on every path, matching the acquire in onPreExecute.
				wakeLock.release();
				wakeLock = null;

				// A publication queued after the loop ended, while the flag still held, is
				// downloaded by a new task.
				if (!arrayOfPublications.isEmpty())
					downloadPublication(arrayOfPublications);
    		}
    		
    		}.execute();
    	}

    /**
     * The KEY extra carries the finished publication's id for receivers.
     */
    private void sendNotify(Context mContext, int iKey) {
		Debug.log(TAG, "keySended: " + iKey);

    	Intent i = new Intent();
        i.setAction(Constants.notifyDataSetChanged);
        i.putExtra("KEY", iKey);
        mContext.sendBroadcast(i);
    }
    
   private void sendNotify(Context mContext) {
        Intent i = new Intent();
        i.setAction(Constants.notifyDataSetChanged);
        mContext.sendBroadcast(i);
    }
	
    private void sendNotifyAllert(Context context){
		    Debug.log(TAG, "sending notify 'non exist pub'");

    	    Intent a = new Intent();
    	    a.setAction("com.ericsson.allertEmptyPublication");
    	    mContext.sendBroadcast(a);
        }

	/**
	 * Adds list of publications to arrayOfPublication queue to automatically
	 * download to internal storage
	 * 
	 * @param pubs
	 *            a list of Publications
	 */
	public void setListPublications(List<Publications> pubs) {
		Debug.log(TAG, "setListPublications");
		// Only entries with a non-empty file name are queued; when the saved
		// "sp_download_articles" setting is on, an analytics event is sent for each first.
		for (Publications item : pubs)
			// add to download queue if it isn't only photos (no file_name)
			if (item.getFile_name().length() > 0) {
			    if (Subscription.getInstance().get_saved_param("sp_download_articles")){
			    	 easyTracker.send(MapBuilder.createEvent("User Experience", mContext.getString(R.string.auto_dowloads), item.getTitle(), null).build());
			    }
				setPubToDownload(item);
				Debug.log("subscription", item.getId() + " " + item.getTitle());

			}
	}
}
