package com.baidu.game.publish.base;

/**
 * Told the outcome of the exit dialog.
 */
public interface BDExitListener {
    void onExit();

    void onCancel();
}
