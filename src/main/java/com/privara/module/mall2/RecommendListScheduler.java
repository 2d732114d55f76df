/*
 * Fetches the active recommendation list and maps each result element onto a generic Detail
 * object. Fields are copied into setters whose names differ from the JSON keys. A nested product
 * object is parsed by ProductQueryScheduler.parseProduct, and its validity and activity fields
 * fill further Detail properties. The full list, possibly empty, always goes to onSuccess.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Detail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendListScheduler extends NetworkListScheduler<Detail> {

    public void requestRecommend() {
        // setNeedCache asks the base scheduler to cache this response, and isActive=true limits
        // the request to active recommendations.
        sendRequest(HRequest.create("module_mall/product/recommend")
                .setNeedCache()
                .setHost(AppConstants.getApiHost())
                .addParam("isActive", true));
    }

    @Override
    protected void parse(JSONObject jsonobj, boolean fromCache) throws JSONException {
        JSONArray result = jsonobj.getJSONArray("result");
        List<Detail> items = new ArrayList<Detail>();
        // An empty array skips the loop and onSuccess still gets an empty list, unlike
        // ProductTemplateScheduler, which reports an empty result as a failure.
        if(result != null && result.length() > 0) {
            for(int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.getJSONObject(i);
                Detail d = new Detail();
                // Every key is optional, and a missing one leaves that Detail property at its
                // default. The mapping is: recommendId to title, imgUrl to subject, title to
                // content, description to author, isOnShelf to archived, and productCode to
                // source.
                if (jsonObject.has("recommendId")) {
                    String siteId = jsonObject.getString("recommendId");
                    d.setTitle(siteId);
                }
                if (jsonObject.has("imgUrl")) {
                    d.setSubject(jsonObject.getString("imgUrl"));
                }
                if (jsonObject.has("title")) {
                    String name = jsonObject.getString("title");
                    d.setContent(name);
                }
                if (jsonObject.has("description")) {
                    d.setAuthor(jsonObject.getString("description"));
                }
                if (jsonObject.has("isOnShelf")) {
                    boolean isOnShelf = jsonObject.getBoolean("isOnShelf");
                    d.setArchived(isOnShelf);
                }
                if (jsonObject.has("productCode")) {
                    String clientCode = jsonObject.getString("productCode");
                    d.setSource(clientCode);
                }

                if (jsonObject.has("sort")) {
                    int score = jsonObject.getInt("sort");
                    // The sort value is boxed through Integer.valueOf before being stored as the
                    // score.
                    d.setScore(Integer.valueOf(score));
                }
                if(jsonObject.has("showTime")){
                    // showTime is read as a boolean and stored as the published flag; a
                    // non-boolean value makes getBoolean throw JSONException.
                    d.setPublished(jsonObject.getBoolean("showTime"));
                }
                // 产品信息
                if (jsonObject.has("product")) {
                    // getJSONObject throws if "product" is present but is not an object. The
                    // parsed product is stored as the task, and validity, read as a long, becomes
                    // updatedAt.
                    JSONObject clientJO = jsonObject.getJSONObject("product");
                    d.setTask(ProductQueryScheduler.parseProduct(clientJO));
                    if (clientJO.has("validity")) {
                        long validity = clientJO.getLong("validity");
                        d.setUpdatedAt(validity);
                    }

                    // 活动时间
                    if (clientJO.has("activity")) {
                        // Activity mapping: startTimeStr goes to status, endTimeStr to note, and
                        // the integer activityStatus to sortOrder.
                        JSONObject subTask = clientJO.getJSONObject("activity");
                        // 开始日期
                        if (subTask.has("startTimeStr")) {
                            d.setStatus(subTask.getString("startTimeStr"));
                        }
                        // 结束日期
                        if (subTask.has("endTimeStr")) {
                            d.setNote(subTask.getString("endTimeStr"));
                        }
                        //活动状态
                        if(subTask.has("activityStatus")){
                            d.setSortOrder(subTask.getInt("activityStatus"));
                        }
                    }
                }
                // The Detail is added unconditionally, so each array element yields exactly one
                // Detail, even if none of its keys were present.
                items.add(d);
            }
        }
        this.onSuccess(items,false,fromCache);
    }






}
