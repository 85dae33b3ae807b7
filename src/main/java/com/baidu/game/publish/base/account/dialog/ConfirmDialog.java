/*
 * Non-cancelable confirmation dialog with a title, a content text and one button. Callers store
 * the texts and the button listener through the setters, and createView applies them when it
 * builds the bdp_dialog_sure layout, so they must be set before the view is created.
 * adjustWindowWidth sizes the window from the screen and the orientation, and leaves the height to
 * wrap the content.
 */
package com.baidu.game.publish.base.account.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class ConfirmDialog extends BaseDialog {

    private View.OnClickListener buttonListener;
    private String buttonText;
    private String titleText;
    private String contentText;

    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_sure"), null);
        titleView = (TextView) rootView.findViewById(ResourceUtils.getViewId(context, "txtTitle"));
        contentView = (TextView) rootView.findViewById(ResourceUtils.getViewId(context, "txtContent"));
        buttonView = (TextView) rootView.findViewById(ResourceUtils.getViewId(context, "btnA"));

        // Null or empty texts leave in place whatever the layout itself defines.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(contentText)) {
            // Phone numbers found in the content are turned into tappable links.
            contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            contentView.setText(contentText);
        }

        // The button text and listener are applied, and the button made visible, only when both
        // are present; otherwise the button keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
            buttonView.setText(buttonText);
            buttonView.setOnClickListener(buttonListener);
            buttonView.setVisibility(View.VISIBLE);
        }

        // Back presses and outside taps cannot dismiss the dialog, so it has to be dismissed in
        // code.
        setCancelable(false);
        return rootView;
    }

    @Override
    public void adjustWindowWidth() {
        // The width is the screen dimension for the current orientation minus 25dp on each side.
        // For example, in portrait with a 1080 px screen width and 75 px of padding, the width is
        // 1080 - 150 = 930 px. Landscape uses the screen height instead, and any other orientation
        // value leaves the width at 0.
        int orientation = DeviceUtils.getOrientation(context);
        int dialogWidth = 0;

        int fullWidth = 0;
        int padding = DeviceUtils.dip2px(context, 25.0F);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullWidth = DeviceUtils.getScreenWidth(context);
            dialogWidth = fullWidth - 2 * padding;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullWidth = DeviceUtils.getScreenHeight(context);
            dialogWidth = fullWidth - 2 * padding;
        }
        getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores the title for createView to apply; only the text is kept.
     */
    public void setTitle(String title, float size) {
        titleText = title;
    }

    public void setContent(String content) {
        contentText = content;
    }


    /**
     * Returns this so calls can be chained; the button appears only if the text is non-empty and
     * the listener non-null when the view is created.
     */
    public ConfirmDialog setButton(String text, View.OnClickListener listener) {
        this.buttonText = text;
        this.buttonListener = listener;
        return this;
    }
}
