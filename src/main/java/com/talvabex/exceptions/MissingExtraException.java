/*
 * An unchecked exception with a message, thrown when a screen lacks a launch extra that it
 * requires.
 */
package com.talvabex.exceptions;

/**
 * Thrown when a screen is started without an extra it needs.
 */
public class MissingExtraException extends RuntimeException {
    public MissingExtraException(String message) {
        super(message);
    }
}
