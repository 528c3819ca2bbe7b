package issue.open

/**
 * Why the backend refused an issue to the subscriber: the abo result code with the customer error
 * code and message it sent.
 */
data class AboErrorWrapper(
    val aboResultCode: String?,
    val customerErrorCode: String?,
    val customerErrorMessage: String?
) {
    val kind: String?
        get() = aboResultCode

    val code: String?
        get() = customerErrorCode
}
