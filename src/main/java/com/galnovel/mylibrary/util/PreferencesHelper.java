package com.galnovel.mylibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 库里的 SharedPreferences 封装。The app only constructs it; it has no getters or setters.
 */
public class PreferencesHelper {

    private static final String SETTING = "setting";

    private final SharedPreferences mPref;

    public PreferencesHelper(Context context) {
        mPref = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
    }
}
