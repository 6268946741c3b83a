/*
 * Plain holder for one shelf row: type marks header rows, title names the section, and book holds
 * the covers of a shelf row.
 */
package com.ericsson.model.objects;

import java.util.List;

/**
 * One row of the bookshelf: a section header (type section, title) or a shelf of books.
 */
public class Item_bookshelf {

    /**
     * section is the only value, so a shelf row is told apart by a type other than section, null
     * included, as the shelf test does.
     */
    public enum Type {
        section
    }

    private Type type;
    private String title;
    private List<Book> book;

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

    public List<Book> getBook() {
        return book;
    }

    /**
     * Keeps the given list itself, so later changes to it show on this row.
     */
    public void setBook(List<Book> book) {
        this.book = book;
    }
}
