package com.selvavio.andr.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A label placed on the map chart: its text and the [longitude, latitude] it stands at.
 */
public class MapLabelBean {
    private String name;
    private List<Double> value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(List<Double> value) {
        this.value = value;
    }

    /**
     * The label as an ECharts data item: {"name": name, "value": [longitude, latitude]}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("value", value == null ? new JSONArray() : new JSONArray(value));
        return object;
    }
}
