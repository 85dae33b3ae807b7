/*
 * Builds and starts an operating-system process from rows, each a format template followed by raw
 * arguments. Each row yields one element of the argument array passed to Runtime.exec. A one-item
 * row is used literally. Longer rows have their arguments escaped for the platform detected at
 * class load, then substituted into the template with String.format. The overloads differ only in
 * which of environment, working directory and the leading-dash option reach exec; those without
 * the option pass false.
 */
package com.baidu.scan.safesdk;

import com.baidu.scan.safesdk.exceptions.IllegalFormatException;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.io.File;
import java.io.IOException;

public class SafeExec {

    /**
     * Set once in the static block; any os.name not starting with "win", ignoring case, is treated
     * as UNIX.
     */
    private static Platform platform;

    public enum Platform {
        WINDOWS,
        UNIX
    }

    static {
        String os = System.getProperty("os.name");
        if (os.toLowerCase().startsWith("win")) {
            platform = Platform.WINDOWS;
        } else {
            platform = Platform.UNIX;
        }
    }

    public static Process execute(String[][] cmdArray) throws IOException, SecurityException,
            InvalidParamException, IllegalFormatException {
        return execute(cmdArray, false);
    }

    public static Process execute(String[][] cmdArray, String[] envArray)
            throws IOException, SecurityException, InvalidParamException, IllegalFormatException {
        return execute(cmdArray, envArray, false);
    }

    public static Process execute(String[][] cmdArray, String[] envArray, File dir)
            throws IOException, SecurityException, InvalidParamException, IllegalFormatException {
        return execute(cmdArray, envArray, dir, false);
    }

    /**
     * Checks the outer array first; each row is checked inside formatParams, so a null or empty
     * row fails partway through formatting, before any process starts.
     */
    public static Process execute(String[][] cmdArray, boolean removeLeadingDash)
            throws IOException, SecurityException, InvalidParamException, IllegalFormatException {
        checkCmdArray(cmdArray);
        String[] formattedParams = formatParams(cmdArray, removeLeadingDash);
        return Runtime.getRuntime().exec(formattedParams);
    }

    public static Process execute(String[][] cmdArray, String[] envArray, boolean removeLeadingDash)
            throws IOException, SecurityException, InvalidParamException, IllegalFormatException {
        checkCmdArray(cmdArray);
        String[] formattedParams = formatParams(cmdArray, removeLeadingDash);
        return Runtime.getRuntime().exec(formattedParams, envArray);
    }

    public static Process execute(String[][] cmdArray, String[] envArray, File dir,
            boolean removeLeadingDash) throws IOException, SecurityException, InvalidParamException,
            IllegalFormatException {
        checkCmdArray(cmdArray);
        String[] formattedParams = formatParams(cmdArray, removeLeadingDash);
        return Runtime.getRuntime().exec(formattedParams, envArray, dir);
    }

    private static void checkCmdArray(String[][] cmdArray) throws InvalidParamException {
        if (null == cmdArray) {
            throw new InvalidParamException("cmdArray is null");
        }
        if (0 == cmdArray.length) {
            throw new InvalidParamException("cmdArray is empty");
        }
    }

    private static void checkCmdParam(String[] cmdParam) throws InvalidParamException {
        if (null == cmdParam) {
            throw new InvalidParamException("cmdArray item is null");
        }
        if (0 == cmdParam.length) {
            throw new InvalidParamException("cmdArray item is empty");
        }
    }

    private static String[] formatParams(String[][] cmdArray, boolean removeLeadingDash)
            throws InvalidParamException, IllegalFormatException {
        // The result has one element per row, in row order.
        String[] ret = new String[cmdArray.length];
        if (platform == Platform.WINDOWS) {
            for (int i = 0; i < cmdArray.length; i++) {
                checkCmdParam(cmdArray[i]);
                if (1 == cmdArray[i].length) {
                    ret[i] = cmdArray[i][0];
                } else {
                    String[] formattedParams = new String[cmdArray[i].length - 1];
                    for (int j = 1; j < cmdArray[i].length; j++) {
                        formattedParams[j - 1] = formatWindowsParam(cmdArray[i][j]);
                    }
                    try {
                        // The cast makes the array itself the varargs list, so each escaped
                        // argument fills one specifier; a template needing more arguments than
                        // given throws, while surplus arguments are ignored.
                        ret[i] = String.format(cmdArray[i][0], (Object[])formattedParams);
                    } catch (Exception e) {
                        // Formatting errors are rethrown as the SDK's IllegalFormatException with
                        // the cause kept.
                        throw new IllegalFormatException("format cmdArray error", e);
                    }
                }
            }
        } else if (platform == Platform.UNIX) {
            for (int i = 0; i < cmdArray.length; i++) {
                checkCmdParam(cmdArray[i]);
                if (1 == cmdArray[i].length) {
                    ret[i] = cmdArray[i][0];
                } else {
                    String[] formattedParams = new String[cmdArray[i].length - 1];
                    for (int j = 1; j < cmdArray[i].length; j++) {
                        formattedParams[j - 1] = formatUnixParam(cmdArray[i][j], removeLeadingDash);
                    }
                    try {
                        ret[i] = String.format(cmdArray[i][0], (Object[])formattedParams);
                    } catch (Exception e) {
                        throw new IllegalFormatException("format cmdArray error", e);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 使用单引号
     *
     * @param param param
     */
    private static String formatUnixParam(String param, boolean removeLeadingDash) {
        if (null == param) {
            // A null argument becomes an empty string with no quotes at all.
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String p = param;
        // 前置-过滤
        if (removeLeadingDash) {
            // Strips every leading dash before quoting, e.g. "--rm" becomes 'rm'; dashes later in
            // the value remain.
            p = p.replaceFirst("^-+", "");
        }

        sb.append("'");

        for (int i = 0; i < p.length(); i++) {
            if (p.charAt(i) == '\'') {
                // Closes the quote, adds an escaped quote and reopens, so it's becomes 'it'\''s'.
                sb.append("'\\''");
            } else {
                sb.append(p.charAt(i));
            }
        }
        sb.append("'");
        return sb.toString();
    }

    /**
     * windows前置^转义
     *
     * @param param param
     */
    private static String formatWindowsParam(String param) {
        if (null == param) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < param.length(); i++) {
            char ch = param.charAt(i);
            // Every character that is not a letter or digit, including spaces, gets a caret before
            // it, e.g. a b&c becomes a^ ^&c; removeLeadingDash has no effect on this path.
            if (!Character.isLetterOrDigit(ch)) {
                sb.append('^');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

}
