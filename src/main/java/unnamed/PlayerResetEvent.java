package unnamed;

/** Posted when playback ends or the tab changes, so the lists reset their playing row. */
public class PlayerResetEvent {
}
