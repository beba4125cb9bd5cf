package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 messaging API, which no registry serves: only what SmsPayCanvas uses.
 * A message to send over a MessageConnection.
 */
public interface Message {
}
