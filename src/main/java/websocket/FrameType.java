package websocket;

/**
 * Reordering these constants changes each one's ordinal.
 */
public enum FrameType {
    /**
     * Identify a continuous frame.
     */
    CONTINUOUS,

    TEXT,

    BINARY,

    PING,

    PONG,

    CLOSING


}
