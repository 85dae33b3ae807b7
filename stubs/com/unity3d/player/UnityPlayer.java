/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which ships with Unity and is not
 * available here. Only the static field the game bridge reads: the activity the engine runs in,
 * which the engine (here the example host) sets.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
