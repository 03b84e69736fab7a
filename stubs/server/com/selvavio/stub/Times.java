// Stub back end: time stamps in the form the app shows ("yyyy-MM-dd HH:mm:ss").
package com.selvavio.stub;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Times {
    private Times() {
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
