/*
 * Stores the address on open, ignores newMessage's type, checks only accepting when sending, and
 * close does nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS service, where the emulator's Connector looks for "sms://". The
 * charged SMS is the payment, so it answers unpaid: every send is refused with an IOException
 * unless a test's own call has set accepting. While accepting it keeps each message sent as
 * {address, text} in sent.
 */
public class Connection implements ClosedConnection, MessageConnection {

    public static boolean accepting = false;
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        // The emulator's Connector makes a new instance for each open
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (!accepting) {
            throw new IOException("SMS refused: not paid");
        }
        sent.addElement(new String[] {address, ((Text) msg).text});
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
