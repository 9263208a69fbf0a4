package unnamed;

/** Posted when the lists must reload, e.g. after the system confirmed a delete. */
public class RefreshEvent {
}
