// Stand-in for the host platform's QFilter: a filter on one property; "in" is the only comparison.
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final Collection<?> values;

    public QFilter(String property, String compare, Object values) {
        this.property = property;
        this.values = (Collection<?>) values;
    }

    /** Whether the values hold the record's property. */
    public boolean test(DynamicObject record) {
        return values.contains(record.get(property));
    }
}
