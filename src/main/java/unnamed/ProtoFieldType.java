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


    ProtoFieldType(Object o) {
        this.defaultValue = o;
    }

    public final Object defaultValue;
}
