/*
 * Holds one language's list of Cats and looks books and categories up by numeric id.
 */
package com.ericsson.model.objects;

import java.util.ArrayList;
import java.util.Iterator;

public class Language {
    private int count, subcount;

    /**
     * Walks every Cats child. For each one whose id matches, it stamps the given type on all its
     * books and appends them, so several matches are joined in order and no match yields an empty
     * list. The books are changed in place, not copied.
     */
    public ArrayList<Book> getBooksForId(int id, Book.Type type) {
        ArrayList<Book> booksForId = new ArrayList<Book>();

        Iterator<Cats> iter = this.getChilds().iterator();
        while (iter.hasNext()) {
            Cats current = iter.next();
            if (current.getId() == id) {

                Iterator<Book> i = current.getBooks().iterator();
                while (i.hasNext()) {
                    Book currentbook = i.next();
                    currentbook.setType(type);
                }

                booksForId.addAll(current.getBooks());

            }

        }
        return booksForId;
    }

    private ArrayList<Cats> childs;
    private int id;
    private String title;

    public ArrayList<Cats> getChilds() {
        return childs;
    }

    /**
     * Scans the whole list without stopping, so the last match wins: for ids [3, 5, 3], asking for
     * 3 returns the third entry. With no match it returns a freshly constructed Cats rather than
     * null.
     */
    public Cats getCatForId(int id) {
        Cats result = new Cats();
        Iterator<Cats> cats = this.getChilds().iterator();

        while (cats.hasNext()) {
            Cats cat = cats.next();

            if (cat.getId() == id) {
                result = cat;
            }
        }
        return result;
    }

    public void setChilds(ArrayList<Cats> childs) {
        this.childs = childs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setSubcount(int subcount) {
        this.subcount = subcount;
    }

    public int getSubcount() {
        return subcount;
    }

}
