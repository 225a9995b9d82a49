/*
 * Reflects the browser window's activation and focus, which arrive through
 * synthesizeWindowActivation and synthesizeFocusEvent, into a fake-active client property and a
 * dispatched FocusEvent, and passes raw event bytes to the native peer. While the window is open,
 * it listens for modifier key changes and for key, mouse and window events from the whole
 * application. Each listed key or mouse event checks again whether Meta and Shift are both held,
 * then shows or hides the detach strip of a controller created on first use. Window events from
 * unrelated windows inflate the dock icon and bring the application forward. The factory chooses
 * the CGContext variant when no layer provider name is given and the CALayer variant otherwise.
 */
package sun.plugin2.main.client;

import apple.awt.CWindow;

import com.apple.eawt.Application;
import com.sun.deploy.security.MacOSXKeyHandler;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JFrame;
import javax.swing.JRootPane;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;

// Undecorated, fully transparent overlay frame that hosts an applet over the
// browser window and tracks key and mouse state for detaching the applet.

public class PluginEmbeddedFrame extends JFrame implements WindowFocusListener, WindowListener, MacOSXKeyHandler.Listener, AWTEventListener {
    /**
     * The manager is handed to the detach controller, which reads the applet and its name from it.
     */
    final Plugin2Manager manager;
    final Pipe pipe;
    final int appletID;
    /**
     * Created on first use by getDetachedAppletController, with this frame as its parent window.
     */
    DetachedAppletController detachedAppletController;

    public static PluginEmbeddedFrame createEmbeddedFrame(final Plugin2Manager manager, final Pipe pipe, final int appletID, final String layerProviderName) {
        if (layerProviderName == null) {
            return new PluginEmbeddedFrameCGContext(manager, pipe, appletID);
        }
        return new PluginEmbeddedFrameCALayer(manager, pipe, appletID, layerProviderName);
    }

    /**
     * Both start true; the overlay counts as active only while both hold.
     */
    boolean focused = true;
    boolean parentWindowActive = true;

    public PluginEmbeddedFrame(final Plugin2Manager manager, final Pipe pipe, final int appletID) {
        this.pipe = pipe;
        this.appletID = appletID;
        this.manager = manager;

        addWindowListener(this);
        addWindowFocusListener(this);
        setUndecorated(true);

        final JRootPane rootPane = getRootPane();
        rootPane.putClientProperty("Window.shadow", Boolean.FALSE);
        rootPane.putClientProperty("Window.alpha", new Double(0));
        rootPane.putClientProperty("apple.awt._windowEventTransparent", Boolean.TRUE); // let mouse events pass through
        // don't steal focus from the parent window
        rootPane.putClientProperty("apple.awt._windowSuppressActivation", Boolean.TRUE);
    }

    public void moveOverlayWindowTo(final Point2D.Double location) {
        // The casts truncate toward zero, so (10.7, 20.2) becomes (10, 20).
        setLocation((int)location.x, (int)location.y);
    }

    public void synthesizeWindowActivation(final boolean windowActive) {
        // Only records the state; the client property and focus event change on the next
        // synthesizeFocusEvent.
        parentWindowActive = windowActive;
    }

    public void synthesizeCGEvent(final byte[] cgEvent) {
        // Needs a native peer that is a CWindow; without one the cast or the call fails.
        final CWindow window = (CWindow)getPeer();
        window.postSynthesizedEvent(cgEvent);
    }

    public void synthesizeFocusEvent(final boolean value) {
        focused = value;
        updateOverlayWindowActiveState();
    }

    void updateOverlayWindowActiveState() {
        // Example: with the parent active but focused false, the result is inactive and FOCUS_LOST
        // is dispatched.
        final boolean active = parentWindowActive && focused;
        final JRootPane rootPane = getRootPane();
        rootPane.putClientProperty("apple.awt._windowFakeActive", active);

        // Dispatched straight to this frame so its focus listeners see the synthesized change.
        final FocusEvent event = new FocusEvent(this, active ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
        dispatchEvent(event);
    }

    public void windowGainedFocus(final WindowEvent e) {

    }

    public void windowLostFocus(final WindowEvent e) {
    }

    public void windowDeiconified(final WindowEvent e) {}

    public void windowIconified(final WindowEvent e) {}

    /**
     * Registration starts when the window opens and is undone in windowClosed, so the listeners
     * live only as long as the window.
     */
    public void windowOpened(final WindowEvent e) {
        MacOSXKeyHandler.getInstance().addListener(this);
        // get notified for key, mouse and window events
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
    }

    public void windowClosing(final WindowEvent e) {}

    public void windowClosed(final WindowEvent e) {
        // we no longer care
        MacOSXKeyHandler.getInstance().removeListener(this);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void windowActivated(final WindowEvent e) {}

    // If focus is transferring to something other than the Java app itself,
    // we need to switch the dock icon back.
    public void windowDeactivated(final WindowEvent e) {
        // The dock icon is left alone when focus goes nowhere, to a popup carrying the
        // override-redirect name, or to another overlay frame.
        final Window oppositeWindow = e.getOppositeWindow();
        if (oppositeWindow == null)
            return;
        if ("###overrideRedirect###".equals(oppositeWindow.getName()))
            return;
        if (oppositeWindow instanceof PluginEmbeddedFrame)
            return;
        DetachedAppletController.inflateDockIcon();
    }

    // shows the detach frame while both tracked keys are down, hides it otherwise
    private void updateAppletDetachFrame() {
        MacOSXKeyHandler macOSXKeyHandler = MacOSXKeyHandler.getInstance();
        if (macOSXKeyHandler.isKeyDown(InputEvent.META_MASK) && macOSXKeyHandler.isKeyDown(InputEvent.SHIFT_MASK)) {
            getDetachedAppletController().showFrame();
        } else {
            getDetachedAppletController().hideFrame();
        }
    }

    public void keyChanged(final long when) {
        updateAppletDetachFrame();
    }

    /**
     * Receives every matching event in the application, not only those of this frame, so the
     * source window is checked before acting.
     */
    public void eventDispatched(final AWTEvent e) {
        switch (e.getID()) {
            case WindowEvent.WINDOW_OPENED:
            case WindowEvent.WINDOW_ACTIVATED:
                    // ignore our own overlay frames
                    final Window window = (Window)e.getSource();
                    if (window instanceof PluginEmbeddedFrame)
                        return;

                    // Privileged because setAlwaysOnTop and the dock and foreground calls may need
                    // permissions under a security manager.
                    AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            final String name = window.getName();
                            if ("###focusableSwingPopup###".equals(name)) { // focusable Swing popup
                                window.setAlwaysOnTop(true); // make sure it doesn't go behind anything
                            } else if ("###overrideRedirect###".equals(name)) { // other Swing popup
                                return null; // but don't otherwise touch the icon
                            } else { // A completely unrelated window was opened or activated
                                DetachedAppletController.inflateDockIcon();

                                // bring the application to the foreground
                                final Application application = Application.getApplication();
                                application.requestForeground(true);
                            }
                            return null;
                        }
                    });
                break;
            // Only these key and pointer events recheck the modifier state; mouse presses, clicks
            // and drags fall through and change nothing.
            case KeyEvent.KEY_PRESSED:
            case KeyEvent.KEY_RELEASED:
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
                updateAppletDetachFrame();
                break;
        }
    }

    private DetachedAppletController getDetachedAppletController() {
        if (detachedAppletController != null)
            return detachedAppletController;
        detachedAppletController = new DetachedAppletController(this, manager);
        return detachedAppletController;
    }
}
