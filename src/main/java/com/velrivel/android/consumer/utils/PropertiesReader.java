package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file bundled in the app's assets. A missing or unreadable file gives empty
 * Properties, never null.
 */
public class PropertiesReader {

    private final Context context;

    public PropertiesReader(Context context) {
        this.context = context;
    }

    /**
     * Any IOException, a missing asset included, is only logged. Callers get whatever keys were
     * loaded before the failure, or none.
     */
    public Properties getProperties(String fileName) {
        Properties properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            properties.load(inputStream);
        } catch (IOException e) {
            Log.w("PropertiesReader", "Unable to read " + fileName, e);
        }
        return properties;
    }
}
