/*
 * Dispatchable that hands its fixed string to the callback's setStringValue each time it is
 * dispatched.
 */
package unnamed;

public final class StringValueSetter implements Dispatchable {
    public final String value;

    public StringValueSetter(String value) {
        this.value = value;
    }

    @Override
    public final void dispatch(WorkResult callback) {
        callback.setStringValue(this.value);
    }
}
