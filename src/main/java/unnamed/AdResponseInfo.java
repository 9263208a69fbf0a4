/*
 * Immutable holder for one ad response: ad unit, format id, asset id, the raw JSON and an enabled
 * flag, each read through a getter.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcbt;

import org.json.JSONObject;

public final class AdResponseInfo {
    public final String adUnit;
    public final String formatId;
    public final String assetId;
    public final JSONObject jsonResponse;
    public final boolean enabled;

    public AdResponseInfo(final String adUnit, final zzcbt network, final String requestId, JSONObject jsonResponse, final boolean value, boolean enabled) {
        this.adUnit = adUnit;
        // The requestId argument is what getFormatId later returns.
        this.formatId = requestId;
        this.enabled = enabled;

        // The asset id is copied from the network object's f field at construction, so a null
        // network throws NullPointerException here and later changes to f are not seen.
        this.assetId = network.f;
        this.jsonResponse = jsonResponse;
    }

    public final String getFormatId() {
        return this.formatId;
    }

    public final String getAssetId() {
        return this.assetId;
    }

    public final String getAdUnit() {
        return this.adUnit;
    }

    public final JSONObject getJsonResponse() {
        return this.jsonResponse;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

}
