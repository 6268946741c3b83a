package com.ericsson.bookshelf;

/*************************************************************************************
 * The interface to request updates from the adapter and images from the database.   *
 *************************************************************************************/
public interface BookshelfAdapterUpdateInterface {
	/**
	 *This method is invoked when image loading in asynchronous task is over and all data
	 *was updated in the adapter 
	 */
	public void finishUpdate();
}
