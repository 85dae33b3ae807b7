/*
 * An immutable snapshot of five LoginUser fields, built by toPlatformUser, which AccountManager
 * hands to the AccountListener on each account change.
 */
package com.baidu.game.publish.base.account;

/**
 * The logged-in user as the platform shows it.
 */
public class BDPlatformUser {
    private final String uid;
    private final String userName;
    private final String displayName;
    private final boolean guest;
    /**
     * Copied from LoginUser's hasPhoneNum; being final, it keeps the value from when the snapshot
     * was made.
     */
    private final boolean phoneBound;

    BDPlatformUser(String uid, String userName, String displayName, boolean guest, boolean phoneBound) {
        this.uid = uid;
        this.userName = userName;
        this.displayName = displayName;
        this.guest = guest;
        this.phoneBound = phoneBound;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }
}
