/*
 * Looks up products by product code on the API host for the current user and parses each "result"
 * entry into a Questionnaire. parseProduct copies each key onto a setter only when that key is
 * present. It also decrypts "productInfo" with DES, derives a status from the start and end
 * strings, and reads the nested "img" JSON text. parse keeps the entries that parse without
 * throwing, and calls onFailed with code 0 when none remain.
 */
package com.privara.module.gift;

import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.libs.utils.EncodeUtils;
import com.privara.model2.Questionnaire;
import com.privara.module.user.UserCenter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductByCodeScheduler extends NetworkListScheduler<Questionnaire> {

    /**
     * Key passed to EncodeUtils.DESDecrypt when decoding the "productInfo" field.
     */
    private static final String DES_KEY = "CHANGEME";

    /**
     * Absent keys leave the Questionnaire's defaults. Exceptions thrown here reach parse, which
     * drops only that entry.
     */
    private static Questionnaire parseProduct(JSONObject obj) throws ParseException, JSONException {
        Questionnaire product = new Questionnaire();
        if (obj.has("productName")) {
            product.setName(obj.getString("productName"));                // 产品名
        }
        if (obj.has("startTimeStr")) {
            product.setCode(obj.getString("startTimeStr"));                // 开始时间
        }
        if (obj.has("endTimeStr")) {
            product.setUnit(obj.getString("endTimeStr"));                // 结束时间
        }
        if (obj.has("drawStatus")) {
            int drawStatus = obj.getInt("drawStatus");
            // A drawStatus of 0 maps to multiChoice false; any other value, including negatives,
            // maps to true.
            if (drawStatus == 0) {
                product.setMultiChoice(false);
            } else {
                product.setMultiChoice(true);
            }
        }
        if (obj.has("productInfo")) {
            // A decryption failure is logged and leaves the result text unset, but the product is
            // kept.
            try {
                product.setResultText(EncodeUtils.DESDecrypt(obj.getString("productInfo"), DES_KEY));
            } catch (Exception e) {
                DebugLogger.logDebug(e.getMessage());
            }
        }
        if (obj.has("cardCode")) {
            product.setHint(obj.getString("cardCode"));                // 卡号/礼包码
        }
        if (obj.has("giftStatus")) {
            product.setRank(obj.getInt("giftStatus"));
        }
        if (obj.has("singleLimit")) {
            product.setPosition(obj.getInt("singleLimit"));
        }
        if (obj.has("drawConf")) {
            JSONObject drawConfObj = obj.getJSONObject("drawConf");
            if (drawConfObj.has("cost")) {
                product.setMaxChoices(drawConfObj.getInt("cost"));
            }
        }
        if (obj.has("productCode")) {
            product.setKey(obj.getString("productCode"));                // 产品码
        }
        if (obj.has("isTop")) {
            product.setEnabled(obj.getBoolean("isTop"));                // 是否置顶
        }
        if (obj.has("isHot")) {
            product.setActive(obj.getBoolean("isHot"));                    // 是否热卖
        }
        // Both productGamePrice and price write sortOrder, and price is applied later, so it wins.
        // For example, productGamePrice 50 with price 10 gives a sortOrder of 10.
        if (obj.has("productGamePrice")) {
            product.setSortOrder(obj.getInt("productGamePrice"));
        }
        if (obj.has("restCount")) {
            product.setVotedCount(obj.getInt("restCount"));            // 剩余次数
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

        if (obj.has("productInstruction")) {
            product.setUrl(obj.getString("productInstruction"));
        }

        // Status is derived only when both the stored start (code) and end (unit) strings are
        // non-empty.
        if (!TextUtils.isEmpty(product.getCode()) &&
                !TextUtils.isEmpty(product.getUnit())) {
            product.setStatus(Questionnaire.compareDates(product.getCode(), product.getUnit()));
        }
        if (obj.has("img")) {
            // img holds JSON-encoded text rather than a nested object. Empty text is skipped, and
            // malformed text throws JSONException, which drops the product in parse.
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
        return product;
    }

    public void requestProductByCode(String productCode) {
        // productType is fixed at 2. The uid is read from UserCenter at request time rather than
        // taken as a parameter.
        HRequest request = HRequest.create("module_mall/product/query_product")
                .setHost(AppConstants.getApiHost())
                .addParam("productCode", productCode)
                .addParam("productType", 2)
                .addParam("uid", UserCenter.getCurrentUid());
        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject obj, boolean isFromCache) throws JSONException {
        JSONArray array = obj.getJSONArray("result");
        List<Questionnaire> products = new ArrayList<Questionnaire>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                // Each entry has its own try block, so one bad entry is logged and skipped while
                // the rest are kept.
                try {
                    products.add(parseProduct(ob));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result, including one where every entry failed, becomes onFailed with code 0
        // and the message "没有数据" rather than an empty success.
        if (products.size() > 0) {
            onSuccess(products, false, isFromCache);
        } else {
            onFailed(0, "没有数据");
        }
    }
}
