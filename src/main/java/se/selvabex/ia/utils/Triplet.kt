/*
 * Generic holder of three values in read-only properties, with data-class equality.
 */
package se.selvabex.ia.utils

data class Triplet<A, B, C>(
    val value0: A,
    val value1: B,
    val value2: C
)
