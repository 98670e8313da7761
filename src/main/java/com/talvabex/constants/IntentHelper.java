/*
 * Holds the key names that screens use to save texts and to look them up for one another.
 */
package com.talvabex.constants;

/**
 * Keys under which screens save texts for each other.
 */
public class IntentHelper {
    /** Saved instructions of a test, by test id; the instruction screen reads what the message screens save. */
    public static final String INSTRUCTION_DATA_PREFIX = "instruction_";
    /**
     * This aliases INSTRUCTION_DATA_PREFIX, so a key built with either name is identical, for
     * example "instruction_7" for test 7.
     */
    public static final String INSTRUCTION_KEY_PREFIX = INSTRUCTION_DATA_PREFIX;
    public static final String PARAGRAPH_KEY_PREFIX = "paragraph_";
    public static final String LAUNCH_COUNT_KEY = "launch_count";
}
