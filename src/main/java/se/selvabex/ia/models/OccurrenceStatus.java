/*
 * Wraps one numeric status code together with its display text and an overdue flag, and derives
 * what a list row shows: the text, an icon resource and a number of progress dots. For the icon,
 * the overdue flag takes precedence over the code, and it also adds a suffix to the text.
 */
package se.selvabex.ia.models;

import se.selvabex.ia.R;

public class OccurrenceStatus {
    /**
     * Only Failed and Done are public; the private codes are read only by getDotCount within this
     * class.
     */
    public static final int AFAOccurrenceStatusFailed = -1;
    private static final int AFAOccurrenceStatusReported = 1;
    private static final int AFAOccurrenceStatusUnderRegistration = 2;
    private static final int AFAOccurrenceStatusUnderInvestigation = 3;
    private static final int AFAOccurrenceStatusAction = 4;
    private static final int AFAOccurrenceStatusFollowup = 5;
    public static final int AFAOccurrenceStatusDone = 6;
    private static final int AFAOccurrenceStatusDoneNotApproved = 7;
    private static final int AFAOccurrenceStatusInvestigationDone = 8;
    private int status;
    private String statusText;
    private boolean statusIsOverdue;

    public OccurrenceStatus(boolean statusIsOverdue, String statusText, int status) {
        this.statusIsOverdue = statusIsOverdue;
        this.statusText = statusText;
        this.status = status;
    }

    private boolean isStatusIsOverdue() {
        return statusIsOverdue;
    }

    public String getStatusText() {
        // An overdue status gets a fixed suffix appended to the text given to the constructor.
        if (isStatusIsOverdue()) {
            return statusText + " / Förfallen";
        }
        return statusText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusIconResource()
    {
        // Returns 0 when no icon applies, that is, for any status that is neither overdue, Done
        // nor Failed.
        if (statusIsOverdue)
            return R.drawable.ic_status_lapsed;
        else if (status == AFAOccurrenceStatusDone)
            return R.drawable.ic_status_done;
        else if (status == AFAOccurrenceStatusFailed)
            return R.drawable.ic_status_failed;
        else
            return 0;
    }

    public int getDotCount()
    {
        // Maps the code to a progress step from 1 to 5; codes 4 and 8 share step 4, codes 5 and 7
        // share step 5, and Done, Failed or any unknown code give 0.
        switch (this.status) {
            case AFAOccurrenceStatusReported: {
                return 1;
            }
            case AFAOccurrenceStatusUnderRegistration: {
                return 2;
            }
            case AFAOccurrenceStatusUnderInvestigation: {
                return 3;
            }
            case AFAOccurrenceStatusAction:
            case AFAOccurrenceStatusInvestigationDone: {
                return 4;
            }
            case AFAOccurrenceStatusFollowup:
            case AFAOccurrenceStatusDoneNotApproved: {
                return 5;
            }
        }
        return 0;
    }
}
