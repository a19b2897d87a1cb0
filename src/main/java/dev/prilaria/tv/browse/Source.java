/*
 * Marker interface with no methods, implemented by SourceHolder and EmptySource.
 */
package dev.prilaria.tv.browse;

public interface Source {

}
