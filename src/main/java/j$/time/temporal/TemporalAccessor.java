package j$.time.temporal;

import java.util.Objects;

public interface TemporalAccessor {
    boolean isSupported(r_2 field);

    long getLong(r_2 field);

    default w_2 range(r_2 field) {
        // Other field types compute their own range. a_2 fields must be supported or v_2 is
        // thrown.
        if (!(field instanceof a_2)) {
            Objects.requireNonNull(field, "field");
            return field.J(this);
        }
        if (isSupported(field)) {
            return ((a_2) field).C();
        }
        throw new v_2(j$.time.c_2.a("Unsupported field: ", field));
    }

    default int get(r_2 field) {
        w_2 range = range(field);
        // A range failing h() cannot be read as int. Callers get v_2 and must use getLong.
        if (range.h()) {
            long value = getLong(field);
            // An out-of-range value throws b_2 instead of being truncated by the cast.
            if (range.i(value)) {
                return (int) value;
            }
            throw new j$.time.b_2("Invalid value for " + field + " (valid values " + range + "): " + value);
        }
        throw new v_2("Invalid field " + field + " for get() method, use getLong() instead");
    }

    default Object query(t_2 query) {
        // These three queries yield null by default. Any other query evaluates itself against this
        // accessor.
        if (query == s_2.a || query == s_2.b || query == s_2.c) {
            return null;
        }
        return query.i(this);
    }
}
