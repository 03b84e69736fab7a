// Stand-in for the QWeather SDK's response callback (com.qweather.sdk.b.i), which no registry serves: how the SDK's transport hands back an answer or a failure.
package com.qweather.sdk.b;

/** Result of one request of the SDK's transport (com.qweather.sdk.c.c). */
public interface i {

    /** The request failed or was refused. */
    void a(Throwable e);

    /** The body of a successful answer. */
    void a(String rsp);
}
