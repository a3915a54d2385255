/*
 * Abstract source of the current instant and time zone, with factories for a UTC clock and for one
 * in the system default zone.
 */
package j$.time;

import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public abstract class Clock {
    protected Clock() {
    }

    public abstract ZoneId getZone();

    public abstract Instant instant();

    public static Clock systemUTC() {
        return SystemClock.UTC;
    }

    /** Returns a clock for the default time zone, resolving short zone aliases first. */
    public static Clock systemDefaultZone() {
        String id = TimeZone.getDefault().getID();
        Objects.requireNonNull(id, "zoneId");
        Map aliases = ZoneId.SHORT_IDS;
        Objects.requireNonNull(aliases, "aliasMap");
        // Short aliases in ZoneId.SHORT_IDS map to full region IDs, and an ID with no alias is
        // used as is.
        String alias = (String) aliases.get(id);
        return new SystemClock(ZoneId.of(alias != null ? alias : id, true));
    }
}
