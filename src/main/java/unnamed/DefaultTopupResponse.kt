/*
 * Declares a type with no fields, constructor arguments or members.
 */
package unnamed

class DefaultTopupResponse
