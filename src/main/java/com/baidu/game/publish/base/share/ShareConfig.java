package com.baidu.game.publish.base.share;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Where and what to share, as the share screen's extras carry it: sharePlatform, shareType, and
 * shareURL (Link) or shareIMG (Photo).
 */
public class ShareConfig {
    public enum Platform {
        SYSTEM
    }

    public enum ShareType {
        Link, Photo
    }

    /**
     * The ACTION_SEND intent for the extras; null when there is nothing to share.
     */
    static Intent createShareIntent(Context context, Intent extras) {
        Intent send = new Intent(Intent.ACTION_SEND);
        Object type = extras.getSerializableExtra("shareType");
        if (type == ShareType.Link) {
            String url = extras.getStringExtra("shareURL");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, url);
        } else if (type == ShareType.Photo) {
            File image = (File) extras.getSerializableExtra("shareIMG");
            if (image == null || !image.isFile()) {
                return null;
            }
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            return null;
        }
        return send;
    }
}
