package com.privara.libs.network;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON object into a T, and a JSON array into a list of them.
 */
public abstract class JsonParser<T> {

    public abstract T parse(JSONObject json) throws JSONException, ParseException;

    /**
     * One item per element, in order; any malformed element aborts the whole list.
     */
    public List<T> parse(JSONArray array) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(parse(array.getJSONObject(i)));
            } catch (ParseException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return list;
    }
}
