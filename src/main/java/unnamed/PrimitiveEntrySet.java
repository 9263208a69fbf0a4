/*
 * Read-only view over entries grouped by key prefix, together with the key manager, format
 * annotations and primitive class that belong to them.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public final class PrimitiveEntrySet {
   /**
    * Maps a KeyPrefix to a List of entries that share it.
    */
   public final ConcurrentMap keyedEntries;
   public final List entries;
   public final FormatAnnotations keyFormat;
   public final KeyManagerEntry keyManager;
   public final Class primitiveClass;

   public PrimitiveEntrySet(ConcurrentMap map, List list, KeyManagerEntry keyManager, FormatAnnotations format, Class primitiveClass, EntrySetBuilder builder) {
      this.keyedEntries = map;
      this.entries = list;
      this.keyManager = keyManager;
      this.primitiveClass = primitiveClass;
      this.keyFormat = format;
   }

   public final KeyManagerEntry getKeyManager() {
      return this.keyManager;
   }

   /**
    * Returns the map's live values view, one List per prefix rather than single entries.
    */
   public final Collection getAllEntries() {
     return this.keyedEntries.values();
   }

   public final List getEntriesForBytes(byte[] info) {
     // The lookup key is built from the raw bytes alone, so it must equal how the map's keys were
     // built.
     KeyPrefix keyId = new KeyPrefix(info, null);
     List entries = (List) this.keyedEntries.get(keyId);
     if (entries != null) {
        return entries;
     }
     // An unknown prefix yields an empty immutable list, never null.
     return Collections.emptyList();
   }

   public final FormatAnnotations getFormat() {
     return this.keyFormat;
   }

   /**
    * True when the format annotations map to at least one entry.
    */
   public final boolean hasKeys() {
     return !this.keyFormat.toMap().isEmpty();
   }

   public final Class getPrimitiveClass() {
     return this.primitiveClass;
   }
}
