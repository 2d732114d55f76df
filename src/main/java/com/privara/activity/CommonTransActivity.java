/*
 * Same single-fragment host as CommonActivity, but built on the transparent base activity, and its
 * public start passes only a fragment id. startWithParams writes the id as "fgid" in a JSON string
 * under the "params" extra. onCreate parses it, uses fgid as the FragmentFactory id, turns the
 * other keys into Bundle strings and adds the fragment. The toolbar, search and title callbacks
 * then forward to that fragment.
 */
package com.privara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privara.R;
import com.privara.base.activity.TransparentBaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.FragmentFactory;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTransActivity extends TransparentBaseActivity {
    private String paramsJson;
    private BaseFragment fragment;

    public static void start(Activity activity, int fgid) {
        // Passes a null map, so the packed JSON contains nothing but fgid.
        CommonTransActivity.startWithParams(activity, fgid, null);
    }

    private static void startWithParams(Activity activity, int fgid, Map<String, String> params) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonTransActivity.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fgid", fgid);
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Null values become "" so the key stays in the JSON instead of being removed
                    // by put.
                    if (value == null)
                        value = "";
                    jsonObject.put(key, value);
                }
            }

            intent.putExtra("params", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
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

    @Override
    protected String getPageKey() {
        return "params";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramsJson = getIntent().getStringExtra("params");

        // With a missing or empty extra, the activity finishes without building a fragment.
        if (TextUtils.isEmpty(paramsJson)) {
            paramsJson = "";
            this.finish();
            return;
        }
        Bundle bundle = new Bundle();
        int fgid;
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // The fgid stored as an int reads back as its text, for example "3", and parses to 3;
            // anything unparseable falls into the catch, which closes the activity.
            fgid = Integer.parseInt(jsonObject.getString("fgid"));
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String s = keys.next();
                if (TextUtils.isEmpty(s))
                    continue;
                // fgid is left out of the bundle because it has already selected the fragment.
                if ("fgid".equals(s))
                    continue;
                bundle.putString(s, jsonObject.getString(s));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
            return;
        }

        fragment = (BaseFragment) FragmentFactory.createFragment(this, fgid, bundle);

        // The content view is set only when a fragment exists for this id.
        if (null != fragment) {
            setContentView(R.layout.at_single_fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.public_activity_singlefragment, fragment).commit();
        }
    }

    @Override
    public void onTitleClick() {
        fragment.onTitleClick();
    }
}
