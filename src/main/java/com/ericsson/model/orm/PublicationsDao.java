/*
 * Reads and writes Publications rows through OrmLite query builders. Most list queries sort by
 * sortByOrder in descending order, because orderBy gets false. Many of them select only some
 * columns, so every unselected field holds its default of null, 0 or false. An unselected cat_id
 * therefore reads as 0 and sends getCat down its trimming branch. The overridden createOrUpdate
 * assigns sortByOrder before every save.
 */
package com.ericsson.model.orm;

import com.ericsson.debug.Debug;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PublicationsDao extends BaseDaoImpl<Publications, Integer> {
    protected PublicationsDao(ConnectionSource connectionSource, Class<Publications> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Runs one query per issue id and appends the results in list order, so each issue's block is
     * sorted but the whole list is not. Only rows with isDownload true are kept, and an empty list
     * gives an empty result.
     */
    public List<Publications> getAllPublicationsForIssue(ArrayList<Integer> id_issue) throws SQLException {
        Debug.log("getAllPublications", "getAllPublications");
        List<Publications> pub = new ArrayList<Publications>();
        for (Integer id : id_issue) {
            pub.addAll(this.queryBuilder().selectColumns("id", "title", "first_publish", "cat", "sortByOrder", "search_image", "image", "isDownload", "isNew", "cat_id").orderBy("sortByOrder", false).where().eq("id_issue", id).and().eq("isDownload", true).query());
            Debug.log("id Issue", "" + id);
        }
        return pub;
    }

    /**
     * Only id is filled in on each returned object.
     */
    public List<Publications> getAllIdPublicationsForIssue(Integer id_issue) throws SQLException {
        Debug.log("getAllPublications", "getAllPublications");
        List<Publications> pub = new ArrayList<Publications>();
        pub.addAll(this.queryBuilder().selectColumns("id").where().eq("id_issue", id_issue).query());
        return pub;
    }

    /**
     * Sums, for each issue, the rows with isNew true, reading each full result list only to take
     * its size; an issue listed twice is counted twice.
     */
    public int getAllNewPublicationsForIssue(List<Issue> id_issue) throws SQLException {
        Debug.log("getAllPublications", "getAllPublications");
        int count = 0;
        for (Issue id : id_issue) {

            count+=this.queryBuilder().selectColumns("id","isNew","sortByOrder","isDownload").orderBy("sortByOrder", false).where().eq("id_issue", id.getId()).and().eq("isNew", true).query().size();
        }

        return count;
    }
    public List<Publications> getAllPublications() throws SQLException {
        Debug.log("getAllPublications", "getAllPublications");
        return this.queryBuilder().selectColumns("id", "title", "first_publish", "cat", "sortByOrder", "image").orderBy("sortByOrder", false).query();
    }

    public List<Publications> getPublicationsDownloaded() throws SQLException {
        Debug.log("getAllPublications", "getAllPublications");
        return this.queryBuilder().orderBy("sortByOrder", false).where().eq("isDownload", true).query();
    }
    /**
     * Filters on cat_id, not on the primary key id.
     */
    public List<Publications> getPublicationsForId(int id) throws SQLException{
        return this.queryBuilder().selectColumns("id","title", "first_publish", "search_image", "image","cat","sortByOrder","cat_id","isNew","isDownload").orderBy("sortByOrder", false).where().eq("cat_id", id).query();
    }

    public boolean isDownload(int id) throws SQLException {
        return this.queryBuilder().selectColumns("id", "isDownload").where().eq("id", id).and().eq("isDownload", true).query().size() > 0;
    }

    /**
     * Returns null when no row matches; because id is the primary key there is at most one match.
     */
    public Publications getPubForId(int id) throws SQLException {
        Publications pub = null;
        List<Publications> pubList = this.queryBuilder().where().eq("id", id).query();
        if (pubList.size() > 0) pub = pubList.get(0);
        return pub;
    }

    public boolean isNew(int id) throws SQLException {
        return this.queryBuilder().selectColumns("id", "isNew").where().eq("id", id).and().eq("isNew", true).query().size() > 0;
    }

    /**
     * Matches on parent_id; getCountNewPublications applies the same filter but returns the count.
     */
    public boolean isNewIssue(int id) throws SQLException {
        return this.queryBuilder().selectColumns("id", "isNew", "parent_id","isDownload").where().eq("parent_id", id).and().eq("isNew", true).query().size() > 0;
    }

    public int getCountNewPublications(int issue_id) throws SQLException {
        return this.queryBuilder().selectColumns("id", "isNew", "parent_id","isDownload").where().eq("parent_id", issue_id).and().eq("isNew", true).query().size();
    }

    /**
     * Gives the publication one more than the highest sortByOrder among rows with the same cat_id,
     * so a highest value of 4 becomes 5. With no such row it keeps its own value, 0 by default.
     * This also runs on updates, so re-saving the current highest row at 5 moves it to 6.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(Publications publication) throws SQLException {

        List<Publications> listPub = this.queryBuilder().selectColumns("id", "sortByOrder").orderBy("sortByOrder", false).limit(1).where().eq("cat_id", publication.getCat_id()).query();

        Debug.log("count", "" + listPub.size());
        if (listPub.size() > 0) {
            int sort = listPub.get(0).getSortByOrder() + 1;
            Debug.log("sort", "" + sort);
            publication.setSortByOrder(sort);
        }

        return super.createOrUpdate(publication);
    }
}
