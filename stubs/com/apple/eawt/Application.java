// Stand-in for the macOS application: keeps the dock icon image.
package com.apple.eawt;

import java.awt.Image;

public class Application {
    private static final Application application = new Application();

    private Image dockIconImage;

    public static Application getApplication() {
        return application;
    }

    public Image getDockIconImage() {
        return dockIconImage;
    }

    public void setDockIconImage(final Image image) {
        dockIconImage = image;
    }

    /**
     * There is no other application here to come in front of, so there is nothing to do.
     */
    public void requestForeground(final boolean allWindows) {
    }
}
