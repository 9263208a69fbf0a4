/*
 * Holds a configuration object, a context and a weak reference to a context, each read once from a
 * builder at construction, and uses the first two to build new objects or to look up a
 * configuration value.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcbt;

import java.lang.ref.WeakReference;

public final class AdContextHolder {
    public final zzcbt adConfig;
    public final Context context;
    public final WeakReference contextRef;

    public AdContextHolder(f73 builder, g73 unused) {
        this.adConfig = f73.b(builder);
        this.context = f73.a(builder);
        this.contextRef = f73.e(builder);
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Each call returns a new object built from the stored context and configuration; nothing is
     * cached.
     */
    public final zu1 createLoader() {
        return new zu1(new s27(this.context, this.adConfig));
    }

    public final bb2 createRequest() {
        return new bb2(this.context);
    }

    public final zzcbt getAdConfig() {
        return this.adConfig;
    }

    public final String getConfigValue() {
        return ri7.r().D(this.context, this.adConfig.f);
    }

    public final WeakReference getContextRef() {
        return this.contextRef;
    }
}
