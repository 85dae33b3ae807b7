/*
 * Converts stored bytes to and from Base64 text.
 */
package com.baidu.gamesdk.cid.cesium.crypto.codec;

import android.util.Base64;

/**
 * 存储数据的编码：Base64，encode 与 decode 互逆
 */
public class ByteCodec {

    public ByteCodec() {
    }

    public byte[] encode(byte[] data) {
        // NO_WRAP leaves out newlines, so each output is a single line.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
