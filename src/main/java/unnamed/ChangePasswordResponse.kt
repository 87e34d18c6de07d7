/*
 * The reply type of changePassword; it declares no fields or members.
 */
package unnamed

class ChangePasswordResponse
