package sun.plugin2.main.client;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;

/**
 * Does the browser side's part for the tests, as example/OverlayExample does, and drives the
 * pointer and the keys.
 */
class TestHost {
    static PluginEmbeddedFrame showOverlay(final String appletClassName, final int x, final int y) throws Exception {
        final Plugin2Manager manager = new Plugin2Manager(appletClassName);
        // A one-element array lets the lambda hand the frame back.
        final PluginEmbeddedFrame[] overlay = new PluginEmbeddedFrame[1];
        onEdt(() -> {
            // Null provider name gives the CG context frame. Messages go to a buffer nobody reads.
            overlay[0] = PluginEmbeddedFrame.createEmbeddedFrame(manager, new Pipe(new ByteArrayOutputStream()), 1, null);
            JFrame.setDefaultLookAndFeelDecorated(true);
            overlay[0].add(manager.getApplet());
            overlay[0].setSize(400, 300);
            overlay[0].moveOverlayWindowTo(new Point2D.Double(x, y));
            overlay[0].setVisible(true);
        });
        // Tests expect the new overlay active before they move the pointer or press keys.
        waitFor(overlay[0]::isActive);
        return overlay[0];
    }

    static void movePointer(final int x, final int y) throws Exception {
        // Robot moves the real pointer. waitForIdle lets the events it causes be handled before
        // returning.
        final Robot robot = new Robot();
        robot.mouseMove(x, y);
        robot.waitForIdle();
    }

    /** A key event carrying the InputEvent modifier mask, as the keyboard would send it. */
    static void key(final Frame target, final int id, final int modifiers) {
        // Always VK_SHIFT. Only the modifiers matter to the key handler.
        onEdt(() -> target.dispatchEvent(new KeyEvent(target, id, System.currentTimeMillis(), modifiers,
                KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
    }

    /** The shown window that is not an overlay: the title bar, or the detached applet's window. */
    static JFrame titleBar() {
        // Gives the first such frame, or null when none is displayable.
        // noTitleBarForAnAppletThatDragsItself relies on the null.
        for (final Frame frame : Frame.getFrames())
            if (!(frame instanceof PluginEmbeddedFrame) && frame.isDisplayable())
                return (JFrame)frame;
        return null;
    }

    static void onEdt(final Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            // invokeAndWait throws an Error when called on the event thread, so run directly.
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (final Exception e) {
            // Failures inside the runnable, assertion errors too, arrive wrapped in
            // InvocationTargetException and are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    static void waitFor(final BooleanSupplier condition) throws Exception {
        // Up to 100 checks 50 ms apart, about 5 seconds. A timeout does not fail here; the
        // caller's assertion does.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        new Robot().waitForIdle();
    }
}
