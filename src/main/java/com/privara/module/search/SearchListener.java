package com.privara.module.search;

/**
 * SearchPanel relies on onSearchStarted and onSearchResult arriving in pairs, because they gate
 * further requests.
 */
public interface SearchListener {
    /**
     * 搜索已开始
     *
     * @param keyword 要搜索的关键字
     */
    public void onSearchStarted(String keyword);

    /**
     * 搜索结果完成
     *
     * @param hasResult 是否有搜索结果
     * @param isNoMore 是否没有下一页
     */
    public void onSearchResult(boolean hasResult, boolean isNoMore);

    /**
     * 选中关键字后发起搜索
     *
     * @param keyword 选择的关键字
     */
    public void onSuggestionSelected(String keyword);

    /**
     * 搜索已取消
     */
    public void onSearchCancelled();
}
