/*
 * Groups a user model with its lists of units and checklists into one value; the final fields fix
 * the references, though the lists themselves can still be changed.
 */
package se.selvabex.ia.models;

import java.util.ArrayList;

import se.selvabex.ia.user.UserModel;

public final class UserFields {
    public final UserModel userModel;
    public final ArrayList<Unit> units;
    public final ArrayList<Checklist> checklists;

    public UserFields(UserModel userModel, ArrayList<Unit> units, ArrayList<Checklist> checklists) {
        this.userModel = userModel;
        this.units = units;
        this.checklists = checklists;
    }
}
