package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * One part of a screen: it makes its view once, gets the back key and activity results first, and
 * is destroyed when the screen closes it.
 */
public abstract class ViewController {
    private final ViewControllerManager manager;
    private View view;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
    }

    /**
     * The shared blank layout, for controllers that show nothing of their own.
     */
    protected View onCreateView(Activity activity) {
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
    }

    protected void onInitView(Activity activity, View view) {
    }

    View getView(Activity activity) {
        if (view == null) {
            view = onCreateView(activity);
            onInitView(activity, view);
        }
        return view;
    }

    /**
     * True when the controller used the key; false lets the screen close the controller.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when the controller took the result the screen got.
     */
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The answer a sub-screen gave this controller becomes the answer of the whole screen.
     */
    protected void onActivityResult(int resultCode, Intent data) {
        manager.answer(data);
    }

    protected void onDestory() {
        view = null;
    }

    public Context getContext() {
        return manager;
    }
}
