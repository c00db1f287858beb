/*
 * Handles an HTTP response for the object it was built with. When a status 200 body yields a uuid,
 * it calls three methods on that object, the last being onInitFinished. Otherwise it passes the
 * stored string to the object's c method.
 */
package com.taobao.dp.b;

import org.json.JSONException;
import org.json.JSONObject;

final class f implements i {
    private c b;
    private String a;

    f(final c parent, final String value) {
        b = parent;
        a = value;
    }

    @Override
    public final void a(final com.taobao.dp.bean.c httpResp) {
        String uuid = null;
        // Any status other than 200 leaves uuid null, which leads to the fallback at the end.
        if (httpResp.a() == 200) {
            final String respPayload = httpResp.b();
            try {
                uuid = new JSONObject(respPayload).getString("uuid");
            } catch (final JSONException ignore) {
                // a missing or malformed uuid is handled below
            }
            if (uuid != null) {
                b.b(com.taobao.dp.http.c.b, uuid, a);
                b.e.a(uuid, b.f_2, b.g_3, b.i);
                b.j.onInitFinished(b, httpResp.a());
            }
        }
        // Covers a non-200 status, unparseable JSON and a missing uuid key alike.
        if (uuid == null) {
            b.c(a);
        }
    }
}
