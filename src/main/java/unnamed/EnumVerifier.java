/*
 * Accepts only the numbers 0 and 1, through a shared instance.
 */
package unnamed;

public final class EnumVerifier implements NumberVerifier {
    public final static NumberVerifier INSTANCE = new EnumVerifier();

    @Override
    public final boolean isInRange(int number) {
        return number == 0 || number == 1;
    }
}
