/*
 * Builds overlays through PluginEmbeddedFrame.createEmbeddedFrame with a stub manager and a pipe
 * that writes into a byte buffer, then checks what each path produces. With no provider name the
 * frame is the CGContext subclass: undecorated, with four window properties on its root pane, and
 * nothing is written. With a name, the provider's context id is sent as one line. Failures from
 * the provider or from the pipe both surface as RuntimeException. The last tests cover how
 * coordinates are truncated and how the fake-active property follows focus calls and parent
 * activation.
 */
package sun.plugin2.main.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JRootPane;

import org.junit.Test;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;

public class PluginEmbeddedFrameTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own manager and buffer; a
     * sent.size() of 0 means no message went through the pipe.
     */
    private final Plugin2Manager manager = new Plugin2Manager("java.applet.Applet");
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Test
    public void withoutLayerProviderIsUndecoratedTransparentCGContextFrame() {
        final PluginEmbeddedFrame overlay = PluginEmbeddedFrame.createEmbeddedFrame(manager, new Pipe(sent), 1, null);
        assertTrue(overlay instanceof PluginEmbeddedFrameCGContext);
        assertTrue(overlay.isUndecorated());
        final JRootPane rootPane = overlay.getRootPane();
        assertEquals(Boolean.FALSE, rootPane.getClientProperty("Window.shadow"));
        assertEquals(0.0, rootPane.getClientProperty("Window.alpha"));
        assertEquals(Boolean.TRUE, rootPane.getClientProperty("apple.awt._windowEventTransparent"));
        assertEquals(Boolean.TRUE, rootPane.getClientProperty("apple.awt._windowSuppressActivation"));
        assertEquals(0, sent.size());
    }

    @Test
    public void withLayerProviderSendsItsContextId() {
        final PluginEmbeddedFrameCALayer overlay = (PluginEmbeddedFrameCALayer)PluginEmbeddedFrame.createEmbeddedFrame(manager, new Pipe(sent), 7, "layers");
        // The expected line is the message's toString plus the newline the pipe adds. The id is
        // read back from the frame's own provider, so any id the provider hands out passes.
        assertEquals("RemoteCAContextIdMessage appletID=7 contextID=" + overlay.layerProvider.getContextId() + "\n", sent.toString());
    }

    @Test
    public void layerProviderFailuresEndInRuntimeException() {
        try {
            // With the stub provider an empty name gives a null provider, and the failure must
            // come before anything is sent.
            PluginEmbeddedFrame.createEmbeddedFrame(manager, new Pipe(sent), 1, "");
            fail("no layer provider for an empty name");
        } catch (final RuntimeException expected) {
            assertEquals(0, sent.size());
        }

        final IOException broken = new IOException("pipe closed");
        // The stream throws on its first byte. The assertion below requires that very IOException
        // as the direct cause, not a copy or a deeper wrap.
        final Pipe brokenPipe = new Pipe(new OutputStream() {
            public void write(final int b) throws IOException {
                throw broken;
            }
        });
        try {
            PluginEmbeddedFrame.createEmbeddedFrame(manager, brokenPipe, 1, "layers");
            fail("the pipe failed");
        } catch (final RuntimeException expected) {
            assertSame(broken, expected.getCause());
        }
    }

    @Test
    public void moveTruncatesTowardZero() {
        final PluginEmbeddedFrame overlay = PluginEmbeddedFrame.createEmbeddedFrame(manager, new Pipe(sent), 1, null);
        // Each coordinate is cut toward zero: 10.7 gives 10 and -3.5 gives -3, where rounding down
        // would give -4.
        overlay.moveOverlayWindowTo(new Point2D.Double(10.7, -3.5));
        assertEquals(new Point(10, -3), overlay.getLocation());
    }

    @Test
    public void fakeActiveOnlyWhileParentActiveAndFocusedWithAFocusEventEachTime() {
        final List<Integer> focusEvents = new ArrayList<Integer>();
        // Records the id of each FocusEvent before passing it on, so the final assertion sees
        // every focus event in order.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            public boolean dispatchEvent(final AWTEvent e) {
                if (e instanceof FocusEvent)
                    focusEvents.add(e.getID());
                return super.dispatchEvent(e);
            }
        });
        final PluginEmbeddedFrame overlay = PluginEmbeddedFrame.createEmbeddedFrame(manager, new Pipe(sent), 1, null);
        final JRootPane rootPane = overlay.getRootPane();

        overlay.synthesizeFocusEvent(true);
        overlay.synthesizeFocusEvent(true);
        assertEquals(Boolean.TRUE, rootPane.getClientProperty("apple.awt._windowFakeActive"));
        // Deactivating the parent alone leaves the property TRUE; the change shows only after the
        // next focus call.
        overlay.synthesizeWindowActivation(false);
        assertEquals(Boolean.TRUE, rootPane.getClientProperty("apple.awt._windowFakeActive"));
        overlay.synthesizeFocusEvent(true);
        assertEquals(Boolean.FALSE, rootPane.getClientProperty("apple.awt._windowFakeActive"));
        // Even with the parent active again, lost focus gives FALSE, so both conditions must hold.
        overlay.synthesizeWindowActivation(true);
        overlay.synthesizeFocusEvent(false);
        assertEquals(Boolean.FALSE, rootPane.getClientProperty("apple.awt._windowFakeActive"));
        // Exactly four focus events are expected in all: two gains, then two losses.
        assertEquals(Arrays.asList(FocusEvent.FOCUS_GAINED, FocusEvent.FOCUS_GAINED, FocusEvent.FOCUS_LOST, FocusEvent.FOCUS_LOST), focusEvents);
    }
}
