/*
 * Process-wide store of string settings, reached through getInstance. init replaces the whole map
 * with what LearningUtil.getSettings returns, so it must run before any reads. The typed getters
 * parse the stored string on every call. The getters without a default give null, or false for
 * booleans, when a key is absent.
 */
package com.calsara.learning.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Settings {
    public static final String ENABLE_MYPAL_CLASSROOM="enable.mypal.classroom";
    public static final String ENABLE_UPLOAD_ASSIGNMENT="enable.upload.assignment";
    public static final String UPLOAD_MAX_FILE_SIZE="upload.max.file.size";

    private static Settings settingsInstance = new Settings();
    private Map<String, String> settings = new HashMap<>();

    private Settings(){}

    public static Settings getInstance() {

        return settingsInstance;
    }

    public void init(Context mContext) {
        this.settings.clear();
        // The map is replaced, not merged, so keys absent from the new settings disappear.
        this.settings = LearningUtil.getSettings(mContext);
    }

    public String getString(String key) {
        return this.settings.get(key);
    }

    public String getString(String key, String defaultVal){
        String value = this.settings.get(key);
        return (value != null)? value : defaultVal;
    }

    public boolean getBoolean(String key) {
        // Boolean.valueOf is true only for "true" in any letter case, so a missing key or text
        // such as "yes" gives false.
        return Boolean.valueOf(this.settings.get(key));
    }

    /*getBoolean will return default value only if key is not present.*/
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = this.settings.get(key);
        return (value != null)? Boolean.valueOf(value) : defaultValue;
    }

    public Integer getInt(String key){
        return getInt(key, null);
    }

    /**
     * An absent key returns defaultValue, which may itself be null. A present but non-numeric
     * value such as "10MB" makes Integer.valueOf throw NumberFormatException.
     */
    public Integer getInt(String key, Integer defaultValue){
        String value = this.settings.get(key);
        return (value != null)? Integer.valueOf(value) : defaultValue;
    }
}
