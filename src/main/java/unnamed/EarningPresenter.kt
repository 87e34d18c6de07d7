/*
 * Constructed by injection; it holds no state, fields or methods.
 */
package unnamed

import javax.inject.Inject

class EarningPresenter @Inject constructor()
