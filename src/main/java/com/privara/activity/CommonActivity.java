/*
 * Hosts a single fragment chosen by an integer id, with string arguments passed through the
 * launching intent. The start methods pack the id under "fgid", plus each map entry, into one JSON
 * object and store its text in the "params" extra. onCreate parses that text back and passes fgid
 * and the remaining keys as a Bundle to FragmentFactory. It then adds the returned fragment to the
 * layout, and the title, search and toolbar callbacks forward to that fragment.
 */
package com.privara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.FragmentFactory;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends BaseActivity {

    /**
     * Raw JSON text from the "params" extra, or "" when the extra was missing or empty;
     * getPageValue also reports it.
     */
    private String paramsJson;

    private BaseFragment fragment;

    public static void start(Activity activity, int fgid) {
        start(activity, fgid, null);
    }

    public static void start(Activity activity, int fgid, Map<String, String> params) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonActivity.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fgid", fgid);
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // org.json's put removes a key when given null, so null values are stored as
                    // "" to keep the key in the fragment's bundle.
                    if (value == null)
                        value = "";
                    // A map key named "fgid" overwrites the integer id with this string, and
                    // onCreate then parses that string as the page id.
                    jsonObject.put(key, value);
                }
            }

            intent.putExtra("params", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    /**
     * Same JSON packing as start(activity, fgid, params), with a separate boolean "isFuture" extra added.
     */
    public static void start(Activity activity, int fgid, Map<String, String> params,
                                             boolean isFuture) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonActivity.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fgid", fgid);
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value == null)
                        value = "";
                    jsonObject.put(key, value);
                }
            }

            intent.putExtra("params", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept as its own boolean extra outside the JSON, so it is never copied into the
        // fragment's bundle.
        intent.putExtra("isFuture", isFuture);
        activity.startActivity(intent);
    }

    @Override
    public void onTitleClick() {
        fragment.onTitleClick();
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        fragment.onSearchTextChanged(searchText);
    }

    @Override
    public void onLeftItemClick(int id) {
        fragment.onLeftItemClick(id);
    }

    @Override
    public void onRightItemClick(int id) {
        fragment.onRightItemClick(id);
    }

    @Override
    public void onSearchBarClick() {
        fragment.onSearchBarClick();
    }

    @Override
    protected String getPageValue() {
        return paramsJson;
    }

    /**
     * Together with getPageValue, exposes the same key and JSON text that the launcher wrote into
     * the intent.
     */
    @Override
    protected String getPageKey() {
        return "params";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paramsJson = getIntent().getStringExtra("params");
        // A start without the extra, or one whose JSON packing threw, arrives here empty and the
        // activity closes at once.
        if (TextUtils.isEmpty(paramsJson)) {
            paramsJson = "";
            this.finish();
            return;
        }
        Bundle bundle = new Bundle();
        int fgid;
        try {
            //获取参数
            JSONObject jsonObject = new JSONObject(paramsJson);

            // getString returns the number's text, for example "7" for fgid 7, which parseInt
            // turns back into 7; a missing or non-numeric fgid throws into the catch below.
            fgid = Integer.parseInt(jsonObject.getString("fgid"));//获取页面号
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String s = keys.next();
                if (TextUtils.isEmpty(s))
                    continue;
                // Example: {"fgid":7,"id":"42"} yields fgid 7 and a bundle holding only id="42".
                if ("fgid".equals(s))
                    continue;
                bundle.putString(s, jsonObject.getString(s));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
            return;
        }

        //通过参数创建 fragment
        fragment = (BaseFragment) FragmentFactory.createFragment(this, fgid, bundle);
        // The layout is set and the fragment added only when the factory returns a fragment for
        // this id.
        if (null != fragment) {
            setContentView(R.layout.at_single_fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.public_activity_singlefragment, fragment).commit();
        }
    }

}
