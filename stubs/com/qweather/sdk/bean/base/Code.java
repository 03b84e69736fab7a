// Stand-in for Code (com.qweather.sdk.bean.base, QWeather SDK), which no registry serves: the status code of an answer.
package com.qweather.sdk.bean.base;

import com.google.gson.annotations.SerializedName;

/** Status of an answer; in the JSON it is the code number. */
public enum Code {

    @SerializedName("200")
    OK("请求成功");

    private final String txt;

    Code(String txt) {
        this.txt = txt;
    }

    /** What the code means, for people. */
    public String getTxt() {
        return txt;
    }
}
