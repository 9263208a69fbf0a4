/*
 * Lite protobuf-style message with two int fields and two byte-string fields. Its behaviour is
 * selected through dynamicMethod, and its shared default instance is registered when the class
 * loads.
 */
package unnamed;

public final class DefaultMessage extends LiteMessage implements LiteMessageOrBuilder {
    // Field names are resolved reflectively by the message schema.
    private int zzd;
    private int zze;
    private ImmutableBytes zzf;
    private ImmutableBytes zzg;

    public DefaultMessage() {
        // Both byte fields start as the shared empty bytes value, so a new message never holds
        // null there.
        this.zzf = ImmutableBytes.EMPTY;
        this.zzg = this.zzf;
    }

    private static final DefaultMessage DEFAULT_INSTANCE;

    @Override
    public final Object dynamicMethod(final int methodToInvoke, final Object arg1, final Object arg2) {
        // The operation number is shifted down by one before matching. Operation 1 returns byte 1,
        // 3 builds message info, 4 a new message, 5 a builder and 6 the default instance, and all
        // others return null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{"", "", "", ""};
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "",
                        objects);
            case 3:
                return new DefaultMessage();
            case 4:
                return new DefaultMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        // The default instance is created and registered once, during class initialization.
        LiteMessage.registerDefaultInstance(DefaultMessage.class, DEFAULT_INSTANCE = new DefaultMessage());
    }

    public static DefaultMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
