/*
 * Drives whole purchases through the emulator by pressing soft keys and waiting for
 * SmsPurchaseManager states, with SmsGateway and the sms Connection answering as each test sets
 * them. Connection.sent holds every SMS that went out as {address, text}, so tests check both the
 * count and the exact text. The states seen here are 0 prompt, 1 the screen with the blue sending
 * label, 2 after a free SMS, 3 success, 4 the retry question, 5 part of a two-SMS purchase sent,
 * and -1 closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.IntPredicate;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.qq.sms.SmsGateway;
import org.microemu.cldc.sms.Connection;

public class SmsPurchaseManagerTest {

    static final String RETRY = "\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001?";
    // The dialog's text, and the blue of the sending label, blended into the background or not
    static final IntPredicate DARK = rgb -> (rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF) < 100;
    static final IntPredicate BLUE = rgb -> (rgb & 0xFF) > (rgb >> 16 & 0xFF) + 50;

    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    @After
    public void putBack() throws Exception {
        // Waits for -1 first so that no purchase is still running when the statics are reset. They
        // live for the whole run, so a value left changed would leak into later tests.
        Emulator.await(-1);
        Connection.accepting = false;
        Connection.sent.removeAllElements();
        SmsGateway.mode = 0;
        SmsGateway.route = null;
        SmsPurchaseManager.pricePerSms = 2;
        // Cleared so a partial send from one test does not show up as progress in the next.
        SmsPurchaseManager.partialSentCount = 0;
        SmsPurchaseManager.freeSmsEnabled = false;
        SmsPurchaseManager.skipRetry = false;
    }

    static String[] lastSms() {
        return (String[]) Connection.sent.lastElement();
    }

    @Test
    public void startOpensTheDescriptorsPurchase() {
        // Reads the same descriptor property that startApp used to open its prompt.
        int index = Integer.parseInt(GameController.midlet.getAppProperty("PurchaseIndex"));
        String shown = String.join("", Emulator.startRows);
        assertEquals(SmsPurchaseManager.promptMessages[index], shown);
        assertTrue(shown.contains("\u4fe1\u606f\u8d392\u5143"));
    }

    @Test
    public void chargedPurchaseSendsTheRouteWithThePurchaseDetails() throws Exception {
        Connection.accepting = true;
        SmsGateway.route = new String[] {"PAY", "10661234"};
        // The expected text is the route command, then these fields, then a tail that differs per
        // purchase.
        String details = " 142 002 Z600 " + SmsGateway.imsi() + " " + SmsGateway.imei() + " "
                + SmsGateway.productId() + " " + SmsGateway.platform() + " " + SmsGateway.version();
        int[] purchases = {3, 12};
        String[] tails = {" 06 04 Z600", " 04 13 Z600"};
        // Purchase 3 is closed with send and purchase 12 with back, so both keys are shown to end
        // the success screen.
        int[] closeKeys = {-6, -7};
        for (int i = 0; i < purchases.length; i++) {
            Emulator.open(purchases[i]);
            Emulator.press(-6);
            Emulator.await(3);
            assertEquals("sms://10661234", lastSms()[0]);
            assertEquals("PAY" + details + tails[i], lastSms()[1]);
            assertEquals(SmsPurchaseManager.successMessages[purchases[i]], Emulator.rows());
            Emulator.press(closeKeys[i]);
            Emulator.await(-1);
        }
        assertEquals(2, Connection.sent.size());
    }

    @Test
    public void feeModeOneTakesTheRouteFromRequest() throws Exception {
        Connection.accepting = true;
        SmsGateway.mode = 1;
        SmsGateway.route = new String[] {"CMD", "10665678"};
        Emulator.open(0);
        Emulator.press(-6);
        Emulator.await(3);
        assertEquals(SmsPurchaseManager.stageTypes[0], SmsGateway.requestedType);
        assertEquals("sms://10665678", lastSms()[0]);
        assertEquals("CMD", lastSms()[1]);
        Emulator.press(-7);
        Emulator.await(-1);

        SmsGateway.route = null;
        Emulator.open(8);
        Emulator.press(-6);
        // With no route in fee mode 1, nothing goes out (the count stays at 1 from the first
        // purchase) and the retry question appears.
        Emulator.await(4);
        assertEquals(SmsPurchaseManager.stageTypes[8], SmsGateway.requestedType);
        assertEquals(1, Connection.sent.size());
        assertEquals(RETRY, Emulator.rows());
        Emulator.press(-7);
    }

    @Test
    public void refusedSendAsksToRetry() throws Exception {
        Emulator.open(0);
        Emulator.press(-6);
        // Connection refuses by default, so the send fails and the purchase reaches state 4.
        Emulator.await(4);
        assertEquals(RETRY, Emulator.rows());
        Emulator.press(-7);
        Emulator.await(-1);
        assertEquals(0, MessageDialog.items.length);

        Emulator.open(0);
        Emulator.press(-6);
        Emulator.await(4);
        // Accepting before the second send makes the retry go through. Refused sends are not
        // recorded, so exactly one SMS is counted.
        Connection.accepting = true;
        Emulator.press(-6);
        Emulator.await(3);
        assertEquals(1, Connection.sent.size());
        Emulator.press(-7);
    }

    @Test
    public void decliningSendsNothing() throws Exception {
        Connection.accepting = true;
        Emulator.open(5);
        Emulator.press(-7);
        Emulator.await(-1);
        Emulator.nextTick();
        assertEquals(0, Connection.sent.size());
        assertEquals(0, MessageDialog.items.length);
    }

    @Test
    public void purchaseOfTwoSmsKeepsItsProgress() throws Exception {
        Connection.accepting = true;
        // At 1 per SMS, purchase 0, priced at 2 in its prompt, needs two sends, and state 5 marks
        // the first one done.
        SmsPurchaseManager.pricePerSms = 1;
        Emulator.open(0);
        Emulator.press(-6);
        Emulator.await(5);
        assertEquals(1, Connection.sent.size());
        assertTrue(Emulator.rows().startsWith("\u60a8\u5df2\u53d1\u9001\u4e861\u6761"));
        Emulator.press(-6);
        Emulator.await(3);
        assertEquals(2, Connection.sent.size());
        assertEquals(SmsPurchaseManager.successMessages[0], Emulator.rows());
        Emulator.press(-7);
        Emulator.await(-1);

        Emulator.open(0);
        Emulator.press(-6);
        Emulator.await(5);
        // Backing out after one of two sends and reopening shows the earlier send in the prompt,
        // so progress survives closing the dialog.
        Emulator.press(-7);
        Emulator.await(-1);
        Emulator.open(0);
        assertTrue(Emulator.rows().contains("(\u60a8\u5df2\u53d1\u9001\u8fc7\u4e861\u6761"));
        Emulator.press(-7);
    }

    @Test
    public void freeRouteFallsBackToTheChargedPrompt() throws Exception {
        Connection.accepting = true;
        SmsPurchaseManager.freeSmsEnabled = true;
        Emulator.open(2);
        assertTrue(Emulator.rows().startsWith("\u4e3a\u4e86\u60a8\u80fd"));
        Emulator.press(-6);
        // The free SMS goes to its own fixed number. The purchase then returns to the charged
        // prompt (state 0) with only that one SMS sent.
        Emulator.await(2);
        assertEquals("sms://1060000000", lastSms()[0]);
        assertEquals("YOUR_FREE_SMS_COMMAND", lastSms()[1]);
        Emulator.await(0);
        assertEquals(SmsPurchaseManager.promptMessages[2], Emulator.rows());
        assertEquals(1, Connection.sent.size());
        Emulator.press(-7);
    }

    @Test
    public void purchaseScreenIsPainted() throws Exception {
        Image image = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Emulator.open(0);
        synchronized (Emulator.game) {
            SmsPurchaseManager.paintPrompt(image.getGraphics());
        }
        int background = pixel(image, 2, 2);
        assertEquals(0xA88840, background);
        // A pixel at x 4 half-way down must differ from the background, and more than 50 dark
        // pixels stand for the prompt's text.
        assertTrue(pixel(image, 4, ScreenConfig.screenHeight / 2) != background);
        assertTrue(count(image, DARK) > 50);

        Emulator.press(-6);
        // Polls under the lock instead of using await, because state 1 may last only a few ticks
        // and the screen has to be painted while it holds.
        while (true) {
            synchronized (Emulator.game) {
                if (SmsPurchaseManager.state == 1) {
                    SmsPurchaseManager.paintPrompt(image.getGraphics());
                    break;
                }
            }
            Thread.sleep(1);
        }
        assertEquals(0, count(image, DARK));
        assertTrue(count(image, BLUE) > 20);
        Emulator.await(4);
        Emulator.press(-7);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha so pixels compare as plain 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static int count(Image image, IntPredicate match) {
        int w = image.getWidth();
        int h = image.getHeight();
        // One int per pixel with a row stride of w, so the whole image is read in one call.
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int n = 0;
        for (int p : rgb) {
            if (match.test(p)) n++;
        }
        return n;
    }
}
