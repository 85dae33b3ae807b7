package com.baidu.game.publish.base.account;

/**
 * Told when the logged-in user changes; null after a logout.
 */
public interface AccountListener {
    void onAccountChanged(BDPlatformUser user);
}
