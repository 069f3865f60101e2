@file:JvmName("Intents")

package com.melsanor.apputils.common.intent

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.melsanor.apputils.common.ui.tryOpen

/**
 * Adds [Intent.FLAG_ACTIVITY_NEW_TASK] to this intent.
 */
public fun Intent.openInNewTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/**
 * Create an intent to view a PDF
 * @param[pdfUri] A [Uri]. See [FileProvider] docs for how to obtain one.
 */
@Deprecated(
        message = "Use ViewPdfActivityResultContract",
        replaceWith = ReplaceWith(
                "ViewPdfActivityResultContract.createIntent(context, pdfUri)",
                imports = [
                    "com.melsanor.apputils.activity.contract.ViewPdfActivityResultContract",
                ],
        ),
)
/**
 * The read grant lets the receiving app open a content Uri it does not own, and NO_HISTORY keeps
 * the viewer out of the back stack once the user leaves it.
 */
public fun createViewPdfIntent(pdfUri: Uri): Intent =
        Intent(Intent.ACTION_VIEW)
                .setDataAndType(pdfUri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

/**
 * @return An open PlayStore intent for the given  context, equivalent to calling [createOpenPlayStoreWebIntent] with
 * package name of the given context.
 *
 * To open the app directly inside the Play Store app, use [createOpenPlayStoreIntent]
 *
 * @param[context]   A Context used to retrieve application id
 */
@Deprecated(
        message = "This is no longer the recommended way to open apps in playstore, replace with ViewPlayStorePageActivityResultContract",
        replaceWith = ReplaceWith(
                "ViewPlayStorePageActivityResultContract.withCurrentApplicationId().createIntent(context)",
                imports = [
                    "com.melsanor.apputils.activity.contract.ViewPlayStorePageActivityResultContract",
                    "com.melsanor.apputils.activity.contract.withCurrentApplicationId",
                    "com.melsanor.apputils.activity.contract.createIntent",
                ],
        ),
)
/**
 * This returns the https intent from createOpenPlayStoreWebIntent, not the market-scheme intent
 * from the String overload with the same name.
 */
public fun createOpenPlayStoreIntent(context: Context): Intent =
        createOpenPlayStoreWebIntent(context)

/**
 * @return An open PlayStore intent for the given  context, equivalent to calling [createOpenPlayStoreWebIntent] with
 * package name of the given context.
 *
 * To open the app directly inside the Play Store app, use [createOpenPlayStoreIntent]
 *
 * @param[context]   A Context used to retrieve application id
 */
@Deprecated(
        message = "Replace with ViewPlayStorePageActivityResultContract",
        replaceWith = ReplaceWith(
                "ViewPlayStorePageActivityResultContract.withCurrentApplicationId().createIntent(context)",
                imports = [
                    "com.melsanor.apputils.activity.contract.ViewPlayStorePageActivityResultContract",
                    "com.melsanor.apputils.activity.contract.withCurrentApplicationId",
                    "com.melsanor.apputils.activity.contract.createIntent",
                ],
        ),
)
/**
 * The current app's package name is used as the application id.
 */
public fun createOpenPlayStoreWebIntent(context: Context): Intent =
        createOpenPlayStoreWebIntent(context.packageName)


/**
 * @return An open PlayStore intent for the given application id, using the https scheme.
 *
 * To open the app directly inside the Play Store app, use [createOpenPlayStoreIntent]
 *
 * @param[applicationId]   applicationId
 */
@Deprecated(
        message = "Replace with ViewPlayStorePageActivityResultContract",
        replaceWith = ReplaceWith(
                "ViewPlayStorePageActivityResultContract.createIntent(context, applicationId)",
                imports = [
                    "com.melsanor.apputils.activity.contract.ViewPlayStorePageActivityResultContract",
                ],
        ),
)
/**
 * setPackage limits the intent to the Play Store app, so without it installed no activity matches
 * and tryOpen returns false. NEW_TASK lets it start from a non-activity Context such as the
 * application context.
 */
public fun createOpenPlayStoreWebIntent(applicationId: String): Intent =
        Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$applicationId"),
        )
                .setPackage("com.android.vending")
                .openInNewTask()

/**
 * @return An intent opening the given application id with the market scheme.
 *
 * @param[applicationId]   applicationId
 */
@Deprecated(
        message = "This is no longer the recommended way to open apps in playstore, replace with ViewPlayStorePageActivityResultContract",
        replaceWith = ReplaceWith(
                "ViewPlayStorePageActivityResultContract.createIntent(context, applicationId)",
                imports = [
                    "com.melsanor.apputils.activity.contract.ViewPlayStorePageActivityResultContract",
                ],
        ),
)
/**
 * This intent has no package set, so any installed app that handles the market scheme can receive
 * it.
 */
