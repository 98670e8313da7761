/*
 * Holds a single constant, JOB_SEARCH, so a switch over it has one case.
 */
package com.talvabex.models;

/**
 * The home screen's job sections; a screen tells HomeActivity which one it shows.
 */
public enum JobSection {
    JOB_SEARCH
}
