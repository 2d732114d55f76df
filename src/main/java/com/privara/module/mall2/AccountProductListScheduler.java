/*
 * Fetches one page of products tied to an account and turns each JSON entry into a Task for the
 * list scheduler base. queryAccountProducts sends the request, and the response comes back through
 * parse. parse copies each field only when its key is present, so absent keys leave the Task's
 * defaults. The productInfo text is decrypted before it is stored, and the productImgpath string
 * is parsed as nested JSON to fill the picture fields. The finished list goes to onSuccess along
 * with the cache flag.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.libs.utils.EncodeUtils;
import com.privara.model2.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountProductListScheduler extends NetworkListScheduler<Task> {

    /**
     * Key given to EncodeUtils.DESDecrypt for every productInfo value; changing it changes what
     * each parsed productInfo decrypts to.
     */
    private static final String DES_KEY = "YOUR_KEY";

    /**
     * Page size is fixed at 20 and the product types go out as one comma-separated string, so
     * callers choose only the page and the account.
     */
    public void queryAccountProducts(int pageIndex, int accountId) {
        sendRequest(HRequest.create("module_account/accountproduct/query")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", 20)
                .addParam("productType", "0,1,3,4")
                .addParam("accountId", accountId));
    }

    @Override
    protected void parse(JSONObject result, boolean fromCache) throws JSONException {
        // getJSONArray throws JSONException when the key is absent or not an array, so the
        // exception leaves parse before onSuccess is reached.
        JSONArray array = result.getJSONArray("result");
        List<Task> tasks = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                // Each entry starts as a fresh Task. A missing key keeps the Task default rather
                // than throwing, but a key that exists with the wrong type still throws from the
                // typed getter and ends parsing of the whole page.
                Task task = new Task();
                if (product.has("title")) {
                    // The product title is stored through setCode.
                    task.setCode(product.getString("title"));
                }
                if (product.has("productId")) {
                    task.setProductId(product.getString("productId"));
                }
                if (product.has("isBelongUs")) {
                    task.setBelongUs(product.getBoolean("isBelongUs"));
                }
                if (product.has("isNotice")) {
                    task.setNotice(product.getBoolean("isNotice"));
                }
                if (product.has("isActive")) {
                    task.setActive(product.getBoolean("isActive"));
                }
                if (product.has("onTime")) {
                    task.setOnTime(product.getString("onTime"));
                }
                if (product.has("productSort")) {
                    task.setProductSort(product.getInt("productSort"));
                }
                if (product.has("singleLimit")) {
                    task.setSingleLimit(product.getInt("singleLimit"));
                }
                if (product.has("productCode")) {
                    task.setProductCode(product.getString("productCode"));
                }
                if (product.has("categoryId")) {
                    task.setCategoryId(product.getString("categoryId"));
                }
                if (product.has("productType")) {
                    task.setProductType(product.getInt("productType"));
                }
                if (product.has("inventedType")) {
                    task.setInventedType(product.getInt("inventedType"));
                }
                if (product.has("isExclusive")) {
                    task.setExclusive(product.getBoolean("isExclusive"));
                }

                if (product.has("isTop")) {
                    task.setTop(product.getBoolean("isTop"));
                }
                if (product.has("isHot")) {
                    task.setHot(product.getBoolean("isHot"));
                }
                if (product.has("isNewest")) {
                    task.setNewest(product.getBoolean("isNewest"));
                }
                if (product.has("isRecommend")) {
                    task.setRecommend(product.getBoolean("isRecommend"));
                }
                // A decryption failure is caught and only logged, so that product keeps its
                // default productInfo and the rest of the list still parses.
                if (product.has("productInfo")) {
                    try {
                        task.setProductInfo(EncodeUtils.DESDecrypt(product.getString("productInfo"), DES_KEY));
                    } catch (Exception e) {
                        DebugLogger.logDebug(e.getMessage());
                    }
                }
                if (product.has("cardCode")) {
                    task.setCardCode(product.getString("cardCode"));
                }
                if (product.has("productGamePrice")) {
                    task.setProductGamePrice(product.getInt("productGamePrice"));
                }

                if (product.has("productPrice")) {
                    task.setProductPrice(product.getInt("productPrice"));
                }

                if (product.has("price")) {
                    task.setPrice(product.getInt("price"));
                }
                if (product.has("orderId")) {
                    task.setOrderId(product.getString("orderId"));
                }

                if (product.has("addTime")) {
                    task.setAddTime(product.getString("addTime"));
                }

                if (product.has("gfid")) {
                    task.setGfid(product.getString("gfid"));
                }
                if (product.has("productSummary")) {
                    task.setSummary(product.getString("productSummary"));
                }
                if (product.has("productInstruction")) {
                    task.setProductInstruction(product.getString("productInstruction"));
                }
                if (product.has("isOnshelf")) {
                    task.setOnshelf(product.getBoolean("isOnshelf"));
                }

                if (product.has("productImgpath")) {
                    // The image data arrives as a string holding JSON text, so it is parsed a
                    // second time. An empty string skips all three picture fields, while malformed
                    // text throws and ends the page.
                    String img = product.getString("productImgpath");
                    if (!TextUtils.isEmpty(img)) {
                        JSONObject imgObject = new JSONObject(img);
                        if (imgObject.has("listPic")) {
                            task.setListPic(imgObject.getString("listPic"));
                        }
                        if (imgObject.has("detailPic")) {
                            task.setDetailPic(imgObject.getString("detailPic"));
                        }
                        if (imgObject.has("detailPicArray")) {
                            JSONArray jsonArray = imgObject.getJSONArray("detailPicArray");
                            // Blank URLs are dropped before the array is built, so detailPics can
                            // be shorter than detailPicArray: ["a", "", "b"] gives the two-element
                            // array {"a", "b"}.
                            List<String> urls = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String url = jsonArray.getString(j);
                                if (!TextUtils.isEmpty(url))
                                    urls.add(url);
                            }
                            // The filtered list is copied into a plain array because setDetailPics
                            // takes String[].
                            String[] url = new String[urls.size()];
                            for (int j = 0; j < urls.size(); j++) {
                                url[j] = urls.get(j);
                            }
                            task.setDetailPics(url);
                        }
                    }
                }
                tasks.add(task);
            }
        }
        // Reached also when the result array is empty, in which case an empty list is delivered.
        onSuccess(tasks, true, fromCache);
    }


}