public fun createOpenPlayStoreIntent(applicationId: String): Intent =
        Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$applicationId"),
        ).openInNewTask()

/**
 * @return Try to open the PlayStore page for the current app. Returns false if no app was started.
 */
@Suppress("DEPRECATION")
@Deprecated(
        message = "Use the ViewPlayStorePageActivityResultContract instead",
        replaceWith = ReplaceWith(
                "context.startActivity(ViewPlayStorePageActivityResultContract.withCurrentApplicationId())",
                imports = [
                    "com.melsanor.apputils.activity.contract.startActivity",
                    "com.melsanor.apputils.activity.contract.ViewPlayStorePageActivityResultContract",
                    "com.melsanor.apputils.activity.contract.withCurrentApplicationId",
                ],
        )
)
public fun openAppInPlayStore(context: Context): Boolean =
        context.tryOpen(createOpenPlayStoreWebIntent(context))

/**
 * @return Try to open the PlayStore page for the given application id. Returns false if no app was started.
 */
@Suppress("DEPRECATION")
@Deprecated(
        message = "Use the ViewPlayStorePageActivityResultContract instead",
        replaceWith = ReplaceWith(
                "context.startActivity(ViewPlayStorePageActivityResultContract, applicationId)",
                imports = [
                    "com.melsanor.apputils.activity.contract.startActivity",
                    "com.melsanor.apputils.activity.contract.ViewPlayStorePageActivityResultContract",
                ],
        ),
)
/**
 * This goes through the https Play Store intent, so it returns false when the Play Store app is
 * not installed.
 */
public fun openAppInPlayStore(context: Context, applicationId: String): Boolean =
        context.tryOpen(createOpenPlayStoreWebIntent(applicationId))

/**
 * Creates an intent to send an email to the specified email address or addresses.
 *
 * @param[emails]   A list of email addresses
 */
@Deprecated(
        message = "Use EmailActivityResultContract",
        replaceWith = ReplaceWith(
                "EmailActivityResultContract.createIntent(context, EmailActivityResultContract.Arguments(to = listOf(*emails)))",
                imports = [
                    "com.melsanor.apputils.activity.contract.EmailActivityResultContract",
                ],
        ),
)
/**
 * The addresses are joined with commas into one mailto part, e.g. "a" and "b" give the part "a,b".
 * With no arguments the recipient part is empty.
 */
public fun createSendEmailIntent(vararg emails: String): Intent =
        Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", emails.joinToString(","), null),
        )

/**
 * Opens a file downloaded using the DownloadManager.
 *
 * @param[context] A Context
 * @param[downloadId] The id of the download
 */
@Deprecated(message = "DownloadManager is semi deprecated and new code should use WorkManager instead. Copy this to your project if needed.")
public fun openFileFromDownloadManager(context: Context, downloadId: Long) {
    // The cast fails if the service is not a DownloadManager, so this requires a context that
    // provides the download service.
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId)
    // This is null when the download has not finished successfully, and then nothing is opened.
    val downloadedUri = downloadManager.getUriForDownloadedFile(downloadId)
    if (downloadedUri != null) {
        // The result of tryOpen is ignored, so the caller is not told when no app could open the
        // file. The MIME type may be null, in which case the intent carries no type. The viewer is
        // granted read access to the download service's content link.
        context.tryOpen(Intent(Intent.ACTION_VIEW)
                .setDataAndType(downloadedUri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}

/**
 * Creates an intent to open the user's calendar app and initialize values for a new event.
 */
@Deprecated(
        message = "Use InsertIntoCalendarActivityResultContract",
        replaceWith = ReplaceWith(
                "InsertIntoCalendarActivityResultContract.createIntent(context, InsertIntoCalendarActivityResultContract.Arguments())",
                imports = [
                    "com.melsanor.apputils.activity.contract.InsertIntoCalendarActivityResultContract",
                ],
        ),
)
/**
 * This MIME type is the item type for a single calendar event, so ACTION_INSERT opens an editor
 * for one new event with no fields filled in.
 */
public fun createInsertIntoCalendarIntent(): Intent =
        Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")

/**
 * Creates an [IntentFilter] that matches any of the given [actions].
 */
public fun createIntentFilter(vararg actions: String): IntentFilter =
        IntentFilter().apply {
            actions.forEach {
                addAction(it)
            }
        }
