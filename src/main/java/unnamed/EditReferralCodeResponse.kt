/*
 * The reply type of editReferralCode; it declares no fields or members.
 */
package unnamed

class EditReferralCodeResponse
