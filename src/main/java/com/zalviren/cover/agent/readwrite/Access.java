package com.zalviren.cover.agent.readwrite;

import java.util.Objects;

/**
 * A read or write of one field (or array position) of one object. Objects are compared by
 * identity.
 */
public final class Access {
    private final Object object;
    private final String field;

    public Access(Object object, String field) {
        this.object = object;
        this.field = field;
    }

    public Object getObject() {
        return object;
    }

    public String getField() {
        return field;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Access)) return false;
        Access access = (Access) o;
        return object == access.object && field.equals(access.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(object), field);
    }

}
