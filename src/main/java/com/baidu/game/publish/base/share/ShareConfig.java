package com.baidu.game.publish.base.share;

/**
 * Where and what to share.
 */
public class ShareConfig {
    public enum Platform {
        SYSTEM
    }

    public enum ShareType {
        Link, Photo
    }
}
