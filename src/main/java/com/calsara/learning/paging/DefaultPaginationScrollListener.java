/*
 * Supplies the paging state a PaginationScrollListener needs, reading page numbers from the latest
 * PageResponse and asking a callback for the next page when the superclass calls loadMoreItems.
 * The loading flag goes up when a request is made and comes down only in setPageResponse, so the
 * caller must hand in each newly loaded page there or loading stays stuck.
 */
package com.calsara.learning.paging;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsara.learning.model.PageResponse;

public class DefaultPaginationScrollListener<T> extends PaginationScrollListener {
    private OnPageEndListener onPageEndListener;
    private boolean isLoading;
    private PageResponse<T> pageResponse;

    public DefaultPaginationScrollListener(LinearLayoutManager layoutManager,
                                           PageResponse<T> pageResponse,
                                           OnPageEndListener onPageEndListener) {
        super(layoutManager);
        this.pageResponse = pageResponse;
        this.onPageEndListener = onPageEndListener;
    }

    @Override
    protected void loadMoreItems() {
        this.isLoading = true;
        if (onPageEndListener != null) {
            // Asks for the page after the current one, e.g. current page 3 gives onPageEnd(4); the
            // flag is set even when no listener is present.
            onPageEndListener.onPageEnd(pageResponse.getCurrentPage() + 1);
        }
    }

    @Override
    public int getTotalPageCount() {
        return pageResponse.getTotalPages();
    }

    @Override
    public boolean isLastPage() {
        return pageResponse.getCurrentPage() == pageResponse.getTotalPages();
    }

    @Override
    public boolean isLoading() {
        return this.isLoading;
    }

    public void setPageResponse(PageResponse<T> pageResponse) {
        this.pageResponse = pageResponse;
        this.isLoading = false;
    }

    public interface OnPageEndListener {
        void onPageEnd(int pageNumber);
    }
}
