/*
 * Sends one SMS through the Wireless Messaging API and turns every failure into false. It also
 * holds the row metrics that MessageDialog uses for its layout and for labelsTop. lineHeight is
 * read from the dialog's font when this class is first loaded.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the SMS and draws the parts of the purchase screen that the dialog shares.
 */
public final class SmsHelper {

    // Height of the dialog's font and the gap between its rows
    public static int lineHeight = MessageDialog.font.getHeight();
    public static int lineGap = 4;

    // Frame of the purchase screen, drawn over its background colour
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(96, 64, 24);
        // drawRect with w - 1 covers exactly w pixels, so the outer line stays within x..x+w-1.
        // The second line is inset by one pixel on each side.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(232, 208, 144);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    // Sends command as a text SMS to number: true once sent, false when anything fails
    public static boolean send(String command, String number) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(number).toString());
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(command);
            conn.send(msg);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on success and failure alike. An error while closing is swallowed, so it cannot
            // change the result already returned.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
