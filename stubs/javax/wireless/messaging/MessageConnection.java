package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 messaging API, which no registry serves: only what SmsPayCanvas uses.
 * The connection that Connector.open returns for an "sms://" address. No SMS service exists here,
 * so Connector.open finds no such connection and every send fails.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
