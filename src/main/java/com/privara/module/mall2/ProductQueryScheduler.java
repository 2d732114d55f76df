/*
 * Queries the mall product endpoint in several ways and builds a Task from each returned product.
 * Each query method calls the same path with a different set of filters. Responses come back
 * through parse, which runs the static parseProduct on every entry and passes the list to
 * onSuccess. parseProduct copies a field only when its key is present and can be called on its own
 * for product JSON of this shape. A product that fails to parse is skipped with a stack trace, and
 * the rest of the page is kept.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductQueryScheduler extends NetworkListScheduler<Task> {

    /**
     * Static and stateless, so it needs no scheduler instance. Keys are optional, but a present
     * key of the wrong type throws JSONException from the typed getter.
     */
    public static Task parseProduct(JSONObject product) throws JSONException {
        Task task = new Task();
        if (product.has("title")) {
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
        if (product.has("productInfo")) {
            // productInfo is stored as received; the account product parser decrypts this field
            // instead.
            task.setProductInfo(product.getString("productInfo"));
        }
        if (product.has("inventedType")) {
            task.setInventedType(product.getInt("inventedType"));
        }
        if (product.has("isExclusive")) {
            task.setExclusive(product.getBoolean("isExclusive"));
        }
        if (product.has("accountList")) {
            JSONArray jsonArray = product.getJSONArray("accountList");
            // Keeps only non-empty entries made entirely of digits and reads them back as ints.
            // ["12", "a", "", "-3"] yields [12], because the minus sign fails isDigitsOnly.
            ArrayList<Integer> accounts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);
                if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s))
                    accounts.add(jsonArray.getInt(i));
            }
            task.setAccountList(accounts);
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
        if (product.has("lightDelivery")) {
            task.setLightDelivery(product.getBoolean("lightDelivery"));
        }
        if (product.has("cardCode")) {
            task.setCardCode(product.getString("cardCode"));
        }
        if (product.has("productGamePrice")) {
            task.setProductGamePrice(product.getInt("productGamePrice"));
        }
        if (product.has("productInstruction")) {
            task.setProductInstruction(product.getString("productInstruction"));
        }
        if (product.has("productPrice")) {
            task.setProductPrice(product.getInt("productPrice"));
        }

        if (product.has("restCount")) {
            task.setRestCount(product.getInt("restCount"));
        }
        if (product.has("totalCount")) {
            task.setTotalCount(product.getInt("totalCount"));
        }
        if (product.has("price")) {
            task.setPrice(product.getInt("price"));
        }
        if (product.has("addTime")) {
            task.setAddTime(product.getString("addTime"));
        }
        if (product.has("isActivity")) {
            task.setIsActivity(product.getInt("isActivity"));
        }
        if (product.has("gfid")) {
            task.setGfid(product.getString("gfid"));
        }
        if (product.has("body")) {
            // The product description arrives under body and is stored as the summary.
            task.setSummary(product.getString("body"));
        }
        if (product.has("isOnshelf")) {
            task.setOnshelf(product.getBoolean("isOnshelf"));
        }
        if (product.has("img")) {
            // img holds JSON text inside a string, so it is parsed again. An empty string skips
            // the picture fields; malformed text throws, and parse then catches it and skips the
            // product.
            String img = product.getString("img");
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
                    // Blank URLs are kept here, so detailPics has exactly one slot per
                    // detailPicArray entry, unlike the account product parser, which drops them.
                    String[] url = new String[jsonArray.length()];
                    for (int j = 0; j < jsonArray.length(); j++) {
                        url[j] = jsonArray.getString(j);
                    }
                    task.setDetailPics(url);
                }
            }
        }
        if (product.has("isNeedTemplate")) {
            task.setNeedTemplate(product.getBoolean("isNeedTemplate"));
        }
        if (product.has("templateId")) {
            task.setTemplateId(product.getString("templateId"));
        }
        return task;
    }

    public void queryOnshelfProducts(int pageIndex, int pageSize) {
        HRequest request = HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("productType", "0,1,3,4")
                .addParam("isOnshelf", true);
        // Only page 1 sets load mode 2; later pages keep the request's default.
        if (1 == pageIndex) {
            request.setLoadMode(2);
        }
        sendRequest(request);
    }

    /**
     * Paged search by product code. It sends no isOnshelf flag, unlike queryOnshelfProducts.
     */
    public void queryProductsByCode(int pageIndex, int pageSize, String code) {
        sendRequest(HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("productType", "0,1,3,4")
                .addParam("productCode", code));
    }

    /**
     * Sends neither paging parameters nor an isOnshelf flag, only the code and the product types.
     */
    public void queryProductByCode(String code) {
        sendRequest(HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("productCode", code)
                .addParam("productType", "0,1,3,4"));
    }

    public void queryProductsByName(String name, int pageIndex, int pageSize) {
        sendRequest(HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("productType", "0,1,3,4")
                .addParam("isOnshelf", true)
                .addParam("productName", name));
    }

    /**
     * Sends no pageSize and no isOnshelf flag, and pageNo goes out under the pageIndex name.
     */
    public void queryProductsByGame(int gameId, int pageNo) {
        sendRequest(HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("gameId", gameId)
                .addParam("pageIndex", pageNo)
                .addParam("productType", "0,1,3,4"));
    }

    public void queryProductsByCategory(int pageIndex, int pageSize, String categoryId) {
        sendRequest(HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("productType", "0,1,3,4")
                .addParam("isOnshelf", true)
                .addParam("categoryId", categoryId));
    }

    /**
     * The only query that sends productType 2, as a single number, where the others send the
     * string "0,1,3,4".
     */
    public void queryProductsByType(int pageIndex, int pageSize) {
        sendRequest(HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("productType", 2));
    }

    @Override
    protected void parse(JSONObject result, boolean fromCache) throws JSONException {
        JSONArray array = result.getJSONArray("result");
        List<Task> tasks = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                // The try wraps one product at a time, so a bad entry is logged and dropped while
                // the others are still delivered. A missing result array still throws out of
                // parse.
                try {
                    Task p = parseProduct(product);
                    tasks.add(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty page, or one where every product failed, still calls onSuccess with an empty
        // list.
        onSuccess(tasks, true, fromCache);

    }
}
