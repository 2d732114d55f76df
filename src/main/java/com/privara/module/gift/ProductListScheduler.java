/*
 * Requests one page of on-shelf products for a game id from the API host, sorted by
 * "Product_Sort". Each "result" entry is parsed into a Questionnaire. parseProduct sets fields
 * only for keys that are present, reads the nested "img" JSON text, and stamps every product with
 * id 3. parse drops entries that throw and calls onFailed with code 0 when none are left.
 */
package com.privara.module.gift;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Questionnaire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductListScheduler extends NetworkListScheduler<Questionnaire> {

    /**
     * Compared with the by-code parser, this one reads isDraw as a boolean, adds gname, and
     * derives no status from the dates.
     */
    private static Questionnaire parseProduct(JSONObject obj) throws JSONException {
        Questionnaire product = new Questionnaire();
        if (obj.has("productName")) {
            product.setName(obj.getString("productName"));    // 产品名
        }
        if (obj.has("startTimeStr")) {
            product.setCode(obj.getString("startTimeStr"));    // 开始时间
        }
        if (obj.has("endTimeStr")) {
            product.setUnit(obj.getString("endTimeStr"));    // 结束时间
        }
        if (obj.has("isDraw")) {
            product.setMultiChoice(obj.getBoolean("isDraw"));
        }
        if (obj.has("productCode")) {
            product.setKey(obj.getString("productCode"));    // 产品码
        }
        if (obj.has("isTop")) {
            product.setEnabled(obj.getBoolean("isTop"));    // 是否置顶
        }
        if (obj.has("isHot")) {
            product.setActive(obj.getBoolean("isHot"));        // 是否热卖
        }
        if (obj.has("cardCode")) {
            product.setHint(obj.getString("cardCode"));
        }

        // price is applied after productGamePrice, so price wins when both are present. For
        // example, productGamePrice 30 with price 5 leaves a sortOrder of 5.
        if (obj.has("productGamePrice")) {
            product.setSortOrder(obj.getInt("productGamePrice"));
        }
        if (obj.has("restCount")) {
            product.setVotedCount(obj.getInt("restCount"));                // 剩余次数
        }
        if (obj.has("totalCount")) {
            product.setTotalCount(obj.getInt("totalCount"));            // 总次数
        }

        if (obj.has("price")) {
            product.setSortOrder(obj.getInt("price"));
        }
        if (obj.has("gfid")) {
            product.setEndText(obj.getString("gfid"));
        }
        if (obj.has("gid")) {
            product.setCount(obj.getInt("gid"));                        // 游戏id
        }

        // The game name is stored in picUrl.
        if (obj.has("gname")) {
            product.setPicUrl(obj.getString("gname"));                // gname
        }

        if (obj.has("productInstruction")) {
            product.setUrl(obj.getString("productInstruction"));
        }
        if (obj.has("img")) {
            // img is JSON text. Empty text is skipped, and malformed text throws, which drops the
            // entry in parse.
            String _img = obj.getString("img");
            if (!TextUtils.isEmpty(_img)) {
                JSONObject _imgob = new JSONObject(_img);
                if (_imgob.has("listPic")) {
                    product.setTitle(_imgob.getString("listPic"));
                }
                if (_imgob.has("detailPic")) {
                    product.setDescription(_imgob.getString("detailPic"));
                }
            }
        }
        // Every product from this list gets id 3, whatever the response contains.
        product.setId(3);
        return product;
    }

    /**
     * The game id is sent as "gids". No caching is requested, so every page comes from the
     * network.
     */
    public void requestProductList(int pageIndex, int pageSize, int gid) {
        HRequest request = HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getApiHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("sortType", "Product_Sort")
                .addParam("productType", 2)
                .addParam("isOnshelf", true)
                .addParam("active", true)
                .addParam("gids", gid);
        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject obj, boolean isFromCache) throws JSONException {
        JSONArray array = obj.getJSONArray("result");
        List<Questionnaire> products = new ArrayList<Questionnaire>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                // Each entry has its own try block, so a failing entry is logged and skipped
                // without losing the rest.
                try {
                    products.add(parseProduct(ob));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty page becomes a failure, so a page past the end arrives through onFailed rather
        // than as an empty success.
        if (products.size() > 0) {
            onSuccess(products, false, isFromCache);
        } else {
            onFailed(0, "没有数据");
        }
    }
}
