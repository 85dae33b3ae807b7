/*
 * Holds process-wide SDK settings loaded once from a properties file and exposes typed getters for
 * redirect, file upload, SQL character and serialization-filter options. loadConfig validates the
 * redirect and SQL whitelists before publishing the loader. Every getter falls back to null or a
 * fixed default until loading succeeds, or when a key is missing or empty. List values are split
 * on semicolons.
 */
package com.baidu.scan.safesdk;

import com.baidu.scan.safesdk.exceptions.InvalidParamException;
import com.baidu.scan.safesdk.utils.ConfigValidator;
import com.baidu.scan.safesdk.utils.PropertiesLoader;

import java.io.IOException;

public class ConfigManager {
    private static final String REDIRECT_WHITELIST_SEP = ";";
    private static final String REDIRECT_LIMIT_KEY = "redirect.limit";
    private static final String REDIRECT_WHITELIST_KEY = "redirect.whitelist";
    private static final String FILE_NAME_LENGTH_KEY = "file.name.length";
    private static final String FILE_CONTENT_LENGTH_KEY = "file.content.length";
    private static final String FILE_EXTENSION_WHITELIST_KEY = "file.extension.whitelist";
    private static final String FILE_ALLOW_NO_EXTENSION_KEY = "file.allow.no.extension";
    private static final String SQL_CHARACTER_WHITELIST_KEY = "sql.character.whitelist";
    private static final String SERIAL_FILTER = "jdk.serialFilter";
    private static final String SQL_CHARACTER_WHITELIST_SEP = ";";

    /**
     * Volatile so that the double-checked read in loadConfig and the unsynchronized reads in the
     * getters see a fully built loader.
     */
    private static volatile PropertiesLoader propertiesLoader;

    private ConfigManager() {
    }

    /**
     * Only the first successful call loads anything and returns true; later calls return false and
     * ignore configPath. If reading or validation throws, the field stays null, so a later call
     * can try again.
     */
    public static boolean loadConfig(String configPath) throws IOException, InvalidParamException {
        if (null == propertiesLoader) {
            synchronized (ConfigManager.class) {
                if (null == propertiesLoader) {
                    PropertiesLoader loader = new PropertiesLoader(configPath);
                    // Validation runs before assignment so that an invalid whitelist never becomes
                    // visible to the getters.
                    checkConfig(loader);
                    propertiesLoader = loader;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Defaults to true, but any non-empty value other than exactly "true" reads as false, so
     * "TRUE" or "yes" returns false.
     */
    public static boolean getRedirectLimit() {
        return getBoolean(REDIRECT_LIMIT_KEY, true);
    }

    public static String[] getRedirectWhitelist() {
        return getStringArray(REDIRECT_WHITELIST_KEY, REDIRECT_WHITELIST_SEP);
    }

    public static int getFileNameLength() {
        // -1 is returned when the config is not loaded, when the key is missing, or when the value
        // does not parse, e.g. "10KB".
        return getInt(FILE_NAME_LENGTH_KEY, -1);
    }

    public static long getFileContentLength() {
        return getLong(FILE_CONTENT_LENGTH_KEY, -1);
    }

    public static String[] getFileExtensionWhitelist() {
        // Uses the redirect separator, which is also a semicolon.
        return getStringArray(FILE_EXTENSION_WHITELIST_KEY, REDIRECT_WHITELIST_SEP);
    }

    public static boolean getFileAllowNoExtension() {
        return getBoolean(FILE_ALLOW_NO_EXTENSION_KEY, false);
    }

    public static String[] getSqlCharacterWhitelist() {
        return getStringArray(SQL_CHARACTER_WHITELIST_KEY, SQL_CHARACTER_WHITELIST_SEP);
    }

    public static String getSerialFilter() {
        return getString(SERIAL_FILTER);
    }

    private static String[] getStringArray(String key, String sep) {
        if (null == propertiesLoader) {
            return null;
        }
        String value = (String) propertiesLoader.getValue(key);
        if (null == value || value.isEmpty()) {
            return null;
        }
        // String.split drops trailing empty entries but keeps inner ones, so "a;;b;" gives [a, ,
        // b].
        return value.split(sep);
    }

    private static String getString(String key) {
        if (null == propertiesLoader) {
            return null;
        }
        return (String) propertiesLoader.getValue(key);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        if (null == propertiesLoader) {
            return defaultValue;
        }
        String value = (String) propertiesLoader.getValue(key);
        if (null == value || value.isEmpty()) {
            return defaultValue;
        }
        return value.equals("true");
    }

    private static int getInt(String key, int defaultValue) {
        if (null == propertiesLoader) {
            return defaultValue;
        }
        String value = (String) propertiesLoader.getValue(key);
        if (null == value || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static long getLong(String key, long defaultValue) {
        if (null == propertiesLoader) {
            return defaultValue;
        }
        String value = (String) propertiesLoader.getValue(key);
        if (null == value || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Only the two whitelists are checked here. File-length, extension and boolean keys are read
     * later without validation, with unparsable numbers falling back to their defaults.
     */
    private static void checkConfig(PropertiesLoader loader) throws InvalidParamException {
        checkRedirectParams(loader);
        checkSqlParams(loader);
    }

    private static void checkRedirectParams(PropertiesLoader loader) throws InvalidParamException {
        String redirectWhitelistValue = (String) loader.getValue(REDIRECT_WHITELIST_KEY);
        if (null != redirectWhitelistValue && !redirectWhitelistValue.isEmpty()) {
            String[] redirectWhiteLists = redirectWhitelistValue.split(REDIRECT_WHITELIST_SEP);
            ConfigValidator.checkRedirectWhitelist(redirectWhiteLists);
        }
    }

    private static void checkSqlParams(PropertiesLoader loader) {
        String sqlWhitelistValue = (String) loader.getValue(SQL_CHARACTER_WHITELIST_KEY);
        if (null != sqlWhitelistValue && !sqlWhitelistValue.isEmpty()) {
            String[] sqlWhitelists = sqlWhitelistValue.split(SQL_CHARACTER_WHITELIST_SEP);
            ConfigValidator.checkSqlCharacterWhitelist(sqlWhitelists);
        }
    }
}
