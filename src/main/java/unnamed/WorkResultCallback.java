/*
 * Single-method callback that receives a WorkResult through dispatch.
 */
package unnamed;

public interface WorkResultCallback {

    void dispatch(WorkResult result);
}
