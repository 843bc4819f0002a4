package retrofit2;

import java.io.IOException;

/**
 * Stands in for the forked Retrofit's call (see Retrofit): one request of a service.
 */
public interface Call<T> {
    /**
     * Sends the request and returns the answer's body; a status outside 2xx throws
     * HttpResponseException.
     */
    T execute() throws IOException;
}
