// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth: an access token with the claims read from its JWT payload.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GetTokenResult {
    private final String token;
    private final Map<String, Object> claims = new HashMap<>();

    /** A token that is not a JWT has no claims. */
    public GetTokenResult(String token) {
        this.token = token;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
                for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    claims.put(key, payload.get(key));
                }
            } catch (JSONException | IllegalArgumentException e) {
                claims.clear();
            }
        }
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
