/*
 * ORMLite entity for the Issue table: an issue's metadata plus an eagerly loaded collection of its
 * Publications. The id comes from the caller. sortByOrder is set by IssueDAO.createOrUpdate on
 * each save, to one more than the current highest value. addPublications writes a publication
 * through the publications DAO, whereas setPublication only touches the in-memory collection.
 */
package com.ericsson.model.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collection;

@DatabaseTable(tableName = "Issue")
public class Issue {
    /**
     * ORMLite needs a no-argument constructor to build objects from query rows.
     */
    public Issue() {

    }

    public static final String PUBLICATIONS_NAME_FIELD_NAME = "Issue";

    @DatabaseField(id = true)
    private int id;

    /**
     * Filled when the Issue is read from the database; an Issue built with new has it null until
     * setPublications is called.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Publications> publications;

    /**
     * canBeNull = false, so inserting an Issue with any of these strings left null fails with
     * SQLException.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String title, cat, pdf_desc, download, image, search_image, art_num, file_name;

    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int is_interactive, pdf_type, aff_products;
    /**
     * Overwritten by IssueDAO.createOrUpdate whenever the table already has rows; when the table
     * is empty it keeps its current value, 0 by default.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int sortByOrder = 0;
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    private long last_modified, file_last_modified, first_publish;

    public int getSortByOrder() {
        return sortByOrder;
    }

    public void setSortByOrder(int sortByOrder) {
        this.sortByOrder = sortByOrder;
    }

    public int getId() {
        return id;
    }

    /**
     * Adds to whichever collection is set; throws NullPointerException on a new Issue whose
     * collection was never set.
     */
    public void setPublication(Publications pub) {
        this.publications.add(pub);
    }

    public void setId(int id) {
        this.id = id;
    }

    public Collection<Publications> getPublications() {
        return publications;
    }

    public void setPublications(Collection<Publications> pub) {
        this.publications = pub;
    }

    /**
     * Sets the back-reference before saving so the foreign column points at this issue.
     * createOrUpdate then inserts the row or overwrites it by id.
     */
    public void addPublications(Publications pub) throws SQLException {
        pub.setIssue(this);
        HelperFactory.GetHelper().getPublicationsDAO().createOrUpdate(pub);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCat() {
        return cat;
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

    /**
     * Any positive value counts as interactive: 1 or 2 give true, while 0 or a negative number
     * give false.
     */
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
