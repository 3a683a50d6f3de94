/*
 * Stand-in for Unity's Android player (com.unity3d.player.UnityPlayer from the Unity editor's
 * classes.jar, not served by any registry). It runs no engine: it is an empty view, and each
 * message to the game's scripts is printed and kept for whoever plays Unity's part.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> sMessages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    /** Sends a message to a game object's script, written as: object.method(argument). */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        sMessages.add(message);
        System.out.println("UnitySendMessage " + message);
    }

    /** Every message sent so far, oldest first. */
    public static List<String> messages() {
        return sMessages;
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No engine takes the event. */
    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }
}
