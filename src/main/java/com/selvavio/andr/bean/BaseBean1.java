/*
 * Parses a JSON response into a status code, a boolean payload and a message, returning null
 * instead of throwing when parsing fails.
 */
package com.selvavio.andr.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean1 {

    private int code;

    private boolean data;

    private String msg;

    public int getRet() {
        return code;
    }

    public void setRet(int code) {
        this.code = code;
    }

    public boolean getData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Keys are optional: {"statusCode":200} with no dataPoints yields getData() false, the same as
     * an explicit false payload, and msg stays null.
     */
    public static BaseBean1 praseJSONObject(String msg) {

        BaseBean1 mBaseBean = new BaseBean1();

        try {
            JSONObject mJSONObject = new JSONObject(msg);

            if (mJSONObject.has("statusCode")) {
                mBaseBean.setRet(mJSONObject.getInt("statusCode"));
            }

            if (mJSONObject.has("dataPoints")) {
                // getBoolean throws for a value it cannot read as a boolean, and that exception
                // makes the whole method return null.
                mBaseBean.setData(mJSONObject.getBoolean("dataPoints"));
            }

            if (mJSONObject.has("statusMessage")) {
                mBaseBean.setMsg(mJSONObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mBaseBean = null;
        }
        return mBaseBean;

    }
}
