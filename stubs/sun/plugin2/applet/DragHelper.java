// Stand-in for the drag support of the applet host: a disconnected applet lives in a window of its
// own, away from the page.
package sun.plugin2.applet;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DragHelper {
    private static final DragHelper instance = new DragHelper();

    public static DragHelper getInstance() {
        return instance;
    }

    /**
     * Closing the frame that now holds the manager's applet disposes it.
     */
    public void makeDisconnected(final Plugin2Manager manager, final Frame frame) {
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                frame.dispose();
            }
        });
    }
}
