/*
 * ORMLite entity for the Bookmarks table: one saved page number tied to a Publications row.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Bookmarks")
public class Bookmarks {

    /**
     * Foreign key stored in column id_bookmarks. foreignAutoRefresh loads the full Publications
     * object whenever a bookmark is read.
     */
    @DatabaseField(columnName = "id_bookmarks", foreign = true, foreignAutoRefresh = true)
    private Publications publications;

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(dataType = DataType.INTEGER)
    int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Publications getPublications() {
        return publications;
    }

    public void setPublications(Publications publications) {
        this.publications = publications;
    }

}
