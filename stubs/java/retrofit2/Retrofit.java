package retrofit2;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.client.Header;
import retrofit2.http.AddCommonParam;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderList;
import retrofit2.http.MaxLength;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.mime.TypedOutput;

/**
 * Stands in for the host's fork of Retrofit, which is not served (its annotations differ from the
 * published library's: FieldMap(encode), MaxLength, HeaderList, AddCommonParam). Only what
 * ICommonApi and AccountClient use: create() makes a service from an interface's annotations whose
 * calls go out through OkHttp. A body is read as a String unless the converter factory reads it.
 * A request that asks for the common parameters carries its AddCommonParam as an OkHttp tag, for
 * the client's interceptors to add them.
 */
public final class Retrofit {
    private final HttpUrl mBaseUrl;
    private final OkHttpClient mClient;
    private final Converter.Factory mFactory;

    public Retrofit(String baseUrl, OkHttpClient client, Converter.Factory factory) {
        mBaseUrl = HttpUrl.get(baseUrl);
        mClient = client;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // Nothing is cached: each call of a service method reads its annotations
                        // again and builds a new Request from them.
                        return newCall(method, args != null ? args : new Object[0]);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private Call<Object> newCall(final Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method.getName() + " has neither @GET nor @POST");
        }
        String path = get != null ? get.value() : post.value();
        int maxLength = 0;
        Request.Builder builder = new Request.Builder();
        FormBody.Builder form = method.isAnnotationPresent(FormUrlEncoded.class) ? new FormBody.Builder() : null;
        RequestBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Only the annotations below act. A parameter with any other annotation, or with none,
            // is passed over, where Retrofit throws for a parameter that carries no Retrofit
            // annotation.
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    path = (String) arg;
                } else if (a instanceof MaxLength) {
                    maxLength = (Integer) arg;
                } else if (a instanceof AddCommonParam && Boolean.TRUE.equals(arg)) {
                    builder.tag(AddCommonParam.class, (AddCommonParam) a);
                } else if (a instanceof HeaderList && arg != null) {
                    for (Header header : (List<Header>) arg) {
                        builder.addHeader(header.getName(), header.getValue());
                    }
                } else if (a instanceof FieldMap && arg != null && form != null) {
                    for (Map.Entry<String, String> field : ((Map<String, String>) arg).entrySet()) {
                        if (((FieldMap) a).encode()) {
                            form.add(field.getKey(), field.getValue());
                        } else {
                            form.addEncoded(field.getKey(), field.getValue());
                        }
                    }
                } else if (a instanceof Body && arg != null) {
                    body = new TypedBody((TypedOutput) arg);
                }
            }
        }
        // An empty @GET or @POST value with no @Url argument resolves to the base URL itself,
        // where Retrofit refuses a method that has neither.
        HttpUrl url = path != null ? mBaseUrl.resolve(path) : null;
        if (url == null) {
            throw new IllegalArgumentException(method.getName() + ": bad url " + path);
        }
        if (form != null) {
            body = form.build();
        }
        // A @Body or form on a GET method is built but never sent, where Retrofit rejects both on
        // a GET.
        if (post != null) {
            builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
        }
        final Request request = builder.url(url).build();
        final int limit = maxLength;
        // Unlike Retrofit's calls, this one can be executed more than once: each execute() sends
        // the same Request anew.
        return new Call<Object>() {
            @Override
            public Object execute() throws IOException {
                Response response = mClient.newCall(request).execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new HttpResponseException(response.code(), response.message());
                    }
                    return readBody(method, response.body(), limit);
                } finally {
                    response.close();
                }
            }
        };
    }

    /** Reads the body as the type the method's Call holds; a limit of 0 or less means none. */
    private Object readBody(Method method, ResponseBody body, int maxLength) throws IOException {
        // request() buffers up to the given count and tells whether that many bytes exist.
        if (maxLength > 0 && body.source().request(maxLength + 1L)) {
            throw new IOException("response larger than " + maxLength + " bytes");
        }
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        Converter<ResponseBody, ?> converter = mFactory != null
                ? mFactory.responseBodyConverter(type, method.getAnnotations(), this) : null;
        if (converter != null) {
            return converter.convert(body);
        }
        if (type != String.class) {
            throw new IllegalArgumentException("no converter for " + type);
        }
        return body.string();
    }

    private static final class TypedBody extends RequestBody {
        private final TypedOutput mOutput;

        TypedBody(TypedOutput output) {
            mOutput = output;
        }

        @Override
        public okhttp3.MediaType contentType() {
            return mOutput.mimeType() != null ? okhttp3.MediaType.parse(mOutput.mimeType()) : null;
        }

        @Override
        public long contentLength() {
            return mOutput.length();
        }

        @Override
        public void writeTo(okio.BufferedSink sink) throws IOException {
            mOutput.writeTo(sink.outputStream());
        }
    }
}
