/*
 * Maps one row of the Publications table through OrmLite annotations. Each row holds a
 * publication's descriptive text, file and image references, timestamps and per-reader state such
 * as the download flag, the new flag and the last read page. Its id is the primary key and is set
 * by the caller, not generated. Loading a row also loads its bookmarks and refreshes the linked
 * category and issue objects. Accessors are plain field reads and writes, except getCat, which
 * reformats the stored text, isIs_interactive, which turns an integer into a boolean, and
 * addBookmarks, which writes straight to the database.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collection;

@DatabaseTable(tableName = "Publications")
public class Publications {
    /**
     * With id = true OrmLite does not generate this key, so createOrUpdate uses this value to
     * choose between insert and update.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * Filled from the Bookmarks rows whose foreign reference points at this publication, and read
     * at the same time as this row because eager is true.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Bookmarks> bookmarks;

    /**
     * canBeNull = false makes the column NOT NULL, so saving while this or any other such String
     * field is still null fails at the database.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String title;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    private long first_publish;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String cat;
    /**
     * Stored in column id_cat, apart from the plain cat_id integer column below; nothing in this
     * class keeps the two in step.
     */
    @DatabaseField(columnName = "id_cat", foreign = true, foreignAutoRefresh = true)
    private Cat catPublication;
    /**
     * Stored as column id_issue, which the DAO queries filter on; foreignAutoRefresh loads the
     * full Issue whenever this row is read.
     */
    @DatabaseField(columnName = "id_issue", foreign = true, foreignAutoRefresh = true)
    private Issue issue;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String pdf_desc;
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int pages;
    /**
     * Kept as an int; isIs_interactive reports true for any value above zero, so 0 and negative
     * values read as false.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int is_interactive;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String download;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String image;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String search_image;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String art_num;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String file_name;
    /**
     * Grouping key: PublicationsDao.createOrUpdate numbers sortByOrder within rows that share this
     * value, and getCat leaves the text untrimmed only when it equals 2570.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int cat_id;
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int pdf_type;
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int aff_products;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    private long last_modified;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    private long file_last_modified;



    /**
     * Starts at 0. PublicationsDao.createOrUpdate overwrites it with one more than the highest
     * value in the same cat_id, and the DAO's list queries sort on it in descending order.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int sortByOrder = 0;

    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int lastReadPage = 0;

    /**
     * Set through setDownloadStat, not setDownload, which writes the download string column
     * instead.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean isDownload;
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean isNew;
    /**
     * PublicationsDao.isNewIssue and getCountNewPublications filter on this column rather than
     * id_issue.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int parent_id;
    @DatabaseField(dataType = DataType.STRING)
    private String parent_name;
    /**
     * Static and unannotated, so OrmLite stores no column for it.
     */
    public static final String PUBLICATIONS_NAME_FIELD_NAME = "Publications";

    @DatabaseField(dataType = DataType.STRING)
    private String res_link;

    /**
     * OrmLite needs a no-argument constructor to build objects from query rows.
     */
    public Publications() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRes_link() {
        return res_link;
    }

    public void setRes_link(String res_link) {
        this.res_link = res_link;
    }

    public int getLastReadPage() {
        return lastReadPage;
    }

    public void setLastReadPage(int lastReadPage) {
        this.lastReadPage = lastReadPage;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public Collection<Bookmarks> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(Collection<Bookmarks> bookmarks) {
        this.bookmarks = bookmarks;
    }
    /**
     * Points bmarks at this publication and saves it through the shared helper's bookmarks DAO.
     * This method does not itself add bmarks to the bookmarks collection, and any SQLException
     * from the save reaches the caller.
     */
    public void addBookmarks(Bookmarks bmarks) throws SQLException {
        bmarks.setPublications(this);
        HelperFactory.GetHelper().getBookmarksDAO().createOrUpdate(bmarks);
    }

    public int getSortByOrder() {
        return sortByOrder;
    }

    public void setSortByOrder(int sortByOrder) {
        this.sortByOrder = sortByOrder;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownloadStat(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public Cat getCatPublication() {
        return catPublication;
    }

    public void setCatPublication(Cat catPublication) {
        this.catPublication = catPublication;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the text after the first "::". If there is no "::", indexOf gives -1, so the first
     * character is dropped. For cat_id 2570 the text is returned untrimmed, with its case
     * unchanged. For every other cat_id, the text is trimmed and all but its first character is
     * lower-cased; it must not be empty after trimming, or substring throws.
     */
    public String getCat() {

        String s;
        // For example, cat "A::  NEWS " with cat_id 7 gives "News", while with cat_id 2570 the
        // same text gives "  NEWS ".
        if (this.cat_id == 2570) s = cat.substring(cat.indexOf("::") + 2);
        else {
            s = cat.substring(cat.indexOf("::") + 2).trim();
            s = s.substring(0, 1) + s.substring(1).toLowerCase();
        }
        return s;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getPdf_desc() {
        return pdf_desc;
    }

    public void setPdf_desc(String pdf_desc) {
        this.pdf_desc = pdf_desc;
    }

    public boolean isIs_interactive() {
        return is_interactive > 0;
    }

    public void setIs_interactive(int is_interactive) {
        this.is_interactive = is_interactive;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSearch_image() {
        return search_image;
    }

    public void setSearch_image(String search_image) {
        this.search_image = search_image;
    }

    public String getArt_num() {
        return art_num;
    }

    public void setArt_num(String art_num) {
        this.art_num = art_num;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getPdf_type() {
        return pdf_type;
    }

    public void setPdf_type(int pdf_type) {
        this.pdf_type = pdf_type;
    }

    public int getAff_products() {
        return aff_products;
    }

    public void setAff_products(int aff_products) {
        this.aff_products = aff_products;
    }

    public long getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(long last_modified) {
        this.last_modified = last_modified;
    }

    public long getFile_last_modified() {
        return file_last_modified;
    }

    public void setFile_last_modified(long file_last_modified) {
        this.file_last_modified = file_last_modified;
    }

    public long getFirst_publish() {
        return first_publish;
    }

    public void setFirst_publish(long first_publish) {
        this.first_publish = first_publish;
    }
}
