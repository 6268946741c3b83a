/*
 * Callbacks a reader host provides to switch between the reader and its page overview.
 */
package com.ericsson.reader;

public interface ReplaceContainer {
    public void showOverView();
    public void backToReader(int page);
    
    
}
