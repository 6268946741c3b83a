/*
 * DAO for Cat rows, built and cached by DatabaseHelper.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CatDAO extends BaseDaoImpl<Cat, Integer> {

    /**
     * Protected, so instances come from DatabaseHelper.getCatDAO within this package.
     */
    protected CatDAO(ConnectionSource connectionSource, Class<Cat> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Ascending order (true), so titles run A to Z by the database's string comparison.
     */
    public List<Cat> getAllCat() throws SQLException {
        //Return all category sorted by title
        QueryBuilder<Cat, Integer> builder = queryBuilder();
        return builder.orderBy("title", true).query();
    }

}
