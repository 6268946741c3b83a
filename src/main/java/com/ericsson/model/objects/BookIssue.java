/*
 * Holds the same catalogue metadata as Book, but in place of child entries and type tags it
 * carries three flags, isNew, isReview and isSeparator, plus a separatorTitle. One object can
 * therefore stand either for an issue or for a separator with its own heading. Nothing here ties
 * the flags together: each is set on its own, and a separator can still hold a title and metadata.
 * Setters store values as given.
 */
package com.ericsson.model.objects;

public class BookIssue {
    private int id, is_interactive, pdf_type, aff_products;
    /**
     * All three flags start false, so a fresh object is a plain entry that is neither new, review
     * nor separator until set.
     */
    private boolean isNew, isReview, isSeparator;
    /**
     * Kept apart from title, so setting a separator's heading never overwrites the entry title.
     */
    private String separatorTitle;
    /**
     * Long values are stored and returned unchanged; this class applies no unit or conversion.
     */
    private long last_modified, file_last_modified, first_publish;
    private String title, cat, pdf_desc, download, image, search_image, art_num, file_name;

    public boolean isNew() {
        return isNew;
    }

    /**
     * Bean-style pair isNew/setNew for the isNew field. The parameter shadows the field, which is
     * why this is needed.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isSeparator() {
        return isSeparator;
    }

    public void setSeparator(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    public String getSeparatorTitle() {
        return separatorTitle;
    }

    public void setSeparatorTitle(String separatorTitle) {
        this.separatorTitle = separatorTitle;
    }

    public boolean isReview() {
        return isReview;
    }

    public void setReview(boolean isReview) {
        this.isReview = isReview;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
     * Returns the raw int; unlike Issue.isIs_interactive, no conversion to boolean is done here.
     */
    public int isIs_interactive() {
        return is_interactive;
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
