package retrofit2.client;

/**
 * Stands in for the forked Retrofit's header (see retrofit2.Retrofit): one request header.
 */
public final class Header {
    private final String mName;
    private final String mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
