package sun.plugin2.main.client;

import apple.awt.CALayerProvider;

import java.io.IOException;

import javax.swing.JRootPane;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;
import sun.plugin2.message.RemoteCAContextIdMessage;

/**
 * Overlay frame rendered through a CALayerProvider. Construction disposes the frame and throws
 * RuntimeException if the provider, its context id or the message to the applet process fails.
 */
public class PluginEmbeddedFrameCALayer extends PluginEmbeddedFrame {
    final CALayerProvider layerProvider;

    public PluginEmbeddedFrameCALayer(final Plugin2Manager manager, final Pipe pipe, final int appletID, final String layerProviderName) {
        super(manager, pipe, appletID);

        // be sure to tag the window as being CA window
        final JRootPane rootPane = getRootPane();
        rootPane.putClientProperty("apple.awt._syncWindowContentsWithLayer", "true");
        // Creates the peer before the layer provider is built for this window.
        this.addNotify();

        // each embedded window has its own CALayerProvider to take care of its layer
        layerProvider = CALayerProvider.createLayerProviderForName(layerProviderName, this);
        if (layerProvider == null) {
            dispose();
            throw new RuntimeException("Failed to initialize CA rendering, failed to create CALayerProvider");
        }

        // notify the applet process that the GPU context is ready
        final int contextID = layerProvider.getContextId();
        // A zero context id counts as failure.
        if (contextID == 0) {
            dispose();
            throw new RuntimeException("Failed to initialize CA rendering.");
        }
        try {
            pipe.send(new RemoteCAContextIdMessage(null, appletID, contextID));
        } catch (final IOException e) {
            dispose();
            throw new RuntimeException(e);
        }
    }
}
