/*
 * Pages through on-shelf products in two phases: hot products first, then the rest ordered by
 * creation time, shown to the caller as one continuous page sequence. requestProducts maps the
 * caller's page index onto the right phase using the hot total learned from an earlier hot
 * response. onResponse records that total and reports each page through onProductsLoaded. Page 1
 * resets this state, so paging must start at 1.
 */
package com.privara.module.gift;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.model2.Questionnaire;
import com.privara.parser.feed.GiftDetailParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductPagingScheduler extends NetworkJsonScheduler {

    /**
     * Number of hot products from the latest hot response; -1 means it is not known yet.
     */
    private int totalCount = -1;
    /**
     * True while pages come from the hot list. It turns false once the caller's page goes past the
     * hot pages.
     */
    private boolean hotSort = true;

    private int pageSize;

    protected abstract void onProductsLoaded(List<Questionnaire> products, boolean hasMoreSites, boolean isFromCache);

    @Override
    protected void onResponse(final JSONObject obj, boolean isFromCache) throws JSONException {
        if (obj.has("result") && obj.getInt("errorCode") == 0) {
            // Only hot responses update totalCount; the count in creation-time responses is not
            // used.
            if (hotSort) totalCount = obj.getInt("totalCount");
            JSONArray array = obj.getJSONArray("result");
            List<Questionnaire> products = new GiftDetailParser().parse(array);
            // In the hot phase there is always more to load, because the normal phase follows. In
            // the normal phase, only a full page means more: with pageSize 10, 10 items gives true
            // and 7 gives false.
            boolean hasMoreSites = hotSort || products.size() >= pageSize;
            onProductsLoaded(products, hasMoreSites, isFromCache);

        } else {
            // Failures from cached data are ignored; only network failures go to parseError.
            if (!isFromCache) {
                parseError(obj);
            }
        }
    }

    public void requestProducts(int uid, int pageIndex, int pageSize) {
        boolean pageFirst = (1 == pageIndex);
        this.pageSize = pageSize;

        // Page 1 restarts in the hot phase with an unknown count.
        if (1 == pageIndex) {
            totalCount = -1;
            hotSort = true;
        }

        // For example, totalCount 25 with pageSize 10 gives 3 hot pages. Caller page 4 then
        // becomes normal page 1, and page 5 becomes normal page 2.
        if (totalCount > 0) {
            int hotCount = totalCount / pageSize;                // 热门总页数
            int _mod = totalCount % pageSize;
            if (_mod > 0) {
                hotCount += 1;
            }

            if (pageIndex > hotCount) {                            // 请求热门页数超过总页数, 改为请求普通数据
                hotSort = false;
                pageIndex -= hotCount;                        // 普通数据页数
            }
        } else if (totalCount == 0) {
            hotSort = false;
            pageIndex -= 1;                        // 普通数据页数
        }


        HRequest request = HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getApiHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("sortType", hotSort ? "Product_Sort" : "Create_Time")
                .addParam("productType", 2)
                .addParam("isOnshelf", true)
                .addParam("isHot", hotSort)
                .addParam("active", true)
                .addParam("uid", uid > 0 ? uid : "");
        // Caching follows the caller's page 1, which was captured before pageIndex was shifted.
        if (pageFirst) {
            request.setNeedCache();
        }
        sendRequest(request);
    }

}
