// The shortened name ComponentHolder uses for androidx.collection's public ArrayMap.
package q

typealias e<K, V> = androidx.collection.ArrayMap<K, V>
