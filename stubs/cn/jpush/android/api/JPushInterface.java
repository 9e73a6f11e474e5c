// Stand-in for the JPush SDK (cn.jpush.android.api): the push service is not served. init() makes
// this install's registration id once (random, UUID-based hex) and keeps it in the "jpush"
// preferences; no push is ever received.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this install: makes its registration id the first time. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        synchronized (JPushInterface.class) {
            if (prefs.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
                String id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
                if (debugMode) {
                    Log.d(TAG, "registered, registration id " + id);
                }
            }
        }
    }

    /** This install's registration id, or "" until init() has registered it. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
