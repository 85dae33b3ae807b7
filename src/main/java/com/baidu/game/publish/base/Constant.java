package com.baidu.game.publish.base;

/**
 * SDK-wide values set by PlatformSdkHolder.init: the server domain, mode, orientation and the
 * passport URL that follows the domain.
 */
public class Constant {
    public static final String sdkVersionName = "3.8.1";
    public static final String MTA_APPKEY = "bdgamesdk";

    /** Passport URLs of the two domains. */
    private static final String PASSPORT_URL_RELEASE = "https://passport.gamesdk.example/passport";
    private static final String PASSPORT_URL_DEBUG = "https://passport-debug.gamesdk.example/passport";
    /** System property that points the SDK at another passport server, e.g. one on this machine. */
    public static final String PROPERTY_PASSPORT_URL = "bdgame.passport.url";
    /** Payment server URLs of the two domains, and the system property that points elsewhere. */
    private static final String PAY_URL_RELEASE = "https://pay.gamesdk.example/pay";
    private static final String PAY_URL_DEBUG = "https://pay-debug.gamesdk.example/pay";
    public static final String PROPERTY_PAY_URL = "bdgame.pay.url";

    /** Account id type of the tokens this SDK issues (1: the platform's own accounts). */
    private static final int ACCOUNT_TYPE = 1;

    public static BDGameSDKSetting.Domain sDomain = BDGameSDKSetting.Domain.RELEASE;
    public static BDGameSDKSetting.SDKMode sdkMode = BDGameSDKSetting.SDKMode.ONLINE;
    public static BDGameSDKSetting.Orientation orientation;
    /** Session value that every init clears. */
    public static String Seda;
    public static String BDPLATFORM_PASSPORT_URL;
    public static String BDPLATFORM_PAY_URL;

    public static void init() {
        updateDefaultURL();
    }

    public static void updateDefaultURL() {
        String url = System.getProperty(PROPERTY_PASSPORT_URL);
        if (url == null || url.length() == 0) {
            url = sDomain == BDGameSDKSetting.Domain.DEBUG ? PASSPORT_URL_DEBUG : PASSPORT_URL_RELEASE;
        }
        BDPLATFORM_PASSPORT_URL = url;
        url = System.getProperty(PROPERTY_PAY_URL);
        if (url == null || url.length() == 0) {
            url = sDomain == BDGameSDKSetting.Domain.DEBUG ? PAY_URL_DEBUG : PAY_URL_RELEASE;
        }
        BDPLATFORM_PAY_URL = url;
    }

    public static void destroy() {
        Seda = null;
        BDPLATFORM_PASSPORT_URL = null;
        BDPLATFORM_PAY_URL = null;
    }

    public static int getAccountType() {
        return ACCOUNT_TYPE;
    }
}
