/*
 * Stand-in for the game platform's passport (login) server, which is not available here. A plain
 * JDK HttpServer on 127.0.0.1 and a free port: it answers the passport actions the SDK's request
 * classes send (JSON posted to /passport: ActionID, RequestMode, AppID, PackageName, Params; reply
 * ResultCode, ResultMsg, Data) from accounts and tokens it keeps in memory: logins, access-token
 * checks, real-name authentication, security verification, phone binding and password change. A profile login
 * reports the play time the account has left today (3 hours unless a test or the example host
 * sets it lower). Point the SDK at it
 * with -Dbdgame.passport.url=<getUrl()>.
 */
package com.baidu.game.stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PassportServer extends JsonServer {
    public static final int ERR_ACCOUNT_UNKNOWN = 36001;
    public static final int ERR_TOKEN_INVALID = 36005;
    public static final int ERR_VERIFY_REQUIRED = 80031;
    public static final int ERR_AUTH_CODE = 80032;

    private static final long ANTI_ADDICTION_TIME = 3 * 60 * 60L;

    private static class Account {
        String uid;
        String accountId;
        String name;
        String sign;
        String pendingApp;
        String authCode;
        String phone;
        String password;
        long playTimeLeft = ANTI_ADDICTION_TIME;
        final Set<String> apps = new HashSet<String>();
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    /** Real names by uid, kept for any uid: a WEAK_LINE device's local guest has no account here. */
    private final Map<String, String> realNames = new ConcurrentHashMap<String, String>();
    private final List<JsonObject> stats = new ArrayList<JsonObject>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100000001L;

    public PassportServer() {
        super("/passport");
    }

    /** The verification code a login that needed security verification sent to the account's owner. */
    public String authCode(String uid) {
        Account account = byUid(uid);
        return account == null ? null : account.authCode;
    }

    /** Ends every session of the account, as the platform does when it signs an account out. */
    public void revokeTokens(String uid) {
        accessTokens.values().removeIf(accountId -> {
            Account account = accounts.get(accountId);
            return account != null && account.uid.equals(uid);
        });
    }

    /** The play time (seconds) the account has left today, which its next profile login reports. */
    public void setPlayTimeLeft(String uid, long seconds) {
        Account account = byUid(uid);
        if (account != null) {
            account.playTimeLeft = seconds;
        }
    }

    /** The stat events received so far. */
    public List<JsonObject> stats() {
        synchronized (stats) {
            return new ArrayList<JsonObject>(stats);
        }
    }

    @Override
    JsonObject respond(JsonObject request) {
        JsonObject params = request.has("Params") && request.get("Params").isJsonObject()
                ? request.getAsJsonObject("Params") : new JsonObject();
        return answer(request.get("ActionID").getAsInt(), str(request, "AppID"), str(request, "OAID"), params);
    }

    private JsonObject answer(int action, String appId, String oaid, JsonObject params) {
        switch (action) {
            case 61:
                return quickLogin(appId);
            case 62:
                return tokenLogin(appId, str(params, "AccountIDValue"), str(params, "guestAutoLoginSign"), null, false);
            case 46:
                return tokenLogin(appId, str(params, "AccountIDValue"), str(params, "AutoLoginSign"), str(params, "UserName"), true);
            case 9:
                return checkAccessToken(str(params, "AccessToken"));
            case 120:
                return authenticate(str(params, "Account"), str(params, "UserName"), params.has("Type") ? params.get("Type").getAsInt() : 0);
            case 121:
                return authenticateLogin(str(params, "Account"), str(params, "AuthCode"));
            case 130:
                return bindPhone(str(params, "AccessToken"), str(params, "PhoneNum"));
            case 131:
                return changePassword(str(params, "AccessToken"), str(params, "NewPassword"));
            case 13: {
                JsonObject data = new JsonObject();
                data.addProperty("ServerTime", System.currentTimeMillis());
                return reply(OK, "ok", data);
            }
            case 200: {
                JsonObject event = params.deepCopy();
                event.addProperty("AppID", appId);
                if (oaid != null) {
                    event.addProperty("OAID", oaid);
                }
                synchronized (stats) {
                    stats.add(event);
                }
                return reply(OK, "ok", null);
            }
            default:
                return reply(ERR_REQUEST, "unknown action " + action, null);
        }
    }

    private synchronized JsonObject quickLogin(String appId) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.accountId = UUID.randomUUID().toString().replace("-", "");
        account.name = "游客" + account.uid.substring(account.uid.length() - 6);
        account.apps.add(appId);
        accounts.put(account.accountId, account);
        return loginReply(account, false);
    }

    private synchronized JsonObject tokenLogin(String appId, String accountId, String sign, String userName, boolean withProfile) {
        Account account = accountId == null ? null : accounts.get(accountId);
        if (account == null || (userName != null && !userName.equals(account.name))) {
            return reply(ERR_ACCOUNT_UNKNOWN, "账号不存在", null);
        }
        if (sign == null || !sign.equals(account.sign)) {
            return reply(ERR_TOKEN_INVALID, "登录已失效，请重新登录", null);
        }
        if (!account.apps.contains(appId)) {
            // A login from an app this account has not used needs the code sent to its owner.
            account.pendingApp = appId;
            account.authCode = String.format("%06d", random.nextInt(1000000));
            JsonObject data = new JsonObject();
            data.addProperty("Uid", account.uid);
            data.addProperty("AccountID", account.accountId);
            return reply(ERR_VERIFY_REQUIRED, "此次登录需要安全验证", data);
        }
        return loginReply(account, withProfile);
    }

    private JsonObject loginReply(Account account, boolean withProfile) {
        account.sign = UUID.randomUUID().toString();
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account.accountId);
        JsonObject data = new JsonObject();
        data.addProperty("Uid", account.uid);
        data.addProperty("AccountID", account.accountId);
        data.addProperty("UserName", account.name);
        data.addProperty("DisplayName", account.name);
        data.addProperty("AccessToken", accessToken);
        data.addProperty("AutoLoginSign", account.sign);
        data.addProperty("HasPhoneNum", account.phone == null ? "0" : "1");
        data.addProperty("HasEmail_91", "0");
        data.addProperty("IsGuest", "1");
        data.addProperty("loginType", "guest");
        if (withProfile) {
            data.addProperty("OnlineTime", 0);
            data.addProperty("IsRealNameAuth", realNames.containsKey(account.uid) ? "1" : "0");
            data.addProperty("AntiAddictionTime", account.playTimeLeft);
        }
        return reply(OK, "ok", data);
    }

    private JsonObject checkAccessToken(String accessToken) {
        Account account = byAccessToken(accessToken);
        if (account == null) {
            return reply(ERR_TOKEN_INVALID, "AccessToken 无效", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("Uid", account.uid);
        return reply(OK, "ok", data);
    }

    private Account byAccessToken(String accessToken) {
        String accountId = accessToken == null ? null : accessTokens.get(accessToken);
        return accountId == null ? null : accounts.get(accountId);
    }

    private synchronized JsonObject bindPhone(String accessToken, String phone) {
        Account account = byAccessToken(accessToken);
        if (account == null) {
            return reply(ERR_TOKEN_INVALID, "AccessToken 无效", null);
        }
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return reply(ERR_REQUEST, "手机号格式不正确", null);
        }
        account.phone = phone;
        return reply(OK, "ok", null);
    }

    private synchronized JsonObject changePassword(String accessToken, String password) {
        Account account = byAccessToken(accessToken);
        if (account == null) {
            return reply(ERR_TOKEN_INVALID, "AccessToken 无效", null);
        }
        if (password == null || password.length() < 6) {
            return reply(ERR_REQUEST, "密码至少 6 位", null);
        }
        account.password = password;
        return reply(OK, "ok", null);
    }

    /** The phone number bound to the account, for tests. */
    public String phone(String uid) {
        Account account = byUid(uid);
        return account == null ? null : account.phone;
    }

    /** Whether the account's password is this one, for tests. */
    public boolean hasPassword(String uid, String password) {
        Account account = byUid(uid);
        return account != null && password.equals(account.password);
    }

    private synchronized JsonObject authenticate(String uid, String userName, int type) {
        if (type != 0) {
            if (userName == null || userName.trim().isEmpty()) {
                return reply(ERR_REQUEST, "姓名不能为空", null);
            }
            realNames.put(uid, userName.trim());
        }
        return statusReply(uid);
    }

    private synchronized JsonObject authenticateLogin(String uid, String authCode) {
        Account account = byUid(uid);
        if (account == null) {
            return reply(ERR_ACCOUNT_UNKNOWN, "账号不存在", null);
        }
        if (account.authCode == null || !account.authCode.equals(authCode)) {
            return reply(ERR_AUTH_CODE, "验证码错误", null);
        }
        account.apps.add(account.pendingApp);
        account.authCode = null;
        account.pendingApp = null;
        return statusReply(account.uid);
    }

    private JsonObject statusReply(String uid) {
        JsonObject data = new JsonObject();
        data.addProperty("Status", realNames.containsKey(uid) ? "1" : "0");
        return reply(OK, "ok", data);
    }

    private Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        PassportServer server = new PassportServer();
        System.out.println("passport stand-in at " + server.start());
        System.out.println("run the SDK with -D" + "bdgame.passport.url=" + server.getUrl());
        Thread.currentThread().join();
    }
}
