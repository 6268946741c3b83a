/*
 * Lets the adapter's header buttons have the dialog toggle every row of one section.
 */
package com.ericsson.model.search;

public interface DialogSearchParamInterface {
public void setAllCheckedCat();
public void setAllCheckedYear();
}
