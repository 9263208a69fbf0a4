package unnamed;

/**
 * Um {@code Holder} que carrega um valor de qualquer tipo.
 *
 * @param <T> o tipo do valor
 */
public interface ValueHolder<T> extends Holder {
    T getValue();
}
