/*
 * Checks MessageDialog inside the running emulator. It covers wrapping at bars and at a pixel
 * width, with the rows joining back into the original text, and scrolling with the arrow keys
 * between row 0 and the last top row that still fills the box.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MessageDialogTest {

    @Test
    public void rowsBreakAtBarsAndFitTheWidth() throws Exception {
        Emulator.start();
        MessageDialog.show("AB|CD|", 100);
        assertArrayEquals(new String[] {"AB", "CD", ""}, MessageDialog.items);

        String text = SmsPurchaseManager.promptMessages[1];
        MessageDialog.show(text, 60);
        assertTrue(MessageDialog.items.length > 5);
        assertEquals(text, String.join("", MessageDialog.items));
        // Every row must fit the width, which shows the cut is made before the overflowing
        // character.
        for (String row : MessageDialog.items) {
            assertTrue(MessageDialog.font.stringWidth(row) <= 60);
        }
    }

    @Test
    public void upAndDownScrollWithinTheRows() throws Exception {
        GameController game = Emulator.start();
        // The extra bar-separated rows make the prompt taller than the box so it can scroll. The
        // finally block puts the suffix back so other tests see the plain prompt.
        SmsPurchaseManager.messageSuffix = "1|2|3|4|5|6|7|8|9|10|11|12";
        try {
            Emulator.open(1);
            synchronized (game) {
                // One paint sets shownRows, which update needs to know where scrolling down stops.
                SmsPurchaseManager.paintPrompt(Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight).getGraphics());
            }
            int last = MessageDialog.items.length - MessageDialog.shownRows;
            assertTrue(last > 0);
            // Presses down one time more than needed, to show topRow stops at last instead of
            // running past it.
            for (int i = 0; i <= last; i++) {
                Emulator.press(game.getKeyCode(Canvas.DOWN));
                Emulator.nextTick();
            }
            assertEquals(last, MessageDialog.topRow);
            Emulator.press(game.getKeyCode(Canvas.UP));
            Emulator.nextTick();
            assertEquals(last - 1, MessageDialog.topRow);
            for (int i = 0; i < last; i++) {
                Emulator.press(game.getKeyCode(Canvas.UP));
                Emulator.nextTick();
            }
            assertEquals(0, MessageDialog.topRow);
            // Closes the prompt and waits for -1, so the next test starts with nothing open.
            Emulator.press(-7);
            Emulator.await(-1);
        } finally {
            SmsPurchaseManager.messageSuffix = "";
        }
    }
}
