/*
 * Holds only a nested Setting, whose enable flag may be null.
 */
package unnamed

class SignatureConfig {
    class Setting(val enable: Boolean? = null)
}
