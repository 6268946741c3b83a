/*
 * Plain holder for one filter-dialog row. type tells a Section header from a Cat or Year row;
 * secType names which list a header introduces, and cat or year holds the ORM object a data row
 * shows.
 */
package com.ericsson.model.search;

import com.ericsson.model.orm.Cat;
import com.ericsson.model.orm.Year;

/**
 * One row of the search filter dialog: a section header, a category or a year.
 */
public class DialogSearchParamItem {

    public enum Type {
        Section, Cat, Year
    }

    /**
     * Its values match the non-Section values of Type, one for each list a header can introduce.
     */
    public enum TypeSection {
        Cat, Year
    }

    /**
     * Public while the other fields are private, so it can be read or set directly as well as
     * through getType and setType.
     */
    public Type type;
    private TypeSection secType;
    private String title;
    private Cat cat;
    private Year year;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TypeSection getSecType() {
        return secType;
    }

    public void setSecType(TypeSection secType) {
        this.secType = secType;
    }

    public Cat getCat() {
        return cat;
    }

    public void setCat(Cat cat) {
        this.cat = cat;
    }

    public Year getYear() {
        return year;
    }

    public void setYear(Year year) {
        this.year = year;
    }
}
