package unnamed;

public final class PingRunnable implements Runnable {
    public final static PingRunnable INSTANCE = new PingRunnable();

    @Override
    public final void run() {
        AdLog.debug("Pinged SB successfully.");
    }
}
