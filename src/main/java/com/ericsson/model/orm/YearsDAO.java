/*
 * Gives OrmLite access to Year rows keyed by Integer; getAllYears returns every row sorted by the
 * year column in descending order, or an empty list when the table has no rows.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class YearsDAO extends BaseDaoImpl<Year, Integer> {
    protected YearsDAO(ConnectionSource connectionSource, Class<Year> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Year> getAllYears() throws SQLException {
        return this.queryBuilder().orderBy("year", false).query();
    }
}
