package unnamed;

import java.io.IOException;

/**
 * Uma interface para um decoder que decodifica os dados de um source
 * para uma resource.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * Retorna verdadeiro se o decoder é capaz de decodificar os dados do
     * source dado.
     */
    boolean handles(T source, Options options)
            throws IOException;

    /**
     * Decodifica uma resource a partir do source dado.
     *
     * @param width   Largura desejada.
     * @param height  Altura desejada.
     * @param options Um {@link Options} contendo configurações do decoder.
     * @return Uma resource decodificada.
     */
    Resource<Z> decode(T source, int width, int height, Options options)
            throws IOException;
}
