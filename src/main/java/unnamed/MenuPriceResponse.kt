package unnamed

/** A menu priced in a currency is the menu detail the menu host computes. */
typealias MenuPriceResponse = MenuDetailResponse
