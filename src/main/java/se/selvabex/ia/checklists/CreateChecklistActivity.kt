/*
 * Opens an empty checklist form and starts loading the user's data after base setup.
 */
package se.selvabex.ia.checklists

import android.os.Bundle

class CreateChecklistActivity : ChecklistActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadDataByUserModel(userModel)
    }
}
