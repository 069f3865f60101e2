/*
 * Pairs one user with the checklists fetched for that user.
 */
package se.selvabex.ia.models

import se.selvabex.ia.user.UserModel

class ChecklistsWrapper(
        val userModel: UserModel,
        val checklists: List<Checklist>)
