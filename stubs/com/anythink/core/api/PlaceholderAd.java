package com.anythink.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the TopOn stand-in (no TopOn class): the ad both stand-in formats load and show, a
 * full-screen dialog in one plain colour with a label and a close control. Loading needs
 * ATSDK.init and a placement id. Load and show run on the main thread, where the events (the
 * abstract methods) are delivered, as the real SDK delivers them. The stand-in ad classes extend
 * it with their listener type L.
 */
public abstract class PlaceholderAd<L> {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String placementId;
    private final String label;
    private final boolean closable;
    private boolean ready;
    private Dialog dialog;
    private TextView closeView;
    protected L listener;

    /**
     * @param closable whether the close control shows at once; otherwise showClose() shows it
     */
    protected PlaceholderAd(String placementId, String label, boolean closable) {
        this.placementId = placementId;
        this.label = label;
        this.closable = closable;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFail(AdError error);

    protected abstract void onShown(ATAdInfo info);

    protected abstract void onShowFail(AdError error, ATAdInfo info);

    protected abstract void onClicked(ATAdInfo info);

    protected abstract void onClosed(ATAdInfo info);

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ATSDK.isInited()) {
                    onLoadFail(new AdError("1001", "ATSDK.init has not been called with an app id and key"));
                } else if (TextUtils.isEmpty(placementId)) {
                    onLoadFail(new AdError("1002", "placement id is empty"));
                } else {
                    ready = true;
                    onLoaded();
                }
            }
        });
    }

    /**
     * Shows the placeholder; one load serves one show.
     */
    public void show(final Activity activity) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    onShowFail(new AdError("1003", "no ad loaded for " + placementId), new ATAdInfo(placementId));
                    return;
                }
                ready = false;
                showDialog(activity);
                onShown(new ATAdInfo(placementId));
            }
        });
    }

    private void showDialog(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        TextView body = new TextView(activity);
        body.setText(label);
        body.setTextColor(Color.WHITE);
        body.setTextSize(24);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked(new ATAdInfo(placementId));
            }
        });
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeView = new TextView(activity);
        closeView.setText("\u2715");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(24);
        closeView.setPadding(32, 32, 32, 32);
        closeView.setVisibility(closable ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClosed(new ATAdInfo(placementId));
            }
        });
        root.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Shows the close control of the ad on screen.
     */
    protected void showClose() {
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }
}
