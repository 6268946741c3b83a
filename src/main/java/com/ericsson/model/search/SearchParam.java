/*
 * Plain holder for a search's filters: category ids, years kept as strings, and the free-text
 * search string; every field stays null until its setter runs.
 */
package com.ericsson.model.search;

import java.util.List;

/**
 * The chosen category ids, years and keywords of a search.
 */
public class SearchParam {
    private List<Integer> id;
    private List<String> years;
    private String search_string;

    public List<Integer> getId() {
        return id;
    }

    /**
     * Stores the given list itself, so later changes to that list alter this search.
     */
    public void setId(List<Integer> id) {
        this.id = id;
    }

    public List<String> getYears() {
        return years;
    }

    public void setYears(List<String> years) {
        this.years = years;
    }

    public String getSearch_string() {
        return search_string;
    }

    public void setSearch_string(String search_string) {
        this.search_string = search_string;
    }
}
