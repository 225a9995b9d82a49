/*
 * Uses the ProcessUI stub's inflated flag to check which windows give the process its dock icon.
 * Two overlays and a focusable window named ###overrideRedirect### leave it deflated. A
 * non-focusable unrelated window inflates it, and a window named ###focusableSwingPopup### ends up
 * always on top.
 */
package sun.plugin2.main.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sun.plugin2.main.client.TestHost.onEdt;
import static sun.plugin2.main.client.TestHost.showOverlay;
import static sun.plugin2.main.client.TestHost.waitFor;

import apple.awt.ProcessUI;

import java.awt.Window;

import javax.swing.JFrame;

import org.junit.Test;

/** Runs in a JVM of its own, so the dock icon starts deflated. */
public class DockIconTest {
    /**
     * Sets the component name as well as the title. It then shows the frame on the event thread
     * and polls up to 100 times, 50 ms apart, until the frame is showing.
     */
    private static Window open(final String name, final boolean focusable) throws Exception {
        final JFrame window = new JFrame(name);
        onEdt(() -> {
            window.setName(name);
            window.setFocusableWindowState(focusable);
            window.setBounds(700, 500, 100, 100);
            window.setVisible(true);
        });
        waitFor(window::isShowing);
        return window;
    }

    @Test
    public void unrelatedWindowsInflateTheDockIconOverlaysAndPopupsDoNot() throws Exception {
        final PluginEmbeddedFrame overlay = showOverlay("java.applet.Applet", 100, 100);
        showOverlay("java.applet.Applet", 550, 100);
        assertFalse(overlay.isActive());
        open("###overrideRedirect###", true);
        assertFalse(ProcessUI.getInstance().isInflated());

        open("unrelated", false);
        assertTrue(ProcessUI.getInstance().isInflated());
        assertTrue(open("###focusableSwingPopup###", false).isAlwaysOnTop());
    }
}
