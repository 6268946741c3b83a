/*
 * Opens the SQLite file through ORMLite, creates one table per entity class on first open, and
 * rebuilds them all on a version change. It also hands out one lazily created DAO per entity,
 * caching each until close clears the cache. The DAO constructors are protected, so callers
 * outside this package get DAOs from here.
 */
package com.ericsson.model.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ericsson.debug.Debug;
import com.ericsson.model.objects.Model;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this makes the framework call onUpgrade on existing installs, which drops every
     * table, so all stored rows, bookmarks included, are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ericsson.db";

    /**
     * Each starts null and is filled by its getter.
     */
    private CatDAO catDAO = null;
    private PublicationsDao publicationsDAO = null;
    private IssueDAO issueDAO = null;
    private YearsDAO yearDAO = null;
    private BookmarksDAO bookmarksDAO = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs when the database file does not yet exist. A failure is logged and rethrown unchecked,
     * so opening fails rather than going on without all tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Cat.class);
            TableUtils.createTable(connectionSource, Publications.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Year.class);
            TableUtils.createTable(connectionSource, Bookmarks.class);

        } catch (SQLException e) {
            Debug.log(TAG, "eror creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Every table that onCreate makes is dropped first, so it can make them all anew. The
            // true flag ignores errors from a drop.
            TableUtils.dropTable(connectionSource, Cat.class, true);
            TableUtils.dropTable(connectionSource, Publications.class, true);
            TableUtils.dropTable(connectionSource, Issue.class, true);
            TableUtils.dropTable(connectionSource, Year.class, true);
            TableUtils.dropTable(connectionSource, Bookmarks.class, true);
            // Re-creates the tables empty; no rows carry over from the old version.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Debug.log(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }

    /**
     * Built on first call against the current connection source and reused until close.
     */
    public CatDAO getCatDAO() throws SQLException {

        if (catDAO == null) {
            catDAO = new CatDAO(getConnectionSource(), Cat.class);
        }
        return catDAO;
    }

    public PublicationsDao getPublicationsDAO() throws SQLException {

        if (publicationsDAO == null) {
            publicationsDAO = new PublicationsDao(getConnectionSource(), Publications.class);
        }
        return publicationsDAO;
    }

    public IssueDAO getIssueDao() throws SQLException {

        if (issueDAO == null) {
            issueDAO = new IssueDAO(getConnectionSource(), Issue.class);
        }
        return issueDAO;
    }

    public YearsDAO getYearsDao() throws SQLException {

        if (yearDAO == null) {
            yearDAO = new YearsDAO(getConnectionSource(), Year.class);
        }
        return yearDAO;
    }

    public BookmarksDAO getBookmarksDAO() throws SQLException {

        if (bookmarksDAO == null) {
            bookmarksDAO = new BookmarksDAO(getConnectionSource(), Bookmarks.class);
        }
        return bookmarksDAO;
    }

    /**
     * Clears the cached DAOs after closing, so the next getter builds fresh ones instead of
     * returning DAOs tied to the closed connection.
     */
    @Override
    public void close() {
        super.close();
        catDAO = null;
        publicationsDAO = null;
        issueDAO = null;
        yearDAO = null;
        bookmarksDAO = null;
    }
}
