// Stand-in for the QWeather SDK's request path (com.qweather.sdk.b), which no registry serves: every data request first goes through c's licence check and is sent, signed by c, only with a licence.
package com.qweather.sdk.b;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * One data request of the SDK. It asks c for the licence (c reuses a saved one or asks the
 * licence server), and fails with a SecurityException unless a licence was saved and is still
 * within its 15 days. With a licence, c signs the parameters and gives the address, and the
 * transport sends it.
 */
public class LicensedRequest extends c {

    /** Where c saves the licence and the time it was issued. */
    private static final String KEY_LICENCE = "he_l";
    private static final String KEY_LICENCE_TIME = "he_t";
    private static final long LICENCE_DAYS_MS = 15 * 24 * 60 * 60 * 1000L;

    public LicensedRequest(Context context) {
        super(context);
    }

    /**
     * Sends path (relative to the geo service when geo is true, else to the weather service) with
     * params; the answer or the failure goes to result.
     */
    public void send(final boolean geo, final String path, final Map<String, String> params, final i result) {
        a(new a() {
            @Override
            public void a() {
                if (!hasLicence()) {
                    result.a(new SecurityException("QWeather: no licence for this device"));
                    return;
                }
                LicensedRequest.this.a(params);
                String base = geo ? LicensedRequest.this.c() : LicensedRequest.this.a();
                com.qweather.sdk.c.c.a().a(base + path, params, result);
            }
        });
    }

    private boolean hasLicence() {
        String licence = com.qweather.sdk.c.d.a(a_4, KEY_LICENCE);
        long issued = com.qweather.sdk.c.d.b(a_4, KEY_LICENCE_TIME);
        return !TextUtils.isEmpty(licence) && System.currentTimeMillis() - issued <= LICENCE_DAYS_MS;
    }
}
