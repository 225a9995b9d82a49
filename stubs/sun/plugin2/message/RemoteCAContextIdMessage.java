// Stand-in for the message that tells the applet process its layer context id.
package sun.plugin2.message;

public class RemoteCAContextIdMessage {
    private final int appletID;
    private final int contextID;

    public RemoteCAContextIdMessage(final Object conversation, final int appletID, final int contextID) {
        this.appletID = appletID;
        this.contextID = contextID;
    }

    public String toString() {
        return "RemoteCAContextIdMessage appletID=" + appletID + " contextID=" + contextID;
    }
}
