/*
 * Manages a small always-on-top Swing frame that first appears as a see-through title strip over
 * an embedded applet window and, once the user drags that strip, becomes a standalone window
 * holding the applet. showFrame builds the frame lazily, gives it a transparent content pane with
 * a half-gray border, places it sixteen pixels above the parent window and starts a 100 ms timer.
 * On each tick the timer's listener calls hideFrame unless the pointer is still over the area with
 * Meta held. A Runnable stored under the window-will-move client property calls detachApplet,
 * which swaps the saved content pane back in, moves the applet into the frame, restores normal
 * window controls and inflates the dock icon. The frame, the saved pane and the timer are state
 * shared by these calls, and the frame field is cleared when the window closes.
 */
package sun.plugin2.main.client;

import apple.awt.ProcessUI;

import com.apple.eawt.Application;
import com.sun.deploy.security.MacOSXKeyHandler;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.Timer;

import sun.plugin2.applet.DragHelper;
import sun.plugin2.applet.Plugin2Manager;

class DetachedAppletController {
    /**
     * Height in pixels of the strip above the applet; it offsets the frame upward and extends both
     * the pointer hit area and the detached frame's height.
     */
    private static final int TITLE_BAR_SIZE = 16;

    /**
     * Created lazily by createFrameIfNeeded and reset to null when the window closes, so a later
     * showFrame builds a new one.
     */
    private JFrame frame;
    private final Window parentWindow;
    private final Plugin2Manager manager;
    /**
     * Cached result of the reflective lookup in appletImplementsDragging; it stays null while the
     * manager has no applet, so the check is repeated later.
     */
    private Boolean appletHasDragMethod;
    /**
     * Timer driving HideTitleBarMonitor; a new instance replaces it each time it is started again.
     */
    private Timer hideTimer;
    /**
     * Default content pane captured when the frame is built; detachApplet puts it back in place of
     * TRANSPARENT_PANEL.
     */
    private Container oldContentPane;
    /**
     * Content pane for strip mode; it has no children, so frameContainsApplet stays false while it
     * is installed.
     */
    private final TransparentPanel TRANSPARENT_PANEL = new TransparentPanel();
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    DetachedAppletController(Window parentWindow, Plugin2Manager manager) {
        this.parentWindow = parentWindow;
        this.manager = manager;
    }

