/*
 * Fetches one product's detail from the API host and fills in the Questionnaire the caller passed.
 * requestProductDetail stores that instance and sends its startText as the product code. parse
 * then delegates to parseProductDetail, which overwrites fields on the stored instance and
 * attaches Choice links built by parseLinks. A request must precede the response, and the caller's
 * object is changed in place.
 */
package com.privara.module.gift;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model2.Choice;
import com.privara.model2.Questionnaire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductDetailScheduler extends NetworkSingleScheduler {

    /**
     * Set by requestProductDetail and null before it, so parsing relies on a prior request.
     */
    private Questionnaire product = null;

    /**
     * One try block wraps the whole loop, so the first bad link ends it and only earlier choices
     * are returned. For example, if the second of three links lacks "linkId", just the first is
     * kept.
     */
    private List<Choice> parseLinks(JSONArray list) {
        List<Choice> choices = new ArrayList<Choice>();
        try {
            for (int i = 0; i < list.length(); i++) {
                Choice choice = new Choice();
                JSONObject obj = (JSONObject) list.get(i);
                choice.setSelected(obj.getBoolean("active"));        // isActive
                choice.setText(obj.getString("linkTitle"));            // title
                choice.setValue(obj.getString("linkType"));            // type
                choice.setVotes(obj.getInt("linkId"));                // linkid
                // linkValue is the only optional key in each link.
                if (obj.has("linkValue")) {
                    choice.setImageUrl(obj.getString("linkValue"));
                }
                choice.setExtraText(obj.getString("productCode"));    // productCode
                choices.add(choice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return choices;
    }

    protected Questionnaire parseProductDetail(JSONObject obj) throws JSONException {
        if (obj.has("img")) {
            String _img = obj.getString("img");
            if (!TextUtils.isEmpty(_img)) {
                JSONObject _imgob = new JSONObject(_img);
                if (_imgob.has("listPic")) {
                    // Here listPic goes to the description and detailPic goes to the title.
                    product.setDescription(_imgob.getString("listPic"));
                }
                if (_imgob.has("detailPic")) {
                    product.setTitle(_imgob.getString("detailPic"));
                }
            }
        }
        // When price is absent, sortOrder is reset to 0 rather than keeping its earlier value.
        if (obj.has("price")) {
            product.setSortOrder(obj.getInt("price"));
        } else {
            product.setSortOrder(0);
        }
        // The keys from productName through gfid are required; any one missing throws
        // JSONException out of parse.
        product.setPicUrl(obj.getString("productName"));
        product.setName(obj.getString("title"));
        product.setVotedCount(obj.getInt("restCount"));                // 剩余次数
        product.setTotalCount(obj.getInt("totalCount"));            // 总次数
        product.setCode(obj.getString("startTimeStr"));    // 开始时间
        product.setUnit(obj.getString("endTimeStr"));    // 结束时间
        product.setEnabled(obj.getBoolean("isTop"));    // 是否置顶
        product.setActive(obj.getBoolean("isHot"));        // 是否热卖
        product.setStartText(obj.getString("productCode"));    // 产品码
        product.setRank(obj.getInt("giftStatus"));
        product.setEndText(obj.getString("gfid"));
        if (obj.has("productInstruction")) {
            product.setUrl(obj.getString("productInstruction"));
        }

        if (obj.has("linkList")) {
            JSONArray links = obj.getJSONArray("linkList");
            // An absent or empty linkList leaves any existing options in place.
            if (links.length() > 0) {
                List<Choice> choices = parseLinks(links);
                product.setOptions(choices);
            }
        }

        return product;
    }

    public void requestProductDetail(Questionnaire selectedProduct, String uid) {
        this.product = selectedProduct;
        HRequest request = HRequest.create("module_mall/product/detail")
                .setHost(AppConstants.getApiHost())
                .addParam("productCode", selectedProduct.getStartText())
                .addParam("uid", uid);
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject obj) throws JSONException {
        return parseProductDetail(obj);
    }
}
