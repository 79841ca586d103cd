/*
 * Signs pupil01 in without the login screen. The token is written both to the server's pupil
 * record and to the app's preferences, so requests made by the screens under test pass the
 * server's token check. pupil01() returns the server's own record, so tests can read or change the
 * server's state through it.
 */
package com.zalrino.sunnytask.main;

import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.util.Map;

import stubserver.StandInServer;

/** The state a log-in leaves: pupil01 holds a token on the server and its fields in the app's preferences. */
final class SignedIn {
    static final String TOKEN = "token-1001";

    private SignedIn() {
    }

    static Map<String, Object> pupil01() {
        Map<String, Object> pupil = StandInServer.find("pupils", "UserID", "1001");
        pupil.put("Token", TOKEN);
        // The password 123456 and the name 李小明 saved here are the values the other tests expect to
        // see.
        SharedPreferencesUtil.saveUserDataToPreferences("", "1001", "pupil01", "123456", "李小明", 1, 0, "");
        SharedPreferencesUtil.savaToken(TOKEN);
        SharedPreferencesUtil.saveSecurityPhone("13800000001");
        SharedPreferencesUtil.saveAvatarUrl((String) pupil.get("AvatarUrl"));
        return pupil;
    }
}
