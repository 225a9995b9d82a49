// Starts the overlay as the browser side does for a page with focus, and runs the title-bar
// window's will-move handler when that window is dragged, as the macOS runtime does.
// Arguments: [applet class name, default java.applet.Applet] [layer provider name]

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.main.client.PluginEmbeddedFrame;
import sun.plugin2.message.Pipe;

public class OverlayExample {
    public static void main(final String[] args) {
        // With no first argument the plain Applet class is loaded, so the overlay shows an empty
        // applet.
        final Plugin2Manager manager = new Plugin2Manager(args.length > 0 ? args[0] : "java.applet.Applet");
        final Pipe pipe = new Pipe(System.out);
        // The overlay is built on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // With a null provider name this gives a PluginEmbeddedFrameCGContext and sends
                // nothing; with a name it first writes a RemoteCAContextIdMessage line to
                // System.out.
                final PluginEmbeddedFrame overlay = PluginEmbeddedFrame.createEmbeddedFrame(manager, pipe, 1,
                        args.length > 1 ? args[1] : null);
                // Lets the title-bar frame be transparent: Swing draws its title bar.
                JFrame.setDefaultLookAndFeelDecorated(true);

                final Applet applet = manager.getApplet();
                overlay.add(applet);
                overlay.setSize(400, 300);
                overlay.moveOverlayWindowTo(new Point2D.Double(100, 100));
                overlay.setVisible(true);
                applet.init();
                applet.start();
                // Activation goes before focus: the focus call sets the fake-active property,
                // which is true only while the parent is active.
                overlay.synthesizeWindowActivation(true);
                overlay.synthesizeFocusEvent(true);
            }
        });

        // Runs the handler on every drag event, not once per drag.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(final AWTEvent e) {
                if (e.getID() != MouseEvent.MOUSE_DRAGGED)
                    return;
                final Component window = SwingUtilities.getRoot((Component)e.getSource());
                if (!(window instanceof RootPaneContainer))
                    return;
                final Object handler = ((RootPaneContainer)window).getRootPane().getClientProperty("apple.awt._windowWillMoveHandler");
                if (handler != null)
                    ((Runnable)handler).run();
            }
        }, AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
}
