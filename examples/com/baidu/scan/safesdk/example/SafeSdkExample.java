/*
 * Passes each command-line argument, in order, through four XSS encoders and a SQL character
 * filter, printing each result. It then tries the redirect and file-name checks. Those two run in
 * separate try blocks, so a check that rejects by throwing prints the exception, and the remaining
 * checks and arguments still run. With no arguments nothing is printed.
 */
package com.baidu.scan.safesdk.example;

import com.baidu.scan.safesdk.SafeFile;
import com.baidu.scan.safesdk.SafeRedirect;
import com.baidu.scan.safesdk.XssFilter;
import com.baidu.scan.safesdk.safesql.SqlUtils;

/**
 * Runs the safe library's encoders and checks on each command-line argument, with the built-in
 * defaults (no configuration file is loaded).
 */
public class SafeSdkExample {
    public static void main(String[] args) {
        for (String input : args) {
            System.out.println("input:             " + input);
            System.out.println("encodeForHTML:     " + XssFilter.encodeForHTML(input));
            System.out.println("encodeForJs:       " + XssFilter.encodeForJs(input));
            System.out.println("encodeForHref:     " + XssFilter.encodeForHref(input));
            System.out.println("encodeForRichText: " + XssFilter.encodeForRichText(input));
            System.out.println("filterCharacters:  " + SqlUtils.filterCharacters(input, null));
            try {
                // On acceptance, the printed value is the view name of the ModelAndView that
                // getRedirectMV builds.
                System.out.println("redirect:          " + SafeRedirect.getRedirectMV(input).getViewName());
            } catch (Exception e) {
                System.out.println("redirect:          rejected, " + e);
            }
            try {
                SafeFile.validateFileName(input);
                System.out.println("file name:         accepted");
            } catch (Exception e) {
                System.out.println("file name:         rejected, " + e);
            }
            System.out.println();
        }
    }
}
