/*
 * Declares a type with no properties; MenuPriceResponse is another name for it.
 */
package unnamed

class MenuDetailResponse
