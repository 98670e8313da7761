/*
 * Immutable pair fixed at construction; nothing here checks that the key is non-null or unique
 * among a question's options.
 */
package com.talvabex.models;

/**
 * One option of a radio question: the key sent as the answer and the label shown.
 */
public class OptionItem {
    private final String key;
    private final String label;

    public OptionItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }
}
