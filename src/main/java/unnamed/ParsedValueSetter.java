/*
 * Reflective signal task that invokes a static method for a config string, splits the string with
 * ParsedSignalPair and stores both parts on the signal target.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class ParsedValueSetter extends ReflectiveSignalTask {
    public ParsedValueSetter(SignalContext container, String methodName, String params, SignalBuilder callback, int flags, int priority) {
        super(container,
                "",
                "",
                callback,
                flags,
                51);
    }

    @Override
    public final void execute() throws IllegalAccessException, InvocationTargetException {
        // Both values are set while holding the target's lock, so other code that synchronizes on
        // the target sees them together.
        synchronized (this.signalTarget) {
            String config = (String) reflectedMethod.invoke(null);
            ParsedSignalPair parsed = new ParsedSignalPair(config);
            signalTarget.setFirstValue(parsed.first);
            signalTarget.setSecondValue(parsed.second);
        }
    }
}
