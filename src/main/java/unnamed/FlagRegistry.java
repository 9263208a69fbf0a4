/*
 * Keeps Flag objects in three lists and turns them into string value lists or preference writes.
 * getLocalValues reads each local flag's value through FlagManager, keeps the non-empty ones and
 * appends DefaultFlags' local values. getAllValues extends that list with remote flags and the
 * remote defaults. persistFlags writes values read from a JSON object into the given editor for
 * flags whose source is 1, then stores the JSON text. The editor is not committed here.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class FlagRegistry {
	public final List persistentFlags = new ArrayList();
	public final List localFlags = new ArrayList();
	public final List remoteFlags = new ArrayList();

	public final List getLocalValues() {
		ArrayList localFlagValues = new ArrayList();

		for (Flag flag : (Iterable<Flag>) localFlags) {

			String flagValue = (String) FlagManager.getInstance().getValue(flag);

			if (!TextUtils.isEmpty(flagValue)) {
				localFlagValues.add(flagValue);
			}
		}

		Iterator iterator = DefaultFlags.getLocalValues().iterator();
		while (iterator.hasNext()) {
			localFlagValues.add(iterator.next());
		}

		return localFlagValues;
	}

	public final List getAllValues() {
		// The order is local flags, local defaults, remote flags, then remote defaults. Duplicates
		// are kept.
		List allFlagValues = getLocalValues();

		for (Flag flag : (Iterable<Flag>) remoteFlags) {

			String flagValue = (String) FlagManager.getInstance().getValue(flag);

			if (!TextUtils.isEmpty(flagValue)) {
				allFlagValues.add(flagValue);
			}
		}

		Iterator iterator = DefaultFlags.getRemoteValues().iterator();
		while (iterator.hasNext()) {
			allFlagValues.add(iterator.next());
		}

		return allFlagValues;
	}

	public final void persistFlags(
	  SharedPreferences.Editor editor,
	  int hashCode,
	  JSONObject jsonFlags
	) {
		for (Flag flag : (Iterable<Flag>) persistentFlags) {
			int source = flag.getSource();

			// Flags of any other source are skipped, so only source 1 reads from the JSON and
			// writes to the editor.
			if (source != 1) {
			} else {
				Object flagValue = flag.readFrom(jsonFlags);
				flag.writeTo(editor, flagValue);
			}
		}

		// A null JSON still lets the loop above run with null passed to readFrom, but stores no
		// configuration string.
		if (jsonFlags != null) {
			editor.putString("flag_configuration", jsonFlags.toString());
		} else {
			Logger.log("Flag Json is null.");
		}
	}

	public final void addLocalFlag(Flag flag) {
		localFlags.add(flag);
	}

	public final void addPersistentFlag(Flag flag) {
		persistentFlags.add(flag);
	}
}
