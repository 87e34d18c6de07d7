package unnamed

import java.io.Serializable

/** An earnings report. */
class ReportResponse : Serializable
