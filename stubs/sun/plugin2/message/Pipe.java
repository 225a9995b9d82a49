// Stand-in for the channel to the other process: writes each message's text as a line.
package sun.plugin2.message;

import java.io.IOException;
import java.io.OutputStream;

public class Pipe {
    private final OutputStream out;

    public Pipe(final OutputStream out) {
        this.out = out;
    }

    public void send(final Object message) throws IOException {
        out.write((message + "\n").getBytes("UTF-8"));
        out.flush();
    }
}
