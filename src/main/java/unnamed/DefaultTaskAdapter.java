/*
 * Passes the result of i72.M() to its superclass and ignores its constructor argument.
 */
package unnamed;

public final class DefaultTaskAdapter extends ys6 implements mu6 {

    public DefaultTaskAdapter(i22 unused) {
        super(i72.M());
    }

}
