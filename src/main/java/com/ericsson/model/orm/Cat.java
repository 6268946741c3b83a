/*
 * ORMLite entity for the Cats table, holding a category title and its eagerly loaded Publications;
 * the title getters reformat the stored text.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collection;

@DatabaseTable(tableName = "Cats")
public class Cat {

    /**
     * Primary key given by the caller, not generated.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String title;

    @ForeignCollectionField(eager = true)
    private Collection<Publications> publications;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Trims the title, keeps its first character and lower-cases the rest, so "  WHITE PAPER "
     * becomes "White paper". The category with id 2570 gets its stored title untouched. A null
     * title throws NullPointerException, and one that is empty after trimming throws
     * StringIndexOutOfBoundsException.
     */
    public String getTitle() {
        String title;
        if (id == 2570) {
            title = this.title;
        } else {
            String catName;

            catName = this.title.trim();
            //lower case after first char
            title = catName.substring(0, 1) + catName.substring(1, catName.length()).toLowerCase();

        }
        return title;
    }

    /**
     * Same as getTitle plus a trailing "s" ("WHITE PAPER" gives "White papers"), with the same
     * 2570 exception and the same failures.
     */
    public String getTitle_s() {
        String title;
        if (id == 2570) {
            title = this.title;
        } else {
            String catName;

            catName = this.title.trim();
            //lower case after first char + add "s" at the end of cat name.
            title = catName.substring(0, 1) + catName.substring(1, catName.length()).toLowerCase() + "s";

        }
        return title;
    }

    public Collection<Publications> getPublications() {
        return publications;
    }

    public void setPublications(Collection<Publications> publications) {
        this.publications = publications;
    }

    /**
     * Sets the back-reference first so the foreign column is written, then inserts only if no row
     * with that id exists. The in-memory collection is not updated.
     */
    public void addPublication(Publications pub) throws SQLException {
        pub.setCatPublication(this);
        HelperFactory.GetHelper().getPublicationsDAO().createIfNotExists(pub);
    }
}
