/*
 * Maps the notification permission state to a CheckPermissionResult. Below Android 13 it always
 * reports granted, because POST_NOTIFICATIONS is a runtime permission only from that level. When
 * the permission is not granted and no rationale is suggested, a stored flag tells the first
 * request apart from a later refusal.
 */
package se.selvabex.ia.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import se.selvabex.ia.user.SharedPreferencesWrapper

class PermissionHandler {
    companion object {

        /**
         * True whenever the permission is not currently granted, whatever the reason.
         */
        private fun shouldAskPermission(context: Activity, permission: String): Boolean {
            return (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED)
        }

        fun checkRuntimeNotificationPermission(activity: Activity): CheckPermissionResult =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                if (shouldAskPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    if (activity.shouldShowRequestPermissionRationale(
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    ) {
                        CheckPermissionResult.PermissionPreviouslyDeniedShowRationale
                    } else {
                        // The first call that reaches here sets the flag before returning
                        // PermissionAskFirstTime. Every later call then returns
                        // PermissionDisabledByUser, unless a rationale becomes due or access is
                        // granted, whether or not a dialog was actually shown.
                        if (!SharedPreferencesWrapper.getHasShownNotificationDialog(activity)) {
                            SharedPreferencesWrapper.setHasShownNotificationPermissionDialog(
                                activity, true
                            )
                            CheckPermissionResult.PermissionAskFirstTime
                        } else {
                            CheckPermissionResult.PermissionDisabledByUser
                        }
                    }
                } else CheckPermissionResult.PermissionGranted
            else
                CheckPermissionResult.PermissionGranted
    }


}
