package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Stands in for the forked Retrofit's converters (see Retrofit): reads an answer's body as a type.
 */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** Returns a reader of bodies of the given type, or null when this factory does not read it. */
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            return null;
        }
    }
}
