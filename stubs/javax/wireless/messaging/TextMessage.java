package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 messaging API, which no registry serves: only what SmsPayCanvas uses.
 * A message whose payload is text.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
