/*
 * Loads one activity's details into the Questionnaire passed to requestActivity, filling it in
 * place and returning it. requestActivity stores the item in a field that parseActivity later
 * writes, so a response must always follow that call. The response may carry a v3data or a v4data
 * block. Either block is turned into a Playlist, which becomes the item's owner, and v3data is
 * tried first.
 */
package com.privara.module.activity;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model.Playlist;
import com.privara.model.ShareInfo;
import com.privara.model2.Questionnaire;
import com.privara.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityDetailScheduler extends NetworkSingleScheduler  {

    /**
     * Null until requestActivity runs; parseActivity dereferences it without a check.
     */
    private Questionnaire activity = null;

    protected Questionnaire parseActivity(JSONObject object) throws JSONException {
        // Keys go to setters by a fixed mapping, not by name: url goes to description, body to
        // url, gname to picUrl, type to remark, endtime to unit and starttime to code.
        activity.setDescription(object.getString("url"));
        activity.setCount(object.getInt("gid"));
        activity.setUrl(object.getString("body"));
        activity.setPicUrl(object.getString("gname"));
        activity.setName(object.getString("title"));
        activity.setRemark(object.getString("type"));
        activity.setUnit(object.getString("endtime"));
        activity.setCode(object.getString("starttime"));
        if(object.has("status")){
            // Status 0, 1 and 2 become ranks 1, 3 and 2; any other value leaves the rank as it
            // was.
            switch (object.getInt("status")){
                case 0:
                    activity.setRank(1);
                    break;
                case 1:
                    activity.setRank(3);
                    break;
                case 2:
                    activity.setRank(2);
                    break;
            }
        }
        if(object.has("linktype")){
            // A linktype that is not a number falls back to type 0 instead of failing the whole
            // parse; linktype2 below gets the same treatment for status.
            try {
                activity.setType(object.getInt("linktype"));
            } catch (Exception e) {
                e.printStackTrace();
                activity.setType(0);
            }
        }
        if(object.has("link")){
            activity.setAnswerText(object.getString("link"));
        }
        if(object.has("linktype2")){
            try {
                activity.setStatus(object.getInt("linktype2"));
            } catch (Exception e) {
                e.printStackTrace();
                activity.setStatus(0);
            }
        }
        if(object.has("link2")){
            activity.setDisplayName(object.getString("link2"));
        }
        if(object.has("redirect_type")){
            activity.setLevel(object.getInt("redirect_type"));
        }
        // A v3data equal to the string false means there is no block; an object passes this check
        // because getString returns its JSON text. v4data is read only when v3data is absent or
        // false.
        if(object.has("v3data")&&!"false".equals(object.getString("v3data"))){
            Playlist playlist=parseV3Data(object);
            // A null playlist means the block was empty or failed to parse, so the item is left
            // unlocked and its owner unchanged.
            if(null!=playlist){
                activity.setLocked(true);
                activity.setOwner(playlist);
            }
        }else if(object.has("v4data")&&!"false".equals(object.getString("v4data"))){
            Playlist playlist=parseV4Data(object);
            if(null!=playlist){
                activity.setLocked(true);
                activity.setOwner(playlist);
            }
        }
        return activity;
    }

    private Playlist parseV4Data(JSONObject jsonData){
        try {
            JSONObject v4data = jsonData.getJSONObject("v4data");
            // An empty v4data object gives null rather than an empty playlist.
            if(null!=v4data&&v4data.length()>0){
                Playlist playlist=new Playlist();
                playlist.setRepeat(true);
                playlist.setTitle(v4data.getString("shareId_v4"));
                // is_over is optional here; a value of 1 sets loading.
                if(v4data.has("is_over")){
                    playlist.setLoading(1==v4data.getInt("is_over"));
                }
                playlist.setShareInfo(new ShareInfo(v4data.getString("title"),v4data.getString("pic"),
                        v4data.getString("weibo"),v4data.getString("weixin"),v4data.getString("url")));
                return playlist;
            }
        } catch (Exception e) {
            // Any missing key or wrong type ends up here, and the caller then treats the block as
            // absent.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析 v3data 中的分享信息和礼包列表
     */
    private Playlist parseV3Data(JSONObject jsonData){
        // Unlike v4data, both is_over and giftbags are required here, and a missing one makes the
        // whole block null.
        try {
            JSONObject v3data = jsonData.getJSONObject("v3data");
            if(null!=v3data&&v3data.length()>0){
                Playlist playlist=new Playlist();
                playlist.setCurrentIndex(v3data.getInt("v3_actid"));
                playlist.setLoading(1==v3data.getInt("is_over"));
                // share_des fills both the third and the fourth ShareInfo arguments.
                playlist.setShareInfo(new ShareInfo(v3data.getString("share_title"),v3data.getString("share_pic"),v3data.getString("share_des"),
                        v3data.getString("share_des"),v3data.getString("url")));
                JSONArray awards = v3data.getJSONArray("giftbags");
                List<Playlist.Track> tracks=new ArrayList<>();
                for(int jj=0;jj<awards.length();jj++){
                    JSONObject award= awards.getJSONObject(jj);
                    Playlist.Track track=new Playlist.Track();
                    track.album = award.getString("depot_id");
                    track.artist = award.getString("name");
                    track.cover = award.getString("des");
                    track.name = award.getString("icon");
                    // Every track gets duration 100 and size 50, whatever the award holds.
                    track.duration = 100;
                    track.size = 50;
                    track.favorite = 1==award.getInt("checked");
                    // One checked award is enough to turn on shuffle for the playlist.
                    if(track.favorite){
                        playlist.setShuffle(true);
                    }
                    tracks.add(track);
                }
                playlist.setTracks(tracks);
                return playlist;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void requestActivity(int uid, Questionnaire item) {
        activity = item;
        // The atid sent is the item's parent id, and a uid of zero or below is sent as an empty
        // string.
        HRequest request = HRequest.create("activityshow").setHost(AppConstants.getHost()).addParam("atid", item.getParentId()).addParam("uid", uid > 0 ? uid : "");
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return parseActivity(json);
    }
}
