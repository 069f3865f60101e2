/*
 * The four outcomes a permission check reports, from first request to granted.
 */
package se.selvabex.ia.utils

enum class CheckPermissionResult {
    PermissionAskFirstTime,
    PermissionPreviouslyDeniedShowRationale,
    PermissionDisabledByUser,
    PermissionGranted
}
