/*
 * Keeps the purchase text as rows in static state that SmsPurchaseManager and the tests share.
 * show splits and wraps the text and resets the scroll, and update moves topRow using the keys of
 * the current tick. The box draw records shownRows, which update then uses as its lower bound. The
 * second draw paints the soft key labels and scroll marks in a bottom strip whose top, labelsTop,
 * is also where GameController starts treating taps as soft keys.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text box of the purchase screen: its rows, their scroll and the key labels under it.
 */
public final class MessageDialog {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public static String[] items = new String[0];
    // First row shown, and how many rows the last draw had room for
    public static int topRow = 0;
    public static int shownRows = 1;

    // Key labels: 0 send, 1 back
    static final String[] labels = {"\u53d1\u9001", "\u8fd4\u56de"};

    // A new row at each '|'; each part is wrapped to width, between any two characters
    public static void show(String text, int width) {
        Vector rows = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|') {
                // The bar itself is skipped: for "AB|CD|" this adds "AB" and "CD", and 152 then
                // adds an empty last row for the text after the final bar.
                rows.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                rows.addElement(text.substring(start, i));
                // Unlike a bar, the overflowing character is kept and starts the next row.
                start = i;
            }
        }
        rows.addElement(text.substring(start));
        String[] newItems = new String[rows.size()];
        rows.copyInto(newItems);
        items = newItems;
        topRow = 0;
    }

    // Up and down move the first row shown, within the rows
    public static void update() {
        if (GameController.isKeyPressed(GameController.KEY_UP) && topRow > 0) {
            topRow--;
        } else if (GameController.isKeyPressed(GameController.KEY_DOWN) && topRow + shownRows < items.length) {
            topRow++;
        }
    }

    // The rows from the first shown, as many as fit in the box
    public static void draw(Graphics g, int x, int y, int w, int h) {
        int rowHeight = SmsHelper.lineHeight + SmsHelper.lineGap;
        // A box shorter than one row gives shownRows 0, and nothing is drawn.
        shownRows = h / rowHeight;
        g.setFont(font);
        g.setColor(0, 0, 0);
        for (int row = 0; row < shownRows && topRow + row < items.length; row++) {
            g.drawString(items[topRow + row], x, y + row * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Top of the strip of key labels, under the box that paintPrompt leaves room for
    static int labelsTop() {
        return ScreenConfig.screenHeight - SmsHelper.lineHeight - 6;
    }

    // The labels in the strip under the box (-1: none) and, with scrollMarks, marks for hidden rows
    public static void draw(Graphics g, int leftLabel, int rightLabel, boolean scrollMarks) {
        int y = labelsTop();
        g.setFont(font);
        g.setColor(0, 0, 0);
        if (leftLabel >= 0) {
            g.drawString(labels[leftLabel], 6, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rightLabel >= 0) {
            g.drawString(labels[rightLabel], ScreenConfig.screenWidth - 6, y, Graphics.TOP | Graphics.RIGHT);
        }
        int mid = ScreenConfig.screenWidth >> 1;
        if (scrollMarks && topRow > 0) {
            // The up mark shows when rows are hidden above, and the down mark when the rows below
            // overflow the box. Both sit at the horizontal middle of the strip.
            g.fillTriangle(mid - 5, y + 6, mid + 5, y + 6, mid, y + 1);
        }
        if (scrollMarks && topRow + shownRows < items.length) {
            g.fillTriangle(mid - 5, y + 8, mid + 5, y + 8, mid, y + 13);
        }
    }

    // The text for a completed purchase
    public static String describe(int index) {
        return SmsPurchaseManager.successMessages[index];
    }

    // The user declined purchase index: its dialog ends
    public static void complete(int index) {
        close();
        topRow = 0;
    }

    public static void close() {
        // An empty array rather than null, so update, both draws and the tests' join still work
        // while no dialog is open.
        items = new String[0];
    }
}
