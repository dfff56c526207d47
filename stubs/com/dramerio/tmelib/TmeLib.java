/*
 * Stand-in for TmeLib (com.dramerio.tmelib), the maker's library that no registry serves. The
 * real library fetches the settings of an export and theme from its server; this stand-in loads
 * the configured custom settings class with Gson from the bundled asset tme-quiz-options.json
 * instead, and keeps nothing else of the configuration.
 */
package com.dramerio.tmelib;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class TmeLib {
    private static final String TAG = TmeLib.class.getSimpleName();
    private static final String SETTINGS_ASSET = "tme-quiz-options.json";

    private static TmeCustomSettings customSettings;

    public static void initialize(Application application, Config config) {
        customSettings = null;
        try (Reader reader = new InputStreamReader(application.getAssets().open(SETTINGS_ASSET), "UTF-8")) {
            customSettings = new Gson().fromJson(reader, config.customSettingsClass);
        } catch (IOException e) {
            Log.e(TAG, "initialize() could not read " + SETTINGS_ASSET + ": " + e.getMessage());
        }
    }

    /**
     * The settings loaded by initialize, as the configured custom settings class; null before
     * initialize or when the asset could not be read.
     */
    public static TmeCustomSettings getCustomSettings() {
        return customSettings;
    }

    public static class Config {
        private final Class<? extends TmeCustomSettings> customSettingsClass;

        private Config(Class<? extends TmeCustomSettings> customSettingsClass) {
            this.customSettingsClass = customSettingsClass;
        }
    }

    /**
     * Export, theme, store, platform, project, ad test device and build version only address the
     * real server, so the stand-in accepts them and keeps the custom settings class alone.
     */
    public static class ConfigBuilder {
        private Class<? extends TmeCustomSettings> customSettingsClass = TmeCustomSettings.class;

        public ConfigBuilder setExportId(int exportId) {
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            return this;
        }

        public ConfigBuilder setStore(String store) {
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            return this;
        }

        public ConfigBuilder addAdMobTestDevice(String deviceId) {
            return this;
        }

        public ConfigBuilder setBuildVersion(int buildVersion) {
            return this;
        }

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            this.customSettingsClass = customSettingsClass;
            return this;
        }

        public Config build() {
            return new Config(customSettingsClass);
        }
    }
}
