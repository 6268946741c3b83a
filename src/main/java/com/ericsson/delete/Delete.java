/*
 * Tracks publication ids chosen for deletion in a shared singleton, hands each listed id to
 * StaticMethodsCommunication.deletePublication, then broadcasts notifyDataSetChanged. An id stays
 * listed from setPubToDelete until removePublicationID drops it, and isPublicationDeleting answers
 * from that list meanwhile.
 */
package com.ericsson.delete;

import android.content.Context;
import android.content.Intent;

import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.server_com.StaticMethodsCommunication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class Delete  {
    private static final String TAG = "Download";

    private long needFreeSpace = 0;
    private long existSpace = 0;

    private static Context mContext;
    private List<Integer> arrayOfIndex;

    private static Delete _instance = null;
    /**
     * Creates the instance once but replaces the static context on every call, so later database
     * work and broadcasts use the most recent caller's context.
     */
    public static synchronized Delete getInstance(final Context context) {
        if (_instance == null) {
            _instance = new Delete();
        }
        mContext = context;
        return _instance;
    }

    public Delete() {
        arrayOfIndex = new ArrayList<Integer>();
    }

    /**
     * The id is added before the call, so setPublicationsToDelete walks the very list it merges
     * into; the cast holds because the constructor builds an ArrayList.
     */
    public synchronized void setPubToDelete(Publications pub) {
    	Debug.log(TAG, "setPubToDelete id: " + pub.getId());
    	if (!arrayOfIndex.contains(Integer.valueOf(pub.getId()))) {
    		arrayOfIndex.add(Integer.valueOf(pub.getId()));
    	}
    	setPublicationsToDelete((ArrayList<Integer>) arrayOfIndex);
    }
    
    /**
     * Merges ids without duplicates, then passes the whole list on to deletion, including ids
     * added by earlier calls and not yet removed.
     */
    public synchronized void setPublicationsToDelete(ArrayList<Integer> publicationsToDelete) {
    	for (Iterator<Integer> iter = publicationsToDelete.iterator(); iter.hasNext(); ) {
    		int id = iter.next();
    		Debug.log(TAG, "setPublicationsToDelete iterator id's: " + id);
    		if (!arrayOfIndex.contains(Integer.valueOf(id)))
    			arrayOfIndex.add(Integer.valueOf(id));
    	}
    	deletePublications((ArrayList<Integer>) arrayOfIndex);
    }

    public boolean isPublicationDeleting(Publications pub){
        return arrayOfIndex.contains(Integer.valueOf(pub.getId()));
    }

    public boolean isPublicationDeleting(Integer pub){
        return arrayOfIndex.contains(pub);
    }

    private synchronized void removePeek() {
    }

    public void removeAll() {
    }

    private void deletePublications(Queue<Publications> arrayOfPublications) {
        int id = -1;
        HelperFactory.SetHelper(mContext);
    	for (Iterator<Publications> iter = arrayOfPublications.iterator(); iter.hasNext(); ) {
    		id = iter.next().getId();
    		try {
    			Debug.log("DeleteDeleted ID", id +"");
				StaticMethodsCommunication.deletePublication(mContext, HelperFactory.GetHelper().getPublicationsDAO().getPubForId(id));
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
        Intent i = new Intent();
        i.setAction(Constants.notifyDataSetChanged);
        i.putExtra("KEY", id);
        mContext.sendBroadcast(i);
    }

    /**
     * Each id is looked up through the publications DAO and deleted; an SQLException for one id is
     * printed and the loop goes on. The broadcast KEY is the last id handled, or -1 for an empty
     * list, e.g. ids 4 then 9 give KEY 9.
     */
    private void deletePublications(ArrayList<Integer> arrayOfIndex) {
    	int id = -1;
    	HelperFactory.SetHelper(mContext);
    	for (Iterator<Integer> iter = arrayOfIndex.iterator(); iter.hasNext(); ) {
    		id = iter.next();
    		try {
				Debug.log("DeleteDeleted ID", id +"");
				StaticMethodsCommunication.deletePublication(mContext, HelperFactory.GetHelper().getPublicationsDAO().getPubForId(id));
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
        Intent i = new Intent();
        i.setAction(Constants.notifyDataSetChanged);
        i.putExtra("KEY", id);
        mContext.sendBroadcast(i);
    }

    /**
     * Only this method shortens the list, which ends isPublicationDeleting for that id.
     */
    public synchronized void removePublicationID(Publications publ){
    		Debug.log("DeleteDeleted ID", "removePublicationID: " +publ.getId() );
    		arrayOfIndex.remove(Integer.valueOf(publ.getId()));
    }
}
