/*
 * Declares a chat message type with no fields or members.
 */
package unnamed

class ChatMessage
