package javax.wireless.messaging;

/** Stand-in for the Wireless Messaging API (JSR 120) that the phone provides: a message. */
public interface Message {
}
