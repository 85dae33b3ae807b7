package com.baidu.scan.safesdk.utils;

import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.util.regex.Pattern;

/**
 * Checks whitelist entries before they are used.
 */
public class ConfigValidator {
    /**
     * The characters SafeRedirect rejects in a host, so an entry holding one can never match.
     */
    private static final Pattern INVALID_HOST_CHARACTER = Pattern.compile("[@#\\\\]");

    private ConfigValidator() {
    }

    /**
     * A null list passes. An empty entry would match an empty host, so it is rejected along with
     * entries holding @, # or backslash.
     */
    public static void checkRedirectWhitelist(String[] whitelist) throws InvalidParamException {
        if (whitelist == null) {
            return;
        }
        for (String domain : whitelist) {
            if (domain == null || domain.isEmpty() || INVALID_HOST_CHARACTER.matcher(domain).find()) {
                throw new InvalidParamException("invalid redirect whitelist entry: " + domain);
            }
        }
    }

    /**
     * SqlUtils keeps only the first character of each entry, so every entry must be exactly one
     * character.
     */
    public static void checkSqlCharacterWhitelist(String[] whitelist) throws InvalidParamException {
        for (String s : whitelist) {
            if (s == null || s.length() != 1) {
                throw new InvalidParamException("invalid sql character whitelist entry: " + s);
            }
        }
    }
}
