package esign.utils.timeunit;

/** an amount of time made by {@link TimeUnit#unit(long)}. */
public class TimeSpan {

    private final long millis;

    TimeSpan(long millis) {
        this.millis = millis;
    }

    public long milliTick() {
        return millis;
    }
}
