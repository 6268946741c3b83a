/*
 * Callbacks that the adapter and the network check use to reach the dialog: allow a download, or
 * close it.
 */
package com.ericsson.subscription;

public interface DialogNewPublicationsInterface
{
	public void setDownloadPub(boolean permitted);
	public void closeDialog();
}
