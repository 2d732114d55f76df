/*
 * Queries the API host for on-shelf products in hot or recommended mode and hands the parsed list
 * to onProductsLoaded. Both request methods use the same endpoint. They differ in which flag they
 * send and whether they sort by "Product_Sort" or "Create_Time". onResponse handles either reply
 * the same way, through GiftDetailParser.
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

public abstract class ProductRecommendScheduler extends NetworkJsonScheduler {

    protected abstract void onProductsLoaded(List<Questionnaire> products, boolean isFromCache);

    @Override
    protected void onResponse(final JSONObject obj, boolean isFromCache) throws JSONException {
        // A response that fails isResultOK triggers no callback, so callers get no failure signal
        // from this class.
        if (isResultOK(obj)) {
            JSONArray array = obj.getJSONArray("result");
            List<Questionnaire> products = new GiftDetailParser().parse(array);
            onProductsLoaded(products, isFromCache);
        }
    }

    /**
     * The flag chooses both the sort field and isHot. isRecommend is always sent as false here,
     * and a uid of zero or below is sent as an empty string.
     */
    public void requestHotProducts(int pageIndex, int pageSize, boolean isHot, int uid) {
        HRequest request = HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getApiHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("sortType", isHot ? "Product_Sort" : "Create_Time")
                .addParam("productType", 2)
                .addParam("isOnshelf", true)
                .addParam("isHot", isHot)
                .addParam("isRecommend", false)
                .addParam("active", true)
                .addParam("uid", uid > 0 ? uid : "");
        sendRequest(request);
    }

    /**
     * Sends no isHot parameter; the isRecommend flag alone chooses the sort field.
     */
    public void requestRecommendProducts(int pageIndex, int pageSize, boolean isRecommend, int uid) {
        HRequest request = HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getApiHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("sortType", isRecommend ? "Product_Sort" : "Create_Time")
                .addParam("productType", 2)
                .addParam("isOnshelf", true)
                .addParam("isRecommend", isRecommend)
                .addParam("active", true)
                .addParam("uid", uid > 0 ? uid : "");
        sendRequest(request);
    }
}
