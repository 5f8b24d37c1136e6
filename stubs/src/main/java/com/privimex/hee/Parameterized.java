/*
 * Stand-in for com.privimex.hee.Parameterized, from the maker's encryption
 * library (not available): the one member its callers here use.
 */
package com.privimex.hee;

/**
 * Something that hands out named settings (Messenger answers from its
 * configuration).
 */
public interface Parameterized {

    /**
     * Returns the setting with this name, or null when there is none.
     */
    String getParameter(String key);
}
