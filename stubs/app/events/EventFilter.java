// Stands in for Guava's Predicate as the registry copy tests a value with it.
package app.events;

public interface EventFilter {
    boolean apply(Object value);
}
