/*
 * Drives a shown overlay with the real pointer and synthetic Meta+Shift key events, then inspects
 * the one displayable non-overlay frame that TestHost.titleBar finds. Holding both keys with the
 * pointer over the applet, or over the strip just above it, shows that frame; moving the pointer
 * away or letting go of Meta hides it. Running the frame's will-move handler turns it into an
 * ordinary window holding the applet. Closing that window lets the next key press build a fresh
 * title bar. Each test keeps its overlay in a field so the cleanup can release the keys on it.
 */
package sun.plugin2.main.client;

import static java.awt.event.InputEvent.META_MASK;
import static java.awt.event.InputEvent.SHIFT_MASK;
import static java.awt.event.KeyEvent.KEY_PRESSED;
import static java.awt.event.KeyEvent.KEY_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sun.plugin2.main.client.TestHost.key;
import static sun.plugin2.main.client.TestHost.movePointer;
import static sun.plugin2.main.client.TestHost.onEdt;
import static sun.plugin2.main.client.TestHost.showOverlay;
import static sun.plugin2.main.client.TestHost.titleBar;
import static sun.plugin2.main.client.TestHost.waitFor;

import java.applet.Applet;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

public class DetachedAppletControllerTest {
    /**
     * Declares isAppletDragStart, always returning false; the test below expects an applet class
     * with this method to get no title-bar frame at all.
     */
    public static class DraggingApplet extends Applet {
        public boolean isAppletDragStart(final MouseEvent e) {
            return false;
        }
    }

    private PluginEmbeddedFrame overlay;

    @After
    public void releaseKeysAndCloseWindows() throws Exception {
        // A release with no modifiers stops the last held modifiers from carrying into the next
        // test. Every window, overlays included, is then disposed on the event thread, so the next
        // titleBar lookup finds only that test's frames.
        key(overlay, KEY_RELEASED, 0);
        for (final Window window : Window.getWindows())
            onEdt(window::dispose);
    }

    private JFrame metaShiftOverAnOverlay(final String appletClassName) throws Exception {
        overlay = showOverlay(appletClassName, 100, 100);
        // (300, 250) lies inside the overlay, which covers x 100 to 500 and y 100 to 400.
        movePointer(300, 250);
        key(overlay, KEY_PRESSED, META_MASK | SHIFT_MASK);
        // Null when no non-overlay frame is displayable.
        return titleBar();
    }

    @Test
    public void titleBarShowsWhileMetaShiftIsHeldOverTheApplet() throws Exception {
        final JFrame titleBar = metaShiftOverAnOverlay("java.applet.Applet");
        assertTrue(titleBar.isVisible());
        // Worked numbers: the frame reaches 1 pixel left of the overlay and 16 above it, so 99 =
        // 100 - 1, 84 = 100 - 16, width 402 = 400 + 2 and height 317 = 300 + 16 + 1.
        assertEquals(new Rectangle(99, 84, 402, 317), titleBar.getBounds());
        assertEquals("Applet", titleBar.getTitle());

        movePointer(700, 700);
        waitFor(() -> !titleBar.isVisible());
        assertFalse(titleBar.isVisible());

        // y 92 falls in the 16-pixel strip from 84 to 100 above the overlay, so the keys also show
        // the bar while the pointer is over that strip.
        movePointer(300, 92);
        key(overlay, KEY_PRESSED, META_MASK | SHIFT_MASK);
        assertTrue(titleBar.isVisible());
        // Shift alone, with Meta let go, hides the bar at once, with no wait.
        key(overlay, KEY_RELEASED, SHIFT_MASK);
        assertFalse(titleBar.isVisible());
    }

    @Test
    public void noTitleBarForAnAppletThatDragsItself() throws Exception {
        assertNull(metaShiftOverAnOverlay(DraggingApplet.class.getName()));
    }

    @Test
    public void overlayPartlyOffScreenGetsTheClippedStripThenTheFullTitleBar() throws Exception {
        overlay = showOverlay("java.applet.Applet", -50, 100);
        movePointer(100, 92);
        // Press, check and release run as one event-thread task, so the check sees the strip
        // before any queued event can change it.
        onEdt(() -> {
            key(overlay, KEY_PRESSED, META_MASK | SHIFT_MASK);
            // Only the on-screen part becomes a 16-pixel strip with no title: it starts at x 0,
            // and its width 351 = -50 + 400 + 1.
            assertEquals(new Rectangle(0, 84, 351, 16), titleBar().getBounds());
            assertEquals("", titleBar().getTitle());
            // Hidden at once: under X, pointer events over the shown title bar show the strip again.
            key(overlay, KEY_RELEASED, 0);
        });
        waitFor(() -> "Applet".equals(titleBar().getTitle()));
        // After the release the frame becomes the full title bar, now reaching off screen: x -51 =
        // -50 - 1, with the same 402 by 317 size as before.
        assertEquals(new Rectangle(-51, 84, 402, 317), titleBar().getBounds());
    }

    @Test
    public void willMoveDetachesTheAppletIntoTheTitleBarFrame() throws Exception {
        final JFrame frame = metaShiftOverAnOverlay("java.applet.Applet");
        // Runs the will-move handler as OverlayExample does when the window is dragged.
        onEdt((Runnable)frame.getRootPane().getClientProperty("apple.awt._windowWillMoveHandler"));

        final Applet applet = overlay.manager.getApplet();
        assertFalse(frame.getContentPane() instanceof DetachedAppletController.TransparentPanel);
        assertSame(frame.getContentPane(), applet.getParent());
        assertEquals(applet.getWidth(), frame.getWidth());
        // The frame is 16 pixels taller than the applet, matching the strip's height.
        assertEquals(applet.getHeight() + 16, frame.getHeight());
        assertTrue(frame.getFocusableWindowState());
        assertFalse(frame.isAlwaysOnTop());

        // Closing disposes the frame; a fresh Meta+Shift must then build a new title bar rather
        // than reuse it.
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !frame.isDisplayable());
        assertFalse(frame.isDisplayable());
        key(overlay, KEY_PRESSED, META_MASK | SHIFT_MASK);
        assertNotSame(frame, titleBar());
        assertTrue(titleBar().isVisible());
    }
}
