// The shortened name PathParser uses for JsonPath's public Predicate.
package n4

typealias h_2 = com.jayway.jsonpath.Predicate
