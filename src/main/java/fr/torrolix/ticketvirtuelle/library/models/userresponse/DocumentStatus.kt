/*
 * Ranks document statuses by a numeric priority and maps status strings onto the enum.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse

enum class DocumentStatus(private val priority: Int) {
    /**
     * INVALID and EXPIRED share priority 1, so neither counts as superior to the other.
     */
    INVALID(1),
    EXPIRED(1),
    VALID(2),
    PENDING(3),
    VALIDATING(3),
    EMPTY(5),
    UNDEFINED(6);

    // A lower priority value ranks higher
    fun isSuperior(other: DocumentStatus): Boolean {
        return priority < other.priority
    }

    companion object {
        /**
         * Matches the exact, case-sensitive constant name; null or unknown text yields UNDEFINED.
         */
        fun parse(value: String?): DocumentStatus {
            for (documentStatus in values()) {
                if (documentStatus.name == value) {
                    return documentStatus
                }
            }
            return UNDEFINED;
        }
    }
}
