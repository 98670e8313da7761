/*
 * Holds the data of one chip for TagCloudLinkView. The id and text are fixed at construction, the
 * colours and selection can change afterwards, and a search result can be attached through
 * setItem.
 */
package com.talvabex.ui;

import com.talvabex.models.SearchResult;

/**
 * One chip of a TagCloudLinkView: an id, its text, its colours ("#RRGGBB", or empty for the
 * view's defaults), whether it is selected, and the search result it stands for, if any.
 */
public class Tag {
    private final int id;
    private final String text;
    private String textColor;
    private String backgroundColor;
    private boolean selected;
    /**
     * The constructor does not set this, so it stays null until setItem is called.
     */
    private SearchResult item;

    public Tag(int id, String text, String textColor, String backgroundColor, boolean selected) {
        this.id = id;
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SearchResult getItem() {
        return item;
    }

    public void setItem(SearchResult item) {
        this.item = item;
    }
}
