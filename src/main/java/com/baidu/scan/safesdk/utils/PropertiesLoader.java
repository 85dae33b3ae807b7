package com.baidu.scan.safesdk.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the file system once, when constructed.
 */
public class PropertiesLoader {
    private Properties properties = new Properties();

    public PropertiesLoader(String configPath) throws IOException {
        try (InputStream in = new FileInputStream(configPath)) {
            properties.load(in);
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public Object getValue(String key) {
        return properties.getProperty(key);
    }
}
