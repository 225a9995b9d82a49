// Stand-in for the macOS runtime's layer provider: hands out a context id for a window that has a
// native peer.
package apple.awt;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicInteger;

public class CALayerProvider {
    private static final AtomicInteger lastContextId = new AtomicInteger();

    private final int contextId = lastContextId.incrementAndGet();

    /**
     * Null for an empty name or a window that is not displayable.
     */
    public static CALayerProvider createLayerProviderForName(final String name, final Window window) {
        if (name.isEmpty() || !window.isDisplayable())
            return null;
        return new CALayerProvider();
    }

    public int getContextId() {
        return contextId;
    }
}
