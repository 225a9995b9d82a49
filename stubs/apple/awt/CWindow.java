// Stand-in for the macOS runtime's window peer. Only the macOS runtime makes peers of this type,
// so no window here has one.
package apple.awt;

public abstract class CWindow {
    public abstract void postSynthesizedEvent(byte[] cgEvent);
}
