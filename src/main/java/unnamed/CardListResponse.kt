/*
 * The reply type of getListCard; it declares no fields or members.
 */
package unnamed

class CardListResponse
