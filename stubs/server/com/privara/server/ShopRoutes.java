/*
 * Replacement for the app's backend (stand-in server for runs and tests): the mall's own routes
 * beside the shared product and order routes of MallRoutes: module_mall/product/template (the
 * fields a good's order needs, from the data file's productTemplates),
 * module_mall/product/updateaddress (the address of a paid order of a physical good) and
 * module_relevance/get_game_list_by_mall (the game a product belongs to).
 */
package com.privara.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopRoutes {

    private ShopRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // [{detailId, templateId, detailKey, detailValue, notNull, needEncrypt, sort}]
        routes.put("module_mall/product/template", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                s.userOrFail(r.uid("uid"));
                JSONArray fields = s.object("productTemplates").optJSONArray(r.str("templateId"));
                if (fields == null) {
                    throw new ApiException(1, "模板不存在");
                }
                return Reply.ok(fields);
            }
        });

        // the receiver's address (a JSON object as text) of a paid order of a physical good
        routes.put("module_mall/product/updateaddress", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject order = MallRoutes.order(s, r.str("orderId"));
                if (order == null || !"paid".equals(order.optString("status"))) {
                    throw new ApiException(1, "订单不存在");
                }
                if (order.optInt("productType") != 1) {
                    throw new ApiException(2, "该商品无需收货地址");
                }
                JSONObject address;
                try {
                    address = new JSONObject(r.str("address"));
                } catch (org.json.JSONException e) {
                    throw new ApiException(3, "收货地址格式错误");
                }
                for (java.util.Iterator<String> keys = address.keys(); keys.hasNext(); ) {
                    if (address.optString(keys.next()).trim().length() == 0) {
                        throw new ApiException(4, "请填写完整的收货地址");
                    }
                }
                order.put("address", address.toString());
                return Reply.ok(true);
            }
        });

        // the gid of the product's game (by productCode or gfid); code 1 when it has none
        routes.put("module_relevance/get_game_list_by_mall", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject product = r.has("productCode") ? MallRoutes.product(s, r.str("productCode"))
                        : MallRoutes.productById(s, r.str("gfid"));
                if (product == null || product.optInt("gid", 0) <= 0) {
                    throw new ApiException(1, "没有关联的游戏");
                }
                return Reply.ok(product.getInt("gid"));
            }
        });
    }
}