    /**
     * Runs the call with this code's privileges, because Window.setAlwaysOnTop checks a permission
     * when a security manager is installed.
     */
    private void setAlwaysOnTop(final Frame frame, final boolean b) {
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                frame.setAlwaysOnTop(b);
                return null;
            }
        });
    }

    /**
     * Synchronized so concurrent callers build at most one frame; the body runs privileged because
     * it calls setAlwaysOnTop and configures the window.
     */
    private synchronized void createFrameIfNeeded() {
        if (frame != null)  // don't need to recreate if it exists
            return;

        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                frame = new JFrame();
                oldContentPane = frame.getContentPane();
                JRootPane rootPane = frame.getRootPane();
                rootPane.putClientProperty("Window.style", "small");
                rootPane.putClientProperty("Window.hidesOnDeactivate", Boolean.FALSE);
                rootPane.putClientProperty("Window.minimumSize", new Dimension(TITLE_BAR_SIZE, TITLE_BAR_SIZE));
                rootPane.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        // Clearing the field makes the next createFrameIfNeeded build a fresh
                        // frame instead of reusing a disposed one.
                        if (frame != null) {
                            frame.dispose();
                            frame = null;
                        }
                    }
                });
                frame.setResizable(false);
                frame.setAlwaysOnTop(true);

                // Stored under the window-will-move property, so starting to drag the strip turns
                // the frame into the detached applet window.
                Runnable moveHandler = new Runnable() {
                    @Override
                    public void run() {
                        detachApplet();
                    }
                };
                frame.getRootPane().putClientProperty("apple.awt._windowWillMoveHandler", moveHandler);

                // Creates the native peer right away, before the frame is first shown.
                frame.addNotify();
                return null;
            }
        });
    }

    private boolean isMouseInsideApplet() {
        // the checked area includes the title bar strip above the applet
        if (!parentWindow.isShowing())
            return false;

        // Example: a parent at (100, 200) sized 300x150 gives a hit rectangle of (100, 184) sized
        // 300x166.
        Point locationOnScreen = parentWindow.getLocationOnScreen();
        locationOnScreen.y -= TITLE_BAR_SIZE;
        Dimension size = parentWindow.getSize();
        size.height += TITLE_BAR_SIZE;
        Rectangle r = new Rectangle(locationOnScreen, size);

        // Privileged because MouseInfo.getPointerInfo checks a permission when a security manager
        // is installed.
        Point pointerLocation = AccessController.doPrivileged(new PrivilegedAction<Point>() {
            @Override
            public Point run() {
                return MouseInfo.getPointerInfo().getLocation();
            }
        });

        return r.contains(pointerLocation);
    }

    /**
     * Looks for a public isAppletDragStart(MouseEvent) method on the applet's class, inherited
     * ones included. If it is found, showFrame offers no strip. A SecurityException is cached as
     * false, the same as a missing method.
     */
    boolean appletImplementsDragging() {
        if (appletHasDragMethod != null)
            return appletHasDragMethod;
        try {
            Applet applet = manager.getApplet();
            if (applet == null)
                return false;
            applet.getClass().getMethod("isAppletDragStart", MouseEvent.class);
            appletHasDragMethod = Boolean.TRUE;
        } catch (SecurityException ignored) {
            appletHasDragMethod = Boolean.FALSE;
        } catch (NoSuchMethodException ignored) {
            appletHasDragMethod = Boolean.FALSE;
        }

        return appletHasDragMethod;
    }

    /**
     * The transparent panel never holds children, while the restored pane holds the applet after
     * detachApplet, so a count above zero marks the detached state; frame must not be null.
     */
    private boolean frameContainsApplet() {
        return frame.getContentPane().getComponentCount() > 0;
    }

    /**
     * At most one timer runs at a time; a stopped timer is replaced rather than restarted.
     */
    private void startHideTimer() {
        if (hideTimer != null && hideTimer.isRunning())
            return;

        // A Swing Timer repeats by default, so this fires every 100 ms on the event thread until
        // stopHideTimer.
        hideTimer = new Timer(100, new HideTitleBarMonitor());
        hideTimer.start();
    }

    private void stopHideTimer() {
        if (hideTimer != null && hideTimer.isRunning())
            hideTimer.stop();
    }

    /**
     * The frame covers the parent plus the strip plus the panel insets: with insets 0,1,1,1 and a
     * parent at (100, 200) sized 300x150, the frame is (99, 184) sized 302x167.
     */
    private void positionDetachTitleBar() {
        Rectangle bounds = parentWindow.getBounds();
        Insets insets = TRANSPARENT_PANEL.getInsets();
        final Rectangle fullFrameBounds = new Rectangle(bounds.x - insets.left,
                bounds.y - (TITLE_BAR_SIZE + insets.top),
                parentWindow.getWidth() + insets.left + insets.right,
                parentWindow.getHeight() + TITLE_BAR_SIZE + insets.top + insets.bottom);
        Rectangle screenBounds = parentWindow.getGraphicsConfiguration().getBounds();

        // If the applet doesn't completely fit on its screen, first show only the
        // title bar strip clipped to the screen and without a title, then apply the
        // full bounds and the title later on the event queue.
        if (screenBounds.contains(bounds)) {
            frame.setBounds(fullFrameBounds);
            setFrameTitle(frame);
        } else {
            // Example: a screen at (0, 0) sized 1440x900 and a parent at (1300, 200) sized 300x150
            // give a strip (1299, 184) 302x16, clipped to (1299, 184) 141x16.
            int x = bounds.x - insets.left;
            int y = bounds.y - (TITLE_BAR_SIZE + insets.top);

            Rectangle intersection = screenBounds.intersection(new Rectangle(x, y,
                    parentWindow.getWidth() + insets.left + insets.right, TITLE_BAR_SIZE));

            frame.setBounds(intersection);
            frame.setTitle("");

            // Queued behind the events already pending, so the clipped bounds are applied before
            // the full ones.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    frame.setBounds(fullFrameBounds);
                    setFrameTitle(frame);
                }
            });
        }
    }

    void showFrame() {
        // The strip shows only while the parent window is active, the applet has no drag method of
        // its own and the pointer is over the applet area.
        if (!parentWindow.isActive() || appletImplementsDragging() || !isMouseInsideApplet())
            return;

        createFrameIfNeeded();
        if (frameContainsApplet() || frame.isActive()) // already detached or active, do nothing
            return;

        JRootPane rootPane = frame.getRootPane();
        // Strip mode has no shadow and no minimize or close controls; detachApplet turns these
        // back on.
        rootPane.putClientProperty("Window.shadow", Boolean.FALSE);
        rootPane.putClientProperty("Window.minimizable", Boolean.FALSE);
        rootPane.putClientProperty("Window.closeable", Boolean.FALSE);

        // make the frame look active and let it fade in and out
        rootPane.putClientProperty("apple.awt._windowFakeActive", Boolean.TRUE);
        rootPane.putClientProperty("apple.awt._windowFadeIn", new Integer(150));
        rootPane.putClientProperty("apple.awt._windowFadeOut", new Integer(150));
        rootPane.putClientProperty("apple.awt._windowFadeDelegate", rootPane);

        // The transparent background and transparent panel leave only the frame's title bar and
        // the panel border visible.
        frame.setBackground(TRANSPARENT);
        frame.setContentPane(TRANSPARENT_PANEL);
        // Not focusable, so showing the strip does not take focus from the parent window.
        frame.setFocusableWindowState(false);

        positionDetachTitleBar();

        frame.setVisible(true);
        // The timer hides the strip again once the pointer leaves or Meta is released.
        startHideTimer();
    }

    void hideFrame() {
        // A frame that already holds the applet is never hidden here; the detached window stays
        // up.
        if (frame == null || frameContainsApplet())
            return;

        stopHideTimer();
        frame.setVisible(false);
    }

    /**
     * Uses the part of the manager's name after the last dot, so "pkg.Game" becomes "Game"; a name
     * with no dot, or with its only dot at index 0, is used unchanged.
     */
    private void setFrameTitle(Frame frame) {
        String appletName = manager.getName();
        int lastDot = appletName.lastIndexOf(".");
        if (lastDot > 0)
            appletName = appletName.substring(lastDot + 1);
        frame.setTitle(appletName);

    }

    /**
     * Static so it can be called without a controller instance, as PluginEmbeddedFrame does when
     * another window is activated or takes focus.
     */
    static void inflateDockIcon() {
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                ProcessUI processUI = ProcessUI.getInstance();
                if (processUI.isInflated())  // already inflated, do nothing
                    return null;

                // make sure we inherit Java's dock icon
                Application application = Application.getApplication();
                application.setDockIconImage(application.getDockIconImage());
                processUI.inflateDockIcon();
                return null;
            }
        });
    }

    private void detachApplet() {
        // Does nothing if there is no frame, if the applet is already inside it, or if the manager
        // has no applet yet.
        if (frame == null || frameContainsApplet())
            return;
        Applet applet = manager.getApplet();
        if (applet == null)
            return;

        // The strip timer is no longer needed once the frame becomes the applet window.
        stopHideTimer();

        frame.setBackground(Color.WHITE);
        // Restores the pane saved in createFrameIfNeeded; from here on frameContainsApplet is true.
        frame.setContentPane(oldContentPane);
        frame.add(applet, BorderLayout.CENTER);
        // The applet sits at the pane's origin and the frame grows by the strip height: a 300x150
        // applet gives a 300x166 frame.
        applet.setLocation(0, 0);
        Dimension size = applet.getSize();
        size.height += TITLE_BAR_SIZE;
        frame.setSize(size);  // 16 = title bar size
        frame.setResizable(false);
        // Goes through the privileged helper because this runs outside the privileged block of
        // createFrameIfNeeded.
        setAlwaysOnTop(frame, false);
        frame.setFocusableWindowState(true);

        final JRootPane rootPane = frame.getRootPane();
        rootPane.putClientProperty("Window.shadow", Boolean.TRUE);
        rootPane.putClientProperty("Window.minimizable", Boolean.TRUE);
        rootPane.putClientProperty("Window.closeable", Boolean.TRUE);

        // drop the fade effects; the fake active state is cleared once the frame moves
        rootPane.putClientProperty("apple.awt._windowFadeIn", null);
        rootPane.putClientProperty("apple.awt._windowFadeOut", null);
        rootPane.putClientProperty("apple.awt._windowFadeDelegate", null);
        DragHelper.getInstance().makeDisconnected(manager, frame);

        // A one-shot listener: the first move after detaching clears the fake-active state, then
        // the listener removes itself.
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                rootPane.putClientProperty("apple.awt._windowFakeActive", null);
                frame.removeComponentListener(this);
            }
        });

        // Deferred so the dock icon is inflated after the events already queued.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                inflateDockIcon();
            }
        });
    }

    /**
     * Strip-mode content pane that paints its whole area fully transparent and draws a one-pixel
     * half-gray edge on its left, right and bottom sides.
     */
    static class TransparentPanel extends JComponent {
        final Color HALF_GRAY = new Color(.5f, .5f, .5f, .5f);

        static final int FRAMEWIDTH = 1;   // number of pixels defining the frame

        public void paintComponent(Graphics g) {
            if (!(g instanceof Graphics2D))
                return;

            Graphics2D g2d = (Graphics2D)g;
            Composite oldComposite = g2d.getComposite();
            // The Src rule replaces destination pixels instead of blending them, so filling with
            // the transparent color clears what was there; the composite and color are restored
            // afterwards for later painting.
            g2d.setComposite(AlphaComposite.Src);
            Color oldColor = g2d.getColor();
            g2d.setColor(TRANSPARENT);
            Dimension size = getSize();
            g2d.fillRect(0, 0, size.width, size.height);
            g2d.setColor(oldColor);
            g2d.setComposite(oldComposite);
        }

        public void paintBorder(Graphics g) {
            if (!(g instanceof Graphics2D))
                return;

            Graphics2D g2d = (Graphics2D)g;
            Color oldColor = g2d.getColor();
            g2d.setColor(HALF_GRAY);
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(FRAMEWIDTH));

            // draw the right, bottom and left edges; there is no top edge
            Dimension size = getSize();
            g2d.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
            g2d.drawLine(FRAMEWIDTH, size.height - 1, size.width - FRAMEWIDTH - 1, size.height - 1);
            g2d.drawLine(0, 0, 0, size.height - 1);

            g2d.setColor(oldColor);
            g2d.setStroke(oldStroke);
        }


        /**
         * Matches the painted border, with nothing on top and FRAMEWIDTH on the other sides;
         * positionDetachTitleBar widens and lowers the frame by these amounts.
         */
        public Insets getInsets() {
            return new Insets(0, FRAMEWIDTH, FRAMEWIDTH, FRAMEWIDTH);
        }
    }

    /**
     * Keeps the frame up only while the pointer is in the applet area and Meta is down;
     * otherwise hides it.
     */
    class HideTitleBarMonitor implements ActionListener {
        /**
         * Each tick either keeps the strip or calls hideFrame, which does nothing once the applet
         * has been detached.
         */
        public void actionPerformed(ActionEvent ev) {
            if (isMouseInsideApplet() && MacOSXKeyHandler.getInstance().isKeyDown(InputEvent.META_MASK))
                return;

            hideFrame();
        }
    }
}
