/*
 * Mutable bean filled through setters: keyId starts at 0 and keyword at null until they are set,
 * and toString then returns that null unchanged.
 */
package com.talvabex.models;

/**
 * A regional job keyword: its id and its text.
 */
public class Keyword {
    private int keyId;
    private String keyword;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The text shown in the keyword list. */
    @Override
    public String toString() {
        return keyword;
    }
}
