/*
 * Builds the KeyData that describes an AES-CTR plus HMAC AEAD key from a key format. The format's
 * IV size, AES key size, tag size, hash type and HMAC key size are copied into nested builders.
 * The outer message is serialized into the value of a proto tagged with the type URL, and the
 * format's variant sets the output prefix type. An unknown hash type or variant ends the call with
 * GeneralSecurityException before anything is returned.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class AesCtrHmacAeadKeyManager implements KeyManager {
  /**
   * Holds no state, so one shared instance serves every caller.
   */
  public static final AesCtrHmacAeadKeyManager INSTANCE = new AesCtrHmacAeadKeyManager();

  @Override
  public final KeyData createKeyData(KeyFormat keyFormat) throws GeneralSecurityException {
    // The cast throws ClassCastException for any other KeyFormat.
    AesCtrHmacAeadFormat format = (AesCtrHmacAeadFormat) keyFormat;
    KeyTypeInfo keyTypeInfo = AesCtrHmacAeadProtos.KEY_TYPE_INFO;
    KeyProtoBuilder keyBuilder = AesCtrHmacAeadKeyProto.newBuilder();
    keyBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey");
    HmacKeyBuilder hmacKeyBuilder = HmacKey.newBuilder();
    AesCtrKeyBuilder aesCtrKeyBuilder = AesCtrKey.newBuilder();
    AesCtrParamsBuilder aesCtrParamsBuilder = AesCtrParams.newBuilder();
    aesCtrParamsBuilder.setIvSize(format.getIvSize());
    aesCtrKeyBuilder.setParams((AesCtrParams) aesCtrParamsBuilder.build());
    aesCtrKeyBuilder.setKeySize(format.getAesKeySize());
    hmacKeyBuilder.setAesCtrKey((AesCtrKey) aesCtrKeyBuilder.build());
    HmacParamsBuilder hmacParamsBuilder = HmacParams.newBuilder();
    HmacHashParamsBuilder hashParamsBuilder = HmacHashParams.newBuilder();
    hashParamsBuilder.setTagSize(format.getTagSize());
    HashType hashType = format.getHashType();
    HashAlgorithm hashAlgorithm;
    // Each HashType maps to the HashAlgorithm of the same name. Only SHA1, SHA224, SHA256, SHA384
    // and SHA512 are accepted, and any other value, null included, reaches the throw.
    if (HashType.SHA1.equals(hashType)) {
      hashAlgorithm = HashAlgorithm.SHA1;
    } else if (HashType.SHA224.equals(hashType)) {
      hashAlgorithm = HashAlgorithm.SHA224;
    } else if (HashType.SHA256.equals(hashType)) {
      hashAlgorithm = HashAlgorithm.SHA256;
    } else if (HashType.SHA384.equals(hashType)) {
      hashAlgorithm = HashAlgorithm.SHA384;
    } else {
      if (!HashType.SHA512.equals(hashType)) {
        throw new GeneralSecurityException(
            "Unable to serialize HashType ".concat(String.valueOf(hashType)));
      }
      hashAlgorithm = HashAlgorithm.SHA512;
    }
    hashParamsBuilder.setHash(hashAlgorithm);
    hmacParamsBuilder.setHashParams((HmacHashParams) hashParamsBuilder.build());
    hmacParamsBuilder.setKeySize(format.getHmacKeySize());
    hmacKeyBuilder.setHmacParams((HmacParams) hmacParamsBuilder.build());
    // The nested parameters travel as serialized bytes in the value field, not as separate fields
    // of the outer proto.
    keyBuilder.setValue(((HmacKey) hmacKeyBuilder.build()).toByteString());
    Variant variant = format.getVariant();
    OutputPrefixType outputPrefixType;
    // TINK, CRUNCHY and RAW map to the prefix type of the same name; any other variant, null
    // included, throws.
    if (Variant.TINK.equals(variant)) {
      outputPrefixType = OutputPrefixType.TINK;
    } else if (Variant.CRUNCHY.equals(variant)) {
      outputPrefixType = OutputPrefixType.CRUNCHY;
    } else {
      if (!Variant.RAW.equals(variant)) {
        throw new GeneralSecurityException(
            "Unable to serialize variant: ".concat(String.valueOf(variant)));
      }
      outputPrefixType = OutputPrefixType.RAW;
    }
    keyBuilder.setOutputPrefixType(outputPrefixType);
    return KeyDataFactory.create((AesCtrHmacAeadKeyProto) keyBuilder.build());
  }
}
