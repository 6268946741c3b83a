/*
 * Keeps the list of new publications, the pending notification publication id, a
 * have-new-notification flag and a last-receive time in one private SharedPreferences file,
 * storing the list as Gson JSON. Each setter commits its value and then calls restore_params,
 * which re-reads every value, so after each setter the fields match what was committed. The list
 * is rebuilt from JSON on each reload, so a list taken earlier from getNewPublications is a
 * separate copy holding older contents. New entries are chosen through the publications DAO: they
 * need a non-empty file name and must be either not downloaded or marked new.
 */
package com.ericsson.model.all;

import android.content.Context;
import android.content.SharedPreferences;

import com.ericsson.debug.Debug;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.sort.Sort;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewPublicationSharedPreferences {

	private boolean isHaveNewNotification;
	private int mNotificationPubId;
	private List<Publications> mNewPublications;
	private long mLastReceiveNewPublications;
	
	private final static String SHARED_PREFERENCES_NAME = "com.ericsson.shared.preferences.new.publications";
	private final static String NOTIFICATION_PUBLICATION_ID = "com.ericsson.notification.publication.id";
	private final static String HAVE_NEW_NOTIFICATION = "com.ericsson.have.new.notification";
	private final static String LAST_RECEIVE_NEW_PUBLICATIONS = "com.ericsson.last.receive.new.publications";
	private final static String NEW_PUBLICATIONS = "com.ericsson.new.publications";

	private final static String TAG = "NewPublicationSharedPreferences";
	
	private Context mContext;
	SharedPreferences data;

	private static NewPublicationSharedPreferences mInstance = null;

	/**
	 * Only the first call's Context is used; later arguments are ignored.
	 */
	public static synchronized NewPublicationSharedPreferences getInstance(Context mContext) {

		if (mInstance == null) {
			mInstance = new NewPublicationSharedPreferences(mContext);
		}
		return mInstance;
	}
	
	private NewPublicationSharedPreferences(Context mContext) {

		// With a null Context nothing is loaded and the preferences stay unset.
		if (mContext != null) {
			this.mContext = mContext;
			data = this.mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
			restore_params();
		}
	}
	
	/**
	 * Defaults when nothing is stored: id -1, last receive 0, flag false, and an empty list if the
	 * JSON yields none.
	 */
	private void restore_params() {

		mNewPublications = null;
		mNewPublications = restoreNewPublications();
		if(mNewPublications == null)
		{
			mNewPublications = new ArrayList<Publications>();
		}
		mNotificationPubId = data.getInt(NOTIFICATION_PUBLICATION_ID, -1);
		mLastReceiveNewPublications = data.getLong(LAST_RECEIVE_NEW_PUBLICATIONS, 0);
		isHaveNewNotification = data.getBoolean(HAVE_NEW_NOTIFICATION, false);
		

		Debug.log(TAG, "restore_params, mNewPublications : "+ (mNewPublications ==null?"":mNewPublications.toString()));
		Debug.log(TAG, "restore_params, mNotificationPubId : "+ mNotificationPubId);
		Debug.log(TAG, "restore_params, mLastReceiveNewPublications : "+ mLastReceiveNewPublications);		
	}
	
	private void save_notification_publication_id(int id) {
		
		SharedPreferences.Editor editor = data.edit();
		editor.putInt(NOTIFICATION_PUBLICATION_ID, id);
		editor.commit();
		
		Debug.log(TAG, "save_notification_publication_id, id : "+ id);
	}	
	
	public int getNotificationPublicationId() {
		return mNotificationPubId;
	}
	
	public void setNotificationPublicationId(int pubId) {
		save_notification_publication_id(pubId);
		restore_params();
	}
	
	/**
	 * -1 is the same value restore_params reports when no id is stored.
	 */
	public void clearNotificationPublicationId() {
		setNotificationPublicationId(-1);
	}
	
	private void save_have_new_notification(boolean haveNewNotif) {
		
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean(HAVE_NEW_NOTIFICATION, haveNewNotif);
		editor.commit();
		
		Debug.log(TAG, "save_have_new_notification, haveNewNotif : "+ haveNewNotif);
	}
	
	public boolean isHaveNewNotification() {
		return isHaveNewNotification;
	}
	
	public void setHaveNewNotification(boolean haveNewNotif) {
		save_have_new_notification(haveNewNotif);
		restore_params();
	}

	private void save_last_receive_new_publications(long lastReceive) {

		SharedPreferences.Editor editor = data.edit();
		editor.putLong(LAST_RECEIVE_NEW_PUBLICATIONS, lastReceive);
		editor.commit();

		Debug.log(TAG, "save_last_receive_new_publications, lastReceive : "+ lastReceive);
	}	
	
	public long getLastReceiveNewPublications() {
		Debug.log(TAG, "getLastReceiveNewPublications, mLastReceiveNewPublications : " + mLastReceiveNewPublications);
		return mLastReceiveNewPublications;
	}
	
	public void setLastReceiveNewPublications(long lastReceive) {
		
		save_last_receive_new_publications(lastReceive);
		restore_params();
	}
	
	private List<Publications> restoreNewPublications() {

		String json = data.getString(NEW_PUBLICATIONS, "");
		Type type = new TypeToken<List<Publications>>() {}.getType();
		// Gson builds new Publications objects, so lookups elsewhere match by id, not by
		// reference.
		List<Publications> publ = new Gson().fromJson(json, type);

		return publ;
	}

	private void save_new_publications(List<Publications> pubs) {
		SharedPreferences.Editor editor = data.edit();
		String json = new Gson().toJson(pubs);
		editor.putString(NEW_PUBLICATIONS, json);
		editor.commit();
		
		Debug.log(TAG, "save_new_publications, Publications : "+ pubs.toString());
	}

	public List<Publications> getNewPublications() {
		return mNewPublications;
	}	
	
	/**
	 * Returns the first item with that id, or null if none matches.
	 */
	public Publications getNewPublicationById(int _id) {

		for (Publications item : mNewPublications) {
			if (item.getId() == _id) {
				return item;
			}
		}
		
		return null;
	}
		
	public void removeNewPublicationById(int _id) {
		
		for (Publications item : mNewPublications) {
			if (item.getId() == _id) {
				Debug.log(TAG,"removeNewPublicationById, remove publication with id : "+ _id);
				// The break is needed: changing the list and then continuing the for-each would
				// throw ConcurrentModificationException.
				mNewPublications.remove(mNewPublications.indexOf(item));
				break;
			}
		}
		// Saved even when no item matched, which also re-sorts and reloads the list.
		setNewPublications(mNewPublications);
	}	
	
	/**
	 * Appends to the current list and, unlike updateNewPublications, doesn't skip ids already
	 * present. An SQLException stops the loop, but items added before it are still saved.
	 */
	public void initializeNewPublications(List<Publications> listPub) {
		
		if (mNewPublications == null)
		{
			mNewPublications = new ArrayList<Publications>();
		}	
		
		try {
			for (Publications item : listPub) {
				if(item.getFile_name().length()>0){
					// For example, an item not yet downloaded is added, while one that is
					// downloaded and no longer new is skipped.
					if((!HelperFactory.GetHelper().getPublicationsDAO().isDownload(item.getId())) || HelperFactory.GetHelper().getPublicationsDAO().isNew(item.getId())){
						mNewPublications.add(item);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		setNewPublications(mNewPublications);
		Debug.log(TAG, "initializeNewPublications, NewPublications : "+ mNewPublications.toString());
	}

	public void updateNewPublications(List<Publications> listPub) {
		
		// Does nothing when no list was ever loaded.
		if(mNewPublications != null){
			try {
				for (Publications item : listPub) {
					// Items whose id is already in the list are skipped, so repeated updates add
					// each publication once.
					if (item.getFile_name().length()>0 && getNewPublicationById(item.getId()) == null) {
								if((!HelperFactory.GetHelper().getPublicationsDAO().isDownload(item.getId())) || HelperFactory.GetHelper().getPublicationsDAO().isNew(item.getId())){
									Debug.log(TAG,"updateNewPublications, add to mNewPublications : "+ item.getId());
									mNewPublications.add(item);
								}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			setNewPublications(mNewPublications);
			Debug.log(TAG, "updateNewPublications, NewPublications : "+ mNewPublications.toString());
		}
	}

	/**
	 * Passes the list to Sort.SortBy by date, saves it in the order it then has, and reloads, so
	 * mNewPublications becomes a fresh copy rather than listPub itself.
	 */
	public void setNewPublications(List<Publications> listPub) {

		Sort sort = new Sort();
		sort.SortBy(listPub, Sort.SortType.Date);
		
		save_new_publications(listPub);
		restore_params();
		Debug.log(TAG, "setNewPublications, NewPublications : "+ mNewPublications.toString());
	}
	
	/**
	 * Stores an empty JSON list, which reloads as an empty list.
	 */
	public void clearNewPublications() {
		List<Publications> listNewPub = new ArrayList<Publications>();
		save_new_publications(listNewPub);
		restore_params();
		Debug.log(TAG, "setNewPublications, NewPublications : "+ mNewPublications.toString());
	}
}
