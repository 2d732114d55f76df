/*
 * Merges several HResponse results into one: each successful body is parsed as JSON and stored in
 * resp under its request's field name, and each mixed response whose body does not fail to parse
 * is kept in a list. The overall code becomes a success once any part succeeds and otherwise holds
 * the latest failure; setCanCache and saveCache then apply caching to the kept responses together.
 */
package com.privara.libs.network;

import com.privara.libs.http.HResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HMixResponse {

    private int code;

    private String errorMsg;

    private JSONObject resp;

    private List<HResponse> responses;

    private boolean canCache = false;

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public JSONObject getResp() {
        return resp;
    }

    public List<HResponse> getResponses() {
        return responses;
    }

    public boolean isCanCache() {
        return canCache;
    }

    public void mix(HResponse response) {
        try {
            if (resp == null) {
                resp = new JSONObject();
            }
            if (responses == null) {
                responses = new ArrayList<HResponse>();
            }

            int responseCode = response.getCode();

            // 200: 请求成功, 1000: 读取缓存
            if (200 == responseCode || HResponse.CODE_CACHE == responseCode) {
                // Throws when the body is not a JSON object. The response is then left out of the
                // list, and its code is not recorded as a success.
                JSONObject json = new JSONObject(response.getResp());
                this.resp.putOpt(response.gethRequest().getFieldName(), json);
                this.code = responseCode;
            } else if (200 != this.code && HResponse.CODE_CACHE != this.code) {
                this.code = responseCode;
                errorMsg = response.getResp();
            }

            responses.add(response);
        } catch (Exception e) {
            if (200 != this.code && HResponse.CODE_CACHE != this.code) {
                this.code = NetworkJsonScheduler.CODE_PARSE_ERROR;
                errorMsg = e.getMessage();
            }
        }
    }

    public void saveCache() {
        if (responses != null && canCache) {
            for (HResponse response : responses) {
                response.saveCache();
                // Flags are cleared after writing, so a second saveCache call writes nothing until
                // setCanCache(true) is called again.
                response.setCanCache(false);
            }
            canCache = false;
        }
    }

    /**
     * 是否可缓存全部请求
     */
    public void setCanCache(boolean canCache) {
        this.canCache = canCache;
        // Only responses already mixed are flagged here; responses mixed later are not flagged by
        // this call.
        if (responses != null && canCache) {
            for (HResponse response : responses) {
                response.setCanCache(true);
            }
        }
    }

}
