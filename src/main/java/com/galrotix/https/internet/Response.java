/*
 * Wraps a raw response body and parses it only when asked; text that is not valid JSON becomes a
 * SystemException whose message is the body itself.
 */
package com.galrotix.https.internet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传的应答
 */
public class Response {

    private final String body;

    public Response(String body) {
        this.body = body;
    }

    public JSONObject asJSONObject() throws SystemException {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new SystemException(body, e);
        }
    }
}
