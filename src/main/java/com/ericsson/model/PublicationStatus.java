/*
 * Reports whether a publication is being deleted, being downloaded or neither. It asks the Delete
 * and Download singletons, using the Context from the latest getInstance call.
 */
package com.ericsson.model;

import android.content.Context;

import com.ericsson.delete.Delete;
import com.ericsson.download.Download;
import com.ericsson.model.orm.Publications;

public class PublicationStatus {

	public static final int NORMAL = 0;
	public static final int DELETING = 1;
	public static final int DOWNLOADING = 2;
	
	private static PublicationStatus _instance = null;
	private static Context mContext;
	
	public static synchronized PublicationStatus getInstance(Context context) {
		if(_instance == null) {
			_instance = new PublicationStatus();
		}
		mContext = context;
		return _instance;
	}
	
	/**
	 * Delete is checked first, so a publication that is both deleting and downloading reports
	 * DELETING.
	 */
	public int getPublicationStatus(Publications pub) {
		if(Delete.getInstance(mContext).isPublicationDeleting(pub)) {
			return DELETING;
		}
		else if(Download.getInstance(mContext).getStatusOfPublication(pub)) {
			return DOWNLOADING;
		}
		else
			return NORMAL;
	}
	/**
	 * Same checks as the Publications version, looked up by id instead.
	 */
	public int getPublicationStatus(int id) {
		if(Delete.getInstance(mContext).isPublicationDeleting(id)) {
			return DELETING;
		}
		else if(Download.getInstance(mContext).getStatusOfPublication(id)) {
			return DOWNLOADING;
		}
		else
			return NORMAL;
	}
	
}
