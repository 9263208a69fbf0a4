/*
 * Names the two media kinds handled: video and audio.
 */
package unnamed;

public enum MediaType {
    VIDEO,
    AUDIO
}
