/*
 * The reply type of updateKeyReferralEdited; it declares no fields.
 */
package unnamed

class KeyReferralResponse
