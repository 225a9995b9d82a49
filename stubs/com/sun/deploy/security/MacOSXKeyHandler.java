// Stand-in for the native keyboard monitor: follows the modifiers of the key events the
// application dispatches (InputEvent masks: 1 Shift, 2 Ctrl, 4 Meta, 8 Alt).
package com.sun.deploy.security;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MacOSXKeyHandler {
    public interface Listener {
        void keyChanged(long when);
    }

    private static MacOSXKeyHandler instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private volatile int modifiers;

    public static synchronized MacOSXKeyHandler getInstance() {
        if (instance == null)
            instance = new MacOSXKeyHandler();
        return instance;
    }

    private MacOSXKeyHandler() {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(final AWTEvent e) {
                final KeyEvent keyEvent = (KeyEvent)e;
                if (keyEvent.getModifiers() == modifiers)
                    return;
                modifiers = keyEvent.getModifiers();
                for (final Listener listener : listeners)
                    listener.keyChanged(keyEvent.getWhen());
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    public boolean isKeyDown(final int key) {
        return (modifiers & key) != 0;
    }
}
