/*
 * Boots GameMidlet once per JVM in MicroEmulator's headless mode and polls until startApp has
 * stored the canvas. It then waits for the start prompt (state 0), saves its rows, backs out with
 * the right soft key and waits for -1, so every test begins with no purchase open. The other
 * helpers take the canvas lock, the one tick and paint hold, before touching the
 * SmsPurchaseManager or MessageDialog statics, so they never see a half-finished update.
 */
import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/** Starts the project's MIDlet once per test run in the headless emulator, and drives it. */
final class Emulator {

    static GameController game;
    /** The rows of the prompt that the start opened. */
    static String[] startRows;

    static synchronized GameController start() throws Exception {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            Thread emulator = new Thread(() -> Headless.main(new String[] {
                "--appclassloader", "system", "GameMidlet", "--propertiesjad", "src/main/resources/game.jad"}));
            // A daemon thread, so the emulator does not keep the JVM alive once the tests end.
            emulator.setDaemon(true);
            emulator.start();
            long end = System.currentTimeMillis() + 30000;
            while (GameController.midlet == null || ((GameMidlet) GameController.midlet).game == null) {
                if (System.currentTimeMillis() > end) fail("the MIDlet did not start");
                Thread.sleep(20);
            }
            game = ((GameMidlet) GameController.midlet).game;
            await(0);
            synchronized (game) {
                startRows = MessageDialog.items;
            }
            press(-7);
            await(-1);
        }
        return game;
    }

    static void press(int keyCode) {
        // Runs on the test thread. The bit only takes effect at the next tick, so callers follow
        // it with await or nextTick.
        game.keyPressed(keyCode);
    }

    static void open(int index) {
        synchronized (game) {
            SmsPurchaseManager.showPurchasePrompt(index);
        }
    }

    static void await(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            synchronized (game) {
                if (SmsPurchaseManager.state == state) return;
            }
            if (System.currentTimeMillis() > end) fail("state " + state + " never came");
            Thread.sleep(5);
        }
    }

    /** Waits until the loop has updated once more. */
    static void nextTick() throws InterruptedException {
        int ticks;
        synchronized (game) {
            // A change in stateTicks means at least one updateState has run since this snapshot.
            // Unlike await, this wait has no timeout.
            ticks = SmsPurchaseManager.stateTicks;
        }
        while (true) {
            Thread.sleep(5);
            synchronized (game) {
                if (SmsPurchaseManager.stateTicks != ticks) return;
            }
        }
    }

    static String rows() {
        synchronized (game) {
            return String.join("", MessageDialog.items);
        }
    }
}
