package app.net.socks

/** What [MtuSelector.decide] tells the service to do after a TUN-path stall. */
interface PathDecision

/** BLOCK, after an earlier recovery kept the TUN: stop retrying and keep the TUN until the user acts. */
object StallDecision : PathDecision

/** BLOCK: keep the TUN and its MTU, restart only the bridge and the engine. */
object RetainTun : PathDecision

/** Every MTU candidate was tried. */
object MtuExhausted : PathDecision
