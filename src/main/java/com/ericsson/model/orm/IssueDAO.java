/*
 * DAO for Issue rows: list and lookup queries, plus a createOrUpdate that gives each saved issue
 * the next sortByOrder value.
 */
package com.ericsson.model.orm;

import com.ericsson.debug.Debug;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class IssueDAO extends BaseDaoImpl<Issue, Integer> {

    protected IssueDAO(ConnectionSource connectionSource, Class<Issue> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    public List<Issue> getAllIssue() throws SQLException {
        // get all Issue sorted by title and descending
        QueryBuilder<Issue, Integer> builder = queryBuilder();
        return builder.orderBy("title", false).query();
    }

    /**
     * Only id is selected, so the returned objects have every other field at its default.
     */
    public List<Issue> getAllIssueId() throws SQLException {
        // get all Issue sorted by title and descending
        QueryBuilder<Issue, Integer> builder = queryBuilder();
        return builder.selectColumns("id").orderBy("title", false).query();
    }

    /**
     * Fills only id, title, pdf_desc and last_modified, leaving other fields at their defaults.
     * Returns null when no row has that id.
     */
    public Issue getIssueForId(int id) throws SQLException {
        // get Issue by id
        QueryBuilder<Issue, Integer> builderIssue = queryBuilder();

        //columns select
        String[] columns = {"id", "title", "pdf_desc", "last_modified"};

        //where select
        Where<Issue, Integer> where = builderIssue.selectColumns(columns).where();
        where.eq("id", id);

        List<Issue> issueList = builderIssue.query();
        Issue issue = null;
        if (issueList.size() > 0)
            issue = issueList.get(0);

        return issue;
    }

    /**
     * Reads the single row with the highest sortByOrder and sets the issue's value to that plus
     * one, so a top of 4 gives 5. With an empty table the issue keeps its own value. This also
     * runs on updates, so re-saving an existing issue moves it to the highest order.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(Issue issue) throws SQLException {
        QueryBuilder<Issue, Integer> builderISSUE = queryBuilder();
        String[] columnsISSUE = {"id", "sortByOrder"};
        List<Issue> listIssue = builderISSUE.selectColumns(columnsISSUE).orderBy("sortByOrder", false).limit(1).query();
        Debug.log("count", "" + listIssue.size());
        if (listIssue.size() > 0) {
            int sort = listIssue.get(0).getSortByOrder() + 1;
            Debug.log("sort Issue", "" + sort);
            issue.setSortByOrder(sort);
        }

        return super.createOrUpdate(issue);
    }

}
