package unnamed

import android.util.Log

/** Receives what the server pushes over the socket connection. */
class MqttListener {
    /**
     * Only writes a debug log; the event and data are not passed on.
     */
    fun onMessage(event: String, data: String) {
        Log.d(TAG, "$event $data")
    }

    companion object {
        private const val TAG = "MqttListener"
    }
}
