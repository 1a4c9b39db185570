/*
 * Runs a 50 ms loop on its own thread: each tick moves the key bits that keyPressed and
 * pointerPressed gathered into keys, lets SmsPurchaseManager.updateState read them through
 * isKeyPressed, then clears them and repaints. keyPressed, tick and paint are synchronized on the
 * canvas, so input, update and drawing never interleave, and the tests lock the same object to
 * read state. Presses between two ticks are ORed together, each counts for exactly one update, and
 * isKeyPressed only sees them while updateState runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas and loop: it turns key presses and taps into key bits, updates the purchase
 * manager each tick and paints it.
 */
public class GameController extends Canvas implements Runnable {

    // Key bits: send on a touch screen and on a keypad, back, and scrolling
    public static final int KEY_SEND_TOUCH = 65536;
    public static final int KEY_SEND = 131072;
    public static final int KEY_BACK = 262144;
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;

    public static MIDlet midlet;
    public static boolean isTouch;

    // Keys pressed since the last update, and those that the current update reads
    static int pressedKeys = 0;
    static int keys = 0;

    public GameController() {
        setFullScreenMode(true);
        // Decides which send bit the left soft key sets; isSendPressed accepts either one.
        isTouch = hasPointerEvents();
    }

    public static boolean isKeyPressed(int bits) {
        return (keys & bits) != 0;
    }

    public static boolean isBackPressed() {
        return isKeyPressed(KEY_BACK);
    }

    public static boolean isSendPressed() {
        return isKeyPressed(KEY_SEND_TOUCH | KEY_SEND);
    }

    public void run() {
        while (true) {
            tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good, since nothing here starts it again.
                return;
            }
        }
    }

    synchronized void tick() {
        // A keyPressed that arrives during the update waits for the lock, so its bit lands in the
        // next tick and is not lost to the reset.
        keys = pressedKeys;
        pressedKeys = 0;
        SmsPurchaseManager.updateState();
        keys = 0;
    }

    protected synchronized void paint(Graphics g) {
        SmsPurchaseManager.paintPrompt(g);
    }

    // The left soft key sends and the right one backs out
    protected synchronized void keyPressed(int keyCode) {
        // -6 and -7 are the only raw codes this canvas treats as soft keys; pointerPressed sends
        // taps through the same codes.
        if (keyCode == -6) {
            pressedKeys |= isTouch ? KEY_SEND_TOUCH : KEY_SEND;
        } else if (keyCode == -7) {
            pressedKeys |= KEY_BACK;
        } else if (getGameAction(keyCode) == UP) {
            pressedKeys |= KEY_UP;
        } else if (getGameAction(keyCode) == DOWN) {
            pressedKeys |= KEY_DOWN;
        }
    }

    // A tap on the label strip at the bottom works as the soft key under that side
    protected void pointerPressed(int x, int y) {
        // Taps above the label strip are ignored. Taps on the left half act as -6 and taps on the
        // right half as -7, so x 120 on a 240 wide screen counts as back.
        if (y >= MessageDialog.labelsTop()) {
            keyPressed(x < ScreenConfig.screenWidth / 2 ? -6 : -7);
        }
    }
}
