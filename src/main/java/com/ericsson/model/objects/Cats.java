/*
 * Plain holder for a category: id and title are only read here, while books grows through
 * addBooks.
 */
package com.ericsson.model.objects;

import java.util.ArrayList;

/**
 * One category of the cats JSON, with the books read for it.
 */
public class Cats {
    private int id;
    private String title;
    /**
     * Starts as an empty list, so addBooks needs no setup; getBooks hands out this same list, not
     * a copy.
     */
    private ArrayList<Book> books = new ArrayList<Book>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void addBooks(Book book) {
        books.add(book);
    }
}
