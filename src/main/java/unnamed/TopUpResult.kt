/*
 * An empty class with no members, used only as a type.
 */
package unnamed

class TopUpResult
