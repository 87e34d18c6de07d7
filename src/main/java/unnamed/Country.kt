package unnamed

/** A country of the phone pickers; mNum is its position in the country list. */
class Country(var mName: String?, var mNum: Int) {
    var mCountryISO: String? = null
    var mCountryCodeStr: String? = null

    /** 0 for the main country of its dialing code, 1 for the others that share it. */
    var mPriority = 0
}
