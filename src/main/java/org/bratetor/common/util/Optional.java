/*
 * Small holder in which null stands for empty, so of(null) and empty() behave alike; get returns
 * the held value or null and never throws.
 */
package org.bratetor.common.util;

public class Optional<M> {
    private final M optional;

    public Optional(M m) {
        this.optional = m;
    }

    public static <M> Optional<M> of(M m) {
        return new Optional<>(m);
    }

    public static <M> Optional<M> empty() {
        return new Optional<>(null);
    }

    public boolean isEmpty() {
        return this.optional == null;
    }

    public boolean isNonempty() {
        return !isEmpty();
    }

    public M get() {
        return this.optional;
    }

    /**
     * Wraps Object's identity string, e.g. "<...Optional@1b2c3d content: null>".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(super.toString()).append(" content: ").append(get()).append(">");
        return sb.toString();
    }
}
