/*
 * Lists promoter and cash-account endpoints as relative paths under module_promoter/ and
 * module_rmb/. The cash-record path lives under module_rmb/, unlike the similar module_account/
 * path in MallApi.
 */
package com.privara.config;

public interface RmbPromoterApi {
    /**昵称站位*/
    String stanceListApi = "module_promoter/stance/list";
    /**我的推广列表*/
    String promoterUserListApi = "module_promoter/promoteruser/list";
    /**提现列表*/
    String cashListApi = "module_rmb/account/cashlist";
    /**配置文件接口*/
    String promoterConfigApi = "module_promoter/config/list";
    /**实名认证接口*/
    String checkAccountApi = "module_rmb/account/check";
    /**绑定手机验证码下发*/
    String sendSmsApi = "module_rmb/account/sendmsg";
    /**设置资金密码*/
    String resetPasswordApi = "module_rmb/account/resetpassword";
    /**修改资金密码*/
    String modifyPasswordApi = "module_rmb/account/modifypassword";
    /**设置真实姓名*/
    String initAccountApi = "module_rmb/account/init";
    /**提现与充值记录查询接口*/
    String operationQueryApi = "module_rmb/account/operation_query";
}
