/*
 * Parses a JSON response into a status code, an integer payload and a message; a parse failure
 * prints the stack trace and yields null.
 */
package com.selvavio.andr.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean2 {

    private int code;

    private int data;

    private String msg;

    public int getRet() {
        return code;
    }

    public void setRet(int code) {
        this.code = code;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * For {"statusCode":0,"dataPoints":5} the result has getRet() 0 and getData() 5; since absent
     * keys also give 0, a reply without statusCode cannot be told apart from code 0.
     */
    public static BaseBean2 praseJSONObject(String msg) {

        BaseBean2 mBaseBean = new BaseBean2();

        try {
            JSONObject mJSONObject = new JSONObject(msg);

            if (mJSONObject.has("statusCode")) {
                mBaseBean.setRet(mJSONObject.getInt("statusCode"));
            }

            if (mJSONObject.has("dataPoints")) {
                mBaseBean.setData(mJSONObject.getInt("dataPoints"));
            }

            if (mJSONObject.has("statusMessage")) {
                mBaseBean.setMsg(mJSONObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Null replaces the partly filled bean, so no half-parsed result is returned.
            mBaseBean = null;
        }
        return mBaseBean;

    }
}
