package se.selvabex.ia.constants

/**
 * An enum for the different type of forms
 */
enum class OccurrenceType {
    OCCURRENCE,
    SECURITY_OBSERVATION,
    /**
     * getCopyIntent routes this value, and any unlisted one, to checklist copying.
     */
    CHECKLIST
}
