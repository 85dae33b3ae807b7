package com.baidu.game.publish.base.share;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.game.publish.base.controller.ViewControllerManager;

/**
 * Shares the link (shareURL) or the picture file (shareIMG) of the extras through Android's own
 * share sheet, as shareType says. Coming back from the share sheet answers 0; nothing to share
 * answers RESULT_FAILED.
 */
public class ShareActivity extends ViewControllerManager {
    private static final int REQUEST_SHARE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent send = ShareConfig.createShareIntent(this, getIntent());
        if (send == null) {
            answer(RESULT_FAILED, getString("bdp_share_failed"), null);
            return;
        }
        startActivityForResult(Intent.createChooser(send, null), REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            answer(0, getString("bdp_share_success"), null);
        }
    }
}
