/*
 * Lists field value kinds with each kind's default value; the enum and message kinds have null as
 * default.
 */
package unnamed;

public enum ProtoFieldType {
    INT(0),
    LONG(0L),
    FLOAT(0f),
    DOUBLE(0.0),
    BOOLEAN(false),
    STRING(""),
    BYTE_STRING(ImmutableBytes.EMPTY),
    ENUM(null),
    MESSAGE(null);


    ProtoFieldType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final Object defaultValue;
}
