/*
 * Pairs a numeric result code with a Bundle of extra values.
 */
package se.selvabex.ia.network

import android.os.Bundle

data class Result(val code: Int, val bundle: Bundle)
