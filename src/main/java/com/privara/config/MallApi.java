/*
 * Lists mall endpoints as relative paths under module_relevance/, module_control/,
 * module_account/, module_mall/ and module_task/. It also holds four fixed 32-character mall
 * identifiers. AppConstants implements this interface, so its callers reach these names as well.
 * The identifiers are opaque values to pass through unchanged.
 */
package com.privara.config;

/**
 * MallApi
 */
public interface MallApi {

    /** 带有mallId的gid列表 */
    String gameListByMallApi = "module_relevance/get_game_list_by_mall";

    /** 签到有礼 */
    String giftGameListApi = "module_relevance/get_gift_game_list";

    /** 领取商品或者礼包 */
    String getGiftApi = "module_control/gift/get_gift";

    /** 充值记录接口 */
    String accountOperationQueryApi = "module_account/account/operation_query";
    /** 账号信息查询接口 */
    String accountQueryApi = "module_account/account/query";
    /** 兑换记录查询接口 */
    String queryOrderApi = "module_mall/order/query_order";
    /** 更新地址 */
    String updateAddressApi = "module_mall/product/updateaddress";
    /** 查询订单模版接口 */
    String productTemplateApi = "module_mall/product/template";
    /** 游币兑换 */
    String recommendProductApi = "module_mall/product/recommend";
    /** 下单*/
    String placeOrderApi = "module_mall/order/placeorder_reform";
    /** 支付 */
    String payOrderApi = "module_mall/order/payorder_reform";
    /** 幸运大转盘 */
    String mallIdA = "8a7c5a7d5190aa8101519f69b5f20501";
    /** 限时兑换 A */
    String mallIdB = "8a2135d64c46f349014c4a687bc30025";
    /** 限时兑换 B */
    String mallIdC = "8a2135d64c46f349014c4a6907030026";
    /** 劵码商城 */
    String mallIdD = "8a2135d64c3a5746014c3b69c9df0001";

    /** 商品列表 */
    String queryProductApi = "module_mall/product/query_product";
    /** 游币刷新 */
    String refProductApi = "module_mall/product/refproduct";
    /**
     * Belongs with the module_mall/product paths above, next to queryProductApi and refProductApi.
     */
    String productDetailApi = "module_mall/product/detail";
    /** 查询礼包任务 */
    String giftbagTaskApi = "module_task/task/query_giftbag_task";
    /** 账号商品查询接口（推荐接口...） */
    String accountProductQueryApi = "module_account/accountproduct/query";
    /** 幸运大转盘及转盘记录查询 */
    String drawPlaceApi = "module_mall/draw/place";

    /** 免费抽奖支付接口 */
    String drawPayApi = "module_mall/draw/pay";

}
