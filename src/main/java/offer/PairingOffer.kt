package offer

/** A pairing by code that the screen offers: the six-digit code ([token]) the user typed. */
data class PairingOffer(val token: String)
