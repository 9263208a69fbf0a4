/*
 * Each static factory starts a fresh builder and applies one setting, a source, a transform or a
 * resource class, through the inherited fluent methods. equals needs the other object to be a
 * RequestBuilder and equal under the base class, and hashCode keeps the base value so equal
 * builders hash alike.
 */
package unnamed;

public class RequestBuilder extends BaseRequestBuilder<RequestBuilder> {
    public static RequestBuilder ofSource(Source source) {
        return new RequestBuilder().source(source);
    }

    public static RequestBuilder ofTransform(Transform transform) {
        return new RequestBuilder().transform(transform);
    }

    public static RequestBuilder ofClass(Class<?> cls) {
        return new RequestBuilder().resourceClass(cls);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof RequestBuilder) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
