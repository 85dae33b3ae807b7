package com.baidu.game.publish.base;

/**
 * Told when the player chose to leave the game in the exit dialog.
 */
public interface OnGameExitListener {
    void onGameExit();
}
