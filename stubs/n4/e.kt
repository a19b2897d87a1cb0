// The shortened name PathParser uses for JsonPath's public Option.
package n4

typealias e = com.jayway.jsonpath.Option
