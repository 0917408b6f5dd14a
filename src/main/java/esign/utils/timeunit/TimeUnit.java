/*
 * Scales a count by a unit's milliseconds: SECOND.unit(3) gives a span of 3000 ms.
 */
package esign.utils.timeunit;

public enum TimeUnit {

    SECOND(1000L);

    private final long millis;

    private TimeUnit(long millis) {
        this.millis = millis;
    }

    public TimeSpan unit(long count) {
        return new TimeSpan(count * millis);
    }
}
