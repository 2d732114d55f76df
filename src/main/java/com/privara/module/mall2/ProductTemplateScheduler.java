/*
 * Requests a product template for a user, template id and product type. The result array is parsed
 * into TemplateDetail objects and delivered through the list scheduler's onSuccess, and elements
 * that TemplateDetail.fromJson returns as null are dropped.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.TemplateDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductTemplateScheduler extends NetworkListScheduler<TemplateDetail> {
    @Override
    protected void parse(JSONObject jsonobj, boolean fromCache) throws JSONException {
        // getJSONArray throws JSONException if "result" is missing or is not an array.
        JSONArray result = jsonobj.getJSONArray("result");
        List<TemplateDetail> items = new ArrayList<TemplateDetail>();
        // An empty array is reported as a failure with code 0. A non-empty array whose elements
        // all parse to null still reaches onSuccess, with an empty list.
        if (result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                TemplateDetail t = TemplateDetail.fromJson(result.getJSONObject(i));
                if (t != null) {
                    items.add(t);
                }
            }
            onSuccess(items, false, fromCache);
        } else {
            onFailed(0, "数据获取失败");
        }

    }


    public void requestTemplate(int uin, String recommendId, int productType) {
        // The recommendId argument is sent under the templateId key, and uin under uid.
        HRequest request = HRequest.create("module_mall/product/template")
                .setHost(AppConstants.getApiHost())
                .addParam("uid", uin)
                .addParam("templateId", recommendId)
                .addParam("productType", productType);
        sendRequest(request);
    }


}
