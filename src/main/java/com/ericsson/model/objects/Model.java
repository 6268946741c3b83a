/*
 * Process-wide holder for three book lists, reached through a lazily built singleton.
 */
package com.ericsson.model.objects;

import java.util.ArrayList;
import java.util.Iterator;

public class Model {
    private static Model _instance = null;
    public ArrayList<Book> review, researchPapers, whitePapers;

    /**
     * Synchronized so that two threads calling at once cannot build two instances. The lists
     * themselves start null and are not guarded.
     */
    public static synchronized Model getInstance() {
        if (_instance == null) {
            _instance = new Model();
        }

        return _instance;
    }

    public ArrayList<Book> getReview() {
        return review;
    }

    public void setReview(ArrayList<Book> review) {
        this.review = review;
    }

    public ArrayList<Book> getResearchPapers() {
        return researchPapers;
    }

    public void setResearchPapers(ArrayList<Book> researchPapers) {
        this.researchPapers = researchPapers;
    }

    public ArrayList<Book> getWhitePapers() {
        return whitePapers;
    }

    public void setWhitePapers(ArrayList<Book> whitePapers) {
        this.whitePapers = whitePapers;
    }

    /**
     * Flattens the children of every review book into a new list, in review order: two books with
     * 2 and 3 children give 5 entries. Throws NullPointerException while review is still null.
     */
    public ArrayList<Book> getAllPublications() {
        ArrayList<Book> retArray = new ArrayList<Book>();
        Iterator<Book> iter = this.getReview().iterator();
        while (iter.hasNext()) {
            Book current = iter.next();
            retArray.addAll(current.getChilds());
        }
        return retArray;
    }

}
