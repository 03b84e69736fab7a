// Stand-in for the QWeather SDK's HTTP transport (com.qweather.sdk.c.c), which no registry serves: no QWeather server can be reached, so it answers as a licence server that refuses every device would.
package com.qweather.sdk.c;

import com.qweather.sdk.b.i;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Carries the SDK's requests. No QWeather server is reachable from here, and none is called: the
 * licence server's place is taken by a refusal (it issues no licence to any device), the domain
 * service is not there, and the weather and geo services refuse every request, since with no
 * licence ever issued none can be valid. Answers come back on the calling thread.
 */
public class c {

    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    /** GET url with params. */
    public void a(String url, Map<String, String> params, i callback) {
        answer(url, callback);
    }

    /** POST params to url. */
    public void b(String url, Map<String, String> params, i callback) {
        answer(url, callback);
    }

    private void answer(String url, i callback) {
        if (callback == null) {
            return;
        }
        String path;
        try {
            path = new URI(url).getPath();
        } catch (Exception e) {
            callback.a(new IOException("bad address: " + url, e));
            return;
        }
        if (path != null && path.endsWith("/sdk/authorize")) {
            callback.a(new IOException("licence refused: the licence server issues no licence"));
        } else if (path != null && path.endsWith("/sdk/domain")) {
            callback.a(new IOException("domain service not reachable"));
        } else {
            callback.a(new IOException("request refused: no valid licence"));
        }
    }
}
