/*
 * Chip value whose equality and hash use only the text and leave isSelected out. A set therefore
 * keeps one result per text, and flipping isSelected on a stored item does not affect lookups. A
 * null text makes both equals and hashCode throw a NullPointerException.
 */
package com.talvabex.models;

/**
 * A search keyword shown as a chip, picked or not. Two results with the same text are equal, so a
 * set holds each text once.
 */
public class SearchResult {
    private final String searchResult;
    private boolean isSelected;

    public SearchResult(String searchResult, boolean isSelected) {
        this.searchResult = searchResult;
        this.isSelected = isSelected;
    }

    public String getSearchResult() {
        return searchResult;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SearchResult && searchResult.equals(((SearchResult) other).searchResult);
    }

    @Override
    public int hashCode() {
        return searchResult.hashCode();
    }
}
