// Stand-in for the macOS runtime's process UI: records whether the process has its dock icon.
package apple.awt;

public class ProcessUI {
    private static final ProcessUI instance = new ProcessUI();

    private volatile boolean inflated;

    public static ProcessUI getInstance() {
        return instance;
    }

    public void inflateDockIcon() {
        inflated = true;
    }

    public boolean isInflated() {
        return inflated;
    }
}
