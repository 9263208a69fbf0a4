/*
 * Reflective signal task that calls a static method for an agent string and stores the result as
 * the signal target's value.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class WebViewUserAgentSetter extends ReflectiveSignalTask {
    public WebViewUserAgentSetter(SignalContext container, String methodName, String params, SignalBuilder callback, int flags, int priority) {
        super(container,
                "",
                "",
                callback,
                flags,
                89);
    }

    @Override
    public final void execute() throws IllegalAccessException, InvocationTargetException {
        // The reflective call runs outside the lock; only the store into the target is
        // synchronized.
        String agent = (String) reflectedMethod.invoke(null);
        synchronized (signalTarget) {
            signalTarget.setSignalValue(agent);
        }
    }
}
