package com.baidu.game.publish.base.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * What every request carries (app id, package name) and the one store of accounts: the accounts
 * that logged in on this device with their auto-login tokens, and the logged-in user.
 */
public class NetworkContext {
    private static final NetworkContext INSTANCE = new NetworkContext();
    private static final String PREFS = "bdp_account_store";
    private static final String KEY_CURRENT = "current_user";
    private static final String KEY_ACCOUNTS = "accounts";

    private final Gson gson = new Gson();
    private String appId;
    private String packageName;
    private int uidPreferType;
    /** The device's advertising id the game handed over; null until then. */
    private String oaid;
    private Context appContext;
    /** The user logged in during this run; null until a login or a restored session. */
    private LoginUser currentUser;

    protected NetworkContext() {
    }

    public static NetworkContext getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setUidPreferType(int uidPreferType) {
        this.uidPreferType = uidPreferType;
    }

    private SharedPreferences prefs(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<AccountInfo> loadAccounts(SharedPreferences prefs) {
        List<AccountInfo> accounts = null;
        if (prefs != null) {
            accounts = gson.fromJson(prefs.getString(KEY_ACCOUNTS, "[]"), new TypeToken<List<AccountInfo>>() {
            }.getType());
        }
        return accounts == null ? new ArrayList<AccountInfo>() : accounts;
    }

    private static boolean sameToken(AutoLoginToken a, AutoLoginToken b) {
        return a != null && b != null && a.getAccountType() == b.getAccountType()
                && a.getAccountId() != null && a.getAccountId().equals(b.getAccountId());
    }

    /**
     * Adds the user's account to the stored accounts, replacing the entry of the same token.
     */
    public synchronized void saveUser(Context context, LoginUser user) {
        SharedPreferences prefs = prefs(context);
        List<AccountInfo> accounts = loadAccounts(prefs);
        AccountInfo info = AccountInfo.from(user);
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (sameToken(accounts.get(i).getAutoLoginToken(), info.getAutoLoginToken())) {
                accounts.remove(i);
            }
        }
        accounts.add(0, info);
        if (prefs != null) {
            prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply();
        }
    }

    /**
     * Makes the user the logged-in one and keeps it for the next start; null logs out.
     */
    public synchronized void setCurrentUser(Context context, LoginUser user) {
        currentUser = user;
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            if (user == null) {
                prefs.edit().remove(KEY_CURRENT).apply();
            } else {
                prefs.edit().putString(KEY_CURRENT, gson.toJson(user)).apply();
            }
        }
        AccountManager.getInstance().onAccountChanged(user);
    }

    public synchronized LoginUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The logged-in user, else the one kept from the last start; null when there is neither.
     */
    public synchronized LoginUser loadUser(Context context) {
        if (currentUser != null) {
            return currentUser;
        }
        SharedPreferences prefs = prefs(context);
        String json = prefs == null ? null : prefs.getString(KEY_CURRENT, null);
        return json == null ? null : gson.fromJson(json, LoginUser.class);
    }

    /**
     * Forgets the logged-in user of this run; the user kept for the next start stays.
     */
    public synchronized void clearCurrentUser() {
        currentUser = null;
    }

    public synchronized AccountInfo findAccount(Context context, AutoLoginToken token) {
        for (AccountInfo info : loadAccounts(prefs(context))) {
            if (sameToken(info.getAutoLoginToken(), token)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Drops the stored account of this token, so it no longer logs in by itself.
     */
    public synchronized void removeToken(Context context, AutoLoginToken token) {
        SharedPreferences prefs = prefs(context);
        List<AccountInfo> accounts = loadAccounts(prefs);
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (sameToken(accounts.get(i).getAutoLoginToken(), token)) {
                accounts.remove(i);
            }
        }
        if (prefs != null) {
            prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply();
        }
    }
}
