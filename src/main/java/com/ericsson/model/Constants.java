/*
 * Holds shared string constants: tags that identify the reader fragments and event names used
 * app-wide, so the sending and receiving code match by using the same field.
 */
package com.ericsson.model;

public class Constants {

	/*Tag All*/
	
	public final static String ReaderOverViewFragmentTAG  = "com.reader.overview_fragment.tag";
	public final static String ReaderViewFragmentTAG  = "com.reader.view_fragment.tag";

    public final static String notifySubscriptionUpdate = "com.ericsson.subscription.update";
    public final static String notifyDataSetChanged = "com.ericsson.notifyDataSetChanged";
    public static final String notifyGetNewNotification = "com.ericsson.notifyGetNewNotification";
    public static final String notifyDialogNewPublicationsStart = "com.ericsson.DialogNewPublications.start";
}
