// Stand-in for the applet manager of the applet host: loads the applet class and creates the
// applet.
package sun.plugin2.applet;

import java.applet.Applet;

public class Plugin2Manager {
    private final String appletClassName;
    private final Applet applet;

    /**
     * Throws IllegalArgumentException naming the class when it can't be loaded or made.
     */
    public Plugin2Manager(final String appletClassName) {
        this.appletClassName = appletClassName;
        try {
            applet = (Applet)Class.forName(appletClassName).newInstance();
        } catch (final Exception e) {
            throw new IllegalArgumentException("Cannot create the applet " + appletClassName, e);
        }
    }

    public Applet getApplet() {
        return applet;
    }

    public String getName() {
        return appletClassName;
    }
}
