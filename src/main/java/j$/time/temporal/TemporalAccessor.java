package j$.time.temporal;

import java.util.Objects;

public interface TemporalAccessor {
    boolean isSupported(TemporalField field);

    long getLong(TemporalField field);

    default ValueRange range(TemporalField field) {
        // Other field types compute their own range. ChronoField fields must be supported or
        // UnsupportedTemporalTypeException is thrown.
        if (!(field instanceof ChronoField)) {
            Objects.requireNonNull(field, "field");
            return field.rangeRefinedBy(this);
        }
        if (isSupported(field)) {
            return ((ChronoField) field).range();
        }
        throw new UnsupportedTemporalTypeException(j$.time.c_2.a("Unsupported field: ", field));
    }

    default int get(TemporalField field) {
        ValueRange range = range(field);
        // A range failing isIntValue() cannot be read as int. Callers get
        // UnsupportedTemporalTypeException and must use getLong.
        if (range.isIntValue()) {
            long value = getLong(field);
            // An out-of-range value throws DateTimeException instead of being truncated by the cast.
            if (range.isValidIntValue(value)) {
                return (int) value;
            }
            throw new j$.time.DateTimeException("Invalid value for " + field + " (valid values " + range + "): " + value);
        }
        throw new UnsupportedTemporalTypeException("Invalid field " + field + " for get() method, use getLong() instead");
    }

    default Object query(TemporalQuery query) {
        // These three queries yield null by default. Any other query evaluates itself against this
        // accessor.
        if (query == TemporalQueries.a || query == TemporalQueries.b || query == TemporalQueries.c) {
            return null;
        }
        return query.queryFrom(this);
    }
}
