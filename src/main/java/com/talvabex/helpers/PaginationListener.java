package com.talvabex.helpers;

/**
 * Told when a paged list has shown its last row, so that the next page can be loaded.
 */
public interface PaginationListener {
    /**
     * @param page the index, from 0, of the last page shown
     */
    void onLoadMore(int page);
}
