package com.ericsson.subscription;

/**
 * Callbacks from the adapter and helpers into the new-publications dialog.
 */
public interface DialogNewPublicationsInterface
{
	public void setDownloadPud(boolean str);
	public void closeDialog();
}
