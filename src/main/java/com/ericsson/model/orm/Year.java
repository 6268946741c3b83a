/*
 * ORMLite entity for the Years table: a caller-chosen integer key and the year kept as a string
 * column.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A publication year offered by the search filters. The id is the year's number.
 */
@DatabaseTable(tableName = "Years")
public class Year {

    /**
     * id = true makes this the primary key, set through setId rather than generated, so the same
     * year number always maps to the same row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String year;

    public void setId(int id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
