/*
 * One row of a subscription list: either a section heading (isSection with sectionTitle) or an
 * item with its own title, category id, selection flag and shared_preference_id.
 */
package com.ericsson.model.objects;

public class SubscriptionItem {
    /**
     * Both flags start false, so a new object is an unselected item until set.
     */
    private boolean isSection, isSelected;
    private String sectionTitle, itemTitle, shared_preference_id;
    private int cat_id;

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean isSection) {
        this.isSection = isSection;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getShared_preference_id() {
        return shared_preference_id;
    }

    public void setShared_preference_id(String shared_preference_id) {
        this.shared_preference_id = shared_preference_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Stores the new selection and returns it, which lets a caller set and test the flag in one
     * expression.
     */
    public boolean setSelected(boolean selected) {
        isSelected = selected;
        return isSelected;
    }
}
