// Stand-in for xUtils 2's PreferencesCookieStore: the cookies HttpUtils receives, kept in
// SharedPreferences (one entry per domain and name) and sent back to matching hosts.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class PreferencesCookieStore {
    private final SharedPreferences prefs;

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /** Used by HttpUtils: keeps the Set-Cookie headers of a reply from host. */
    public void save(String host, List<String> setCookieHeaders) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String header : setCookieHeaders) {
            for (HttpCookie c : HttpCookie.parse(header)) {
                String key = (c.getDomain() != null ? c.getDomain() : host) + "|" + c.getName();
                if (c.hasExpired()) {
                    editor.remove(key);
                } else {
                    editor.putString(key, c.getName() + "=" + c.getValue());
                }
            }
        }
        editor.apply();
    }

    /** Used by HttpUtils: the Cookie header for host, or null when no cookie matches. */
    public String cookieHeader(String host) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String domain = e.getKey().substring(0, e.getKey().lastIndexOf('|'));
            if (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host)) {
                sb.append(sb.length() > 0 ? "; " : "").append(e.getValue());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
