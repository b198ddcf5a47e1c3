package tv.dorvonor.core.room

/** The room socket's connection state. */
enum class SocketStatus { IDLE, CONNECTING, OPEN, RECONNECTING, CLOSED }
