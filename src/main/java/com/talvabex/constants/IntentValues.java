/*
 * Holds the value that a screen hands back to its caller when new skills were added.
 */
package com.talvabex.constants;

/**
 * Values that screens return to their callers.
 */
public class IntentValues {
    public static final String NEW_SKILLS_ADDED = "new_skills_added";
}
