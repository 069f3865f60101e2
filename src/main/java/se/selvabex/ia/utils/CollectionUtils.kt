/*
 * Small generic helpers that merge two lists into a set and filter an iterable into a list.
 */
package se.selvabex.ia.utils

object CollectionUtils {
    @JvmStatic
    fun <T> getSetFromLists(first: List<T>, second: List<T>): Set<T> {
        // LinkedHashSet keeps first-seen order and drops duplicates: [a, b] with [b, c] gives {a,
        // b, c}.
        val set = LinkedHashSet(first)
        set.addAll(second)
        return set
    }

    @JvmStatic
    fun <T> filter(data: Iterable<T>, predicate: (T) -> Boolean): List<T> {
        val filtered = ArrayList<T>()
        for(item in data){
            if(predicate(item))
                filtered.add(item)
        }
        return filtered
    }
}
