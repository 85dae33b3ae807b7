package com.baidu.game.publish.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * An SDK dialog in the bdp_dialog_style: the subclass makes its view when the dialog is first
 * shown and sizes the window.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context) {
        super(context, ResourceUtils.getId(context, "bdp_dialog_style", "style"));
        this.context = context;
    }

    protected abstract View createView(LayoutInflater inflater);

    public void adjustWindowWidth() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView(LayoutInflater.from(context)));
        adjustWindowWidth();
    }
}
