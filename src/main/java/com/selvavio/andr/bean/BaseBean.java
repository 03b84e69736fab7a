/*
 * Turns a JSON response string into a status code, a message and a payload kept as a string; keys
 * that are absent leave code at 0 and data and msg null.
 */
package com.selvavio.andr.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean {

    private int code;

    private String data;

    private String msg;

    /**
     * getRet and setRet read and write the code field.
     */
    public int getRet() {
        return code;
    }

    public void setRet(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A JSONException, from bad text or a wrongly typed value, is printed and null returned, so
     * callers must check for null.
     */
    public static BaseBean praseJSONObject(String msg) {

        BaseBean mBaseBean = new BaseBean();

        try {
            JSONObject mJSONObject = new JSONObject(msg);

            if (mJSONObject.has("statusCode")) {
                mBaseBean.setRet(mJSONObject.getInt("statusCode"));
            }

            if (mJSONObject.has("dataPoints")) {
                mBaseBean.setData(mJSONObject.getString("dataPoints"));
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
