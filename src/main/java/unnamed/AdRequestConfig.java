/*
 * Builds one immutable ad-request configuration from a builder and offers two lookups on it. The
 * constructor copies most builder values as they are and derives three of them. The request is
 * rebuilt as a new object with one flag merged in. The ad options fall back to the native options'
 * field. Native options exist only when native ad types were set. After construction nothing is
 * reassigned, so callers read the public fields directly.
 */
package unnamed;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.internal.client.zzfl;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.ads.internal.client.zzw;
import com.google.android.gms.internal.ads.zzbfw;
import com.google.android.gms.internal.ads.zzbmm;

import java.util.ArrayList;

public final class AdRequestConfig {

    public final String adUnitId;
    public final zzq adSize;
    public final zzl adRequest;
    public final zzw adManagerRequest;
    public final AdManagerAdViewOptions adManagerViewOptions;
    public final PublisherAdViewOptions publisherViewOptions;
    public final ResponseHolder responseHolder;
    public final int requestFlags;
    /**
     * Raw list of native ad types; null here means native options are also null.
     */
    public final ArrayList nativeAdTypes;
    public final ArrayList supportedAdTypes;
    /**
     * Null exactly when nativeAdTypes is null; otherwise never null, because a default is built.
     */
    public final zzbfw nativeOptions;
    public final ContentInfo contentInfo;
    /**
     * Taken from the builder's ad options, else from the native options' k field, else null.
     */
    public final zzfl adOptions;
    public final zzbmm contentRequest;
    public final MediationInfo mediationInfo;
    public final boolean isTestRequest;
    public final TrackingInfo trackingInfo;
    public final boolean nonPersonalized;

    public AdRequestConfig(AdRequestConfigBuilder builder, BuilderToken params) {
        this.adSize = AdRequestConfigBuilder.getAdSize(builder);
        this.adUnitId = AdRequestConfigBuilder.getAdUnitId(builder);
        this.contentInfo = AdRequestConfigBuilder.getContentInfo(builder);
        // Rebuilds the request field by field instead of keeping the builder's object. Field m
        // becomes true if either the source flag or the builder override is set. For example, m
        // false with an override present gives true. Field B goes through CollectionHelper.copyOf.
        this.adRequest = new zzl(
                AdRequestConfigBuilder.getAdRequest(builder).f, AdRequestConfigBuilder.getAdRequest(builder).g, AdRequestConfigBuilder.getAdRequest(builder).h, AdRequestConfigBuilder.getAdRequest(builder).i, AdRequestConfigBuilder.getAdRequest(builder).j, AdRequestConfigBuilder.getAdRequest(builder).k, AdRequestConfigBuilder.getAdRequest(builder).l, AdRequestConfigBuilder.getAdRequest(builder).m || AdRequestConfigBuilder.hasRequestOverride(builder), AdRequestConfigBuilder.getAdRequest(builder).n,
                AdRequestConfigBuilder.getAdRequest(builder).o, AdRequestConfigBuilder.getAdRequest(builder).p, AdRequestConfigBuilder.getAdRequest(builder).q, AdRequestConfigBuilder.getAdRequest(builder).r, AdRequestConfigBuilder.getAdRequest(builder).s, AdRequestConfigBuilder.getAdRequest(builder).t, AdRequestConfigBuilder.getAdRequest(builder).u, AdRequestConfigBuilder.getAdRequest(builder).v, AdRequestConfigBuilder.getAdRequest(builder).w, AdRequestConfigBuilder.getAdRequest(builder).x, AdRequestConfigBuilder.getAdRequest(builder).y, AdRequestConfigBuilder.getAdRequest(builder).z,
                AdRequestConfigBuilder.getAdRequest(builder).A, CollectionHelper.copyOf(AdRequestConfigBuilder.getAdRequest(builder).B), AdRequestConfigBuilder.getAdRequest(builder).C, AdRequestConfigBuilder.getAdRequest(builder).D);
        // Explicit ad options take priority over the value carried inside the native options.
        if (AdRequestConfigBuilder.getAdOptions(builder) == null) {
            if (AdRequestConfigBuilder.getNativeOptions(builder) == null) {
                this.adOptions = null;
            } else {
                this.adOptions = AdRequestConfigBuilder.getNativeOptions(builder).k;
            }
        } else {
            this.adOptions = AdRequestConfigBuilder.getAdOptions(builder);
        }

        this.nativeAdTypes = AdRequestConfigBuilder.getNativeAdTypes(builder);
        this.supportedAdTypes = AdRequestConfigBuilder.getSupportedAdTypes(builder);
        // Native options are checked only after native ad types, so options set without types are
        // dropped.
        if (AdRequestConfigBuilder.getNativeAdTypes(builder) == null) {
            this.nativeOptions = null;
        } else {
            zzbfw options = AdRequestConfigBuilder.getNativeOptions(builder);
            if (AdRequestConfigBuilder.getNativeOptions(builder) == null) {
                // Types present but no options: wraps settings from a default NativeAdSettings
                // builder.
                NativeAdSettings settings = new NativeAdSettings.Builder().build();
                options = new zzbfw(settings);
            }
            this.nativeOptions = options;
        }

        this.adManagerRequest = AdRequestConfigBuilder.getAdManagerRequest(builder);
        this.requestFlags = AdRequestConfigBuilder.getRequestFlags(builder);
        this.adManagerViewOptions = AdRequestConfigBuilder.getAdManagerViewOptions(builder);
        this.publisherViewOptions = AdRequestConfigBuilder.getPublisherViewOptions(builder);
        this.mediationInfo = AdRequestConfigBuilder.getMediationInfo(builder);
        this.contentRequest = AdRequestConfigBuilder.getContentRequest(builder);
        // The holder starts with the builder's response source and a null second value.
        this.responseHolder = new ResponseHolder(AdRequestConfigBuilder.getResponseSource(builder), null);
        this.isTestRequest = AdRequestConfigBuilder.isTestRequest(builder);
        this.trackingInfo = AdRequestConfigBuilder.getTrackingInfo(builder);
        this.nonPersonalized = AdRequestConfigBuilder.isNonPersonalized(builder);
    }

    public final ViewOptionsDelegate getViewOptionsDelegate() {
        // Returns null only when neither view-options object was set.
        if (this.publisherViewOptions == null && this.adManagerViewOptions == null) return null;
        // Publisher options win when both are present.
        if (this.publisherViewOptions != null) return this.publisherViewOptions.d();
        return this.adManagerViewOptions.d();
    }

    public final boolean matchesAdUnitPattern() {
        // Uses String.matches, so the whole ad unit id must match the flag's regular expression,
        // not just a substring.
        return this.adUnitId.matches((String) FlagManager.getInstance().getValue(Flags.AD_UNIT_ID_PATTERN));
    }
}
