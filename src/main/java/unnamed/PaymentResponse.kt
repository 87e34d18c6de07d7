package unnamed

class PaymentResponse
