/*
 * Adapts an input stream into a JSON request holder. It attaches the serialized Bundle from the
 * parameters and returns the holder as an already completed future.
 */
package unnamed;

import android.os.Bundle;
import android.util.JsonReader;

import com.google.android.gms.internal.ads.zzbwa;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

public final class BundleJsonParser implements AsyncConverter {

    public final zzbwa params;

    public BundleJsonParser(zzbwa params) {
        this.params = params;
    }

    @Override
    public final FutureResult parse(Object obj) {
        InputStream inputStream = (InputStream) obj;
        JsonRequestHolder holder = new JsonRequestHolder(
                new JsonReader(new InputStreamReader(inputStream)));
        Bundle bundle = this.params.f;
        try {
            // Serializes the parameter Bundle to a JSON string.
            holder.paramsJson = JsonConverter.getInstance().toJson(bundle).toString();
        } catch (JSONException e) {
            // Falls back to an empty JSON object, so paramsJson is never left unset.
            holder.paramsJson = "{}";
        }
        // Completes at once; no background work is scheduled.
        return FutureHelper.immediate(holder);
    }
}
