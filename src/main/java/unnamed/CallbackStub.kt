package unnamed

/** Empty [ApiRequest.Callback] implementation. */
internal class CallbackStub : ApiRequest.Callback
