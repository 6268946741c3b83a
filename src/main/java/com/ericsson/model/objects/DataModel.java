/*
 * Wraps a list of Language entries; the field stays null until setChilds stores one.
 */
package com.ericsson.model.objects;

import java.util.ArrayList;

public class DataModel {
    ArrayList<Language> data;

    public ArrayList<Language> getChilds() {
        return data;
    }

    public void setChilds(ArrayList<Language> childs) {
        this.data = childs;
    }

}
