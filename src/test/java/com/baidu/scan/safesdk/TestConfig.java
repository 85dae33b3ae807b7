/*
 * Resolves the classpath resource /safesdk.properties to a file path once, in the static
 * initialiser, and load() hands that path to ConfigManager.loadConfig. A missing resource fails
 * class initialisation with IllegalStateException.
 */
package com.baidu.scan.safesdk;

import java.nio.file.Paths;

/**
 * Loads src/test/resources/safesdk.properties before any class reads the configuration.
 */
public class TestConfig {
    public static final String PATH;

    static {
        try {
            PATH = Paths.get(TestConfig.class.getResource("/safesdk.properties").toURI()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load() throws Exception {
        ConfigManager.loadConfig(PATH);
    }
}
