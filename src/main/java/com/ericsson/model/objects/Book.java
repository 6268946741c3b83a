/*
 * Holds one catalogue entry in memory: scalar metadata copied in through setters, a Type tag, an
 * ArchiveType tag and a list of child Book objects, so one Book can group others.
 * Language.getBooksForId stamps the Type on each book it returns. Model.getAllPublications gathers
 * the children of its review books into one flat list. Setters store values as given, with no
 * checks.
 */
package com.ericsson.model.objects;

import java.util.ArrayList;

public class Book {
    public static final String BOOKL_NAME_FIELD_NAME = "books";

    /**
     * Kind of entry. Language.getBooksForId writes it onto every book it returns, so a book
     * reached through two such calls keeps the type from the later one.
     */
    public enum Type {
        Issue,
        Publication, Archive
    }

    /**
     * Second tag, set only through setArchiveType. Its Issue constant is separate from Type.Issue,
     * so the two never compare equal.
     */
    public enum ArchiveType {
        Issue,
        Whitepapers,
        Researchpapers
    }

    private Type type;
    private ArchiveType archiveType;
    /**
     * is_interactive is an int, not a boolean, and isIs_interactive hands back the raw number.
     */
    private int id, is_interactive, pdf_type, aff_products;
    private long last_modified, file_last_modified, first_publish;
    private String title, cat, pdf_desc, download, image, search_image, art_num, file_name;
    /**
     * Package-private and started as an empty list, so addChilds works on a fresh Book. getChilds
     * returns this same list, and callers such as Model.getAllPublications read it directly.
     */
    ArrayList<Book> childs = new ArrayList<Book>();

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public ArchiveType getArchiveType() {
        return archiveType;
    }

    public void setArchiveType(ArchiveType archiveType) {
        this.archiveType = archiveType;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Book> getChilds() {
        return childs;
    }

    /**
     * Replaces the list outright; passing null makes a later addChilds throw NullPointerException.
     */
    public void setChilds(ArrayList<Book> childs) {
        this.childs = childs;
    }

    /**
     * Appends one child to the current list with no duplicate check.
     */
    public void addChilds(Book childs) {
        this.childs.add(childs);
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
