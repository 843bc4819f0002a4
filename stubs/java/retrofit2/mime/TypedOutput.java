package retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the forked Retrofit's typed body (see retrofit2.Retrofit): bytes with a MIME type,
 * sent as a @Body.
 */
public interface TypedOutput {
    String mimeType();

    /** The byte count, or -1 when it is not known. */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
