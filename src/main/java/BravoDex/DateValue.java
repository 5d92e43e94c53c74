/*
 * Parses a date or date-time string into an Instant and formats it back in UTC.
 */
package BravoDex;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/** A date-time, formatted in UTC. */
public record DateValue(Instant instant) {
    /**
     * Accepts yyyy-MM-dd, optionally followed after 'T' or a space by HH:mm, then optional
     * seconds, milliseconds and offset.
     */
    private static final DateTimeFormatter INPUT = DateTimeFormatter.ofPattern("yyyy-MM-dd[['T'][ ]HH:mm[:ss][.SSS][XXX]]");

    public static DateValue parse(String value, boolean dateOnly, boolean utc) throws VaultException {
        ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
        try {
            TemporalAccessor parsed = INPUT.parseBest(value.trim(), OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
            // An offset value is moved to the chosen zone (UTC when utc is true, else the system
            // zone), so with utc true 10:15+02:00 becomes 08:15; a plain date becomes midnight.
            LocalDateTime local = parsed instanceof OffsetDateTime offset ? offset.atZoneSameInstant(zone).toLocalDateTime()
                    : parsed instanceof LocalDate date ? date.atStartOfDay() : (LocalDateTime)parsed;
            // dateOnly drops the time after conversion, giving midnight of the converted day in
            // that zone; null or unparsable input fails with code 393220.
            return new DateValue((dateOnly ? local.toLocalDate().atStartOfDay() : local).atZone(zone).toInstant());
        } catch(RuntimeException e) {
            throw ErrorFactory.create(393220, "'{0}' is not a valid date.", value);
        }
    }

    public String format(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(instant);
    }
}
