/*
 * Immutable record of one content page, set wholly by its constructor and read only through
 * getters; the int id is the one field that can identify the page when its HTML body is left
 * empty.
 */
package com.talvabex.models;

/**
 * A content page of a sub-skill category: its title, picture, HTML body and id.
 */
public class Content {
    private final String title;
    private final String imageUrl;
    private final String content;
    private final int id;

    public Content(String title, String imageUrl, String content, int id) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.content = content;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The page's HTML; may be empty, then SkillMapWebContent fetches it by id. */
    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }
}
