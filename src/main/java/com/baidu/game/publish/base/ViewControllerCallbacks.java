/*
 * Broadcasts the destruction of account screens to registered listeners. Each on…Destroyed method
 * passes its fixed kind name to a private loop over the listener list.
 */
package com.baidu.game.publish.base;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners that an account screen's view controller was destroyed, by the name of its
 * kind: LoginAuto, LoginSelect, BindPhone, ChangeBindPhone, ChangePassword.
 */
public class ViewControllerCallbacks {
    public interface Listener {
        void onViewControllerDestroyed(String name);
    }

    private static final ViewControllerCallbacks INSTANCE = new ViewControllerCallbacks();
    /**
     * Copy-on-write lets listeners be added or removed from any thread, even inside a
     * notification, without disturbing a loop in progress. addIfAbsent keeps a listener from being
     * registered twice.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static ViewControllerCallbacks getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyDestroyed(String name) {
        // Listeners run on the calling thread in registration order, and one that throws stops the
        // rest.
        for (Listener listener : listeners) {
            listener.onViewControllerDestroyed(name);
        }
    }

    public void onLoginAutoDestroyed() {
        notifyDestroyed("LoginAuto");
    }

    public void onLoginSelectDestroyed() {
        notifyDestroyed("LoginSelect");
    }

    public void onBindPhoneDestroyed() {
        notifyDestroyed("BindPhone");
    }

    public void onChangeBindPhoneDestroyed() {
        notifyDestroyed("ChangeBindPhone");
    }

    public void onChangePasswordDestroyed() {
        notifyDestroyed("ChangePassword");
    }
}
