/*
 * Ignores the URI and map and returns a fresh one-element array holding a new DefaultExtractor
 * built with 0; INSTANCE is a shared instance.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public final class DefaultExtractorFactory implements ExtractorFactory {
    public static final DefaultExtractorFactory INSTANCE = new DefaultExtractorFactory();

    @Override
    public final Extractor[] createExtractors(Uri uri, Map map) {
        return new Extractor[]{new DefaultExtractor(0)};
    }
}
