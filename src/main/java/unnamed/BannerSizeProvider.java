/*
 * Supplies the banner ad format type from a Provider.
 */
package unnamed;

/** {@link Provider} customizado de {@link AdFormatType}. */
public final class BannerSizeProvider implements Provider {

    public BannerSizeProvider() {}

    /**
     * Delegates to BannerSizeProviderHolder instead of constructing a new provider.
     */
    public static BannerSizeProvider create() {
        return BannerSizeProviderHolder.instance();
    }

    @Override
    public final Object get() {
        // Always yields BANNER; the null check cannot fail for an enum constant.
        AdFormatType format = AdFormatType.BANNER;
        AdFormatUtils.checkNotNull(format);
        return format;
    }
}
