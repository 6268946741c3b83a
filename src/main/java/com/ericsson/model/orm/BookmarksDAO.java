/*
 * DAO for Bookmarks, built and cached by DatabaseHelper through its protected constructor.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class BookmarksDAO extends BaseDaoImpl<Bookmarks, Integer> {


    protected BookmarksDAO(ConnectionSource connectionSource, Class<Bookmarks> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Returns every bookmark row, with no ordering or filter.
     */
    public List<Bookmarks> getAllBookmarks() throws SQLException {
        return this.queryForAll();
    }
}
