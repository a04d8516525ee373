package textio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class StreamText {
    public static void writeText(OutputStream stream, String text, Charset charset) throws IOException {
        stream.write(text.getBytes(charset));
    }
}
