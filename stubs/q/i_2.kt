// The shortened name the RecyclerView copy in PathParser uses for androidx.collection's public SimpleArrayMap.
package q

typealias i_2 = androidx.collection.SimpleArrayMap<Any?, Any?>
