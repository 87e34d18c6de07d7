/*
 * The reply type of chat; it declares no fields or members.
 */
package unnamed

class ChatResponse
