/*
 * Adds nothing to PluginEmbeddedFrame: its one constructor passes the manager, pipe and applet id
 * straight to the superclass.
 */
package sun.plugin2.main.client;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;

/**
 * Overlay frame drawn without a layer provider.
 */
public class PluginEmbeddedFrameCGContext extends PluginEmbeddedFrame {
    public PluginEmbeddedFrameCGContext(final Plugin2Manager manager, final Pipe pipe, final int appletID) {
        super(manager, pipe, appletID);
    }
}
