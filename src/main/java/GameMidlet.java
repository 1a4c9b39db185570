/*
 * On the first startApp it builds the canvas, copies its size into ScreenConfig, shows it, opens
 * the purchase named by PurchaseIndex and starts the loop thread. Any later call returns early, so
 * nothing is created twice.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: it shows the game canvas, opens the purchase prompt that the descriptor names in
 * PurchaseIndex and starts the game loop.
 */
public class GameMidlet extends MIDlet {

    GameController game;

    protected void startApp() {
        if (game != null) {
            return;
        }
        // SmsPurchaseManager's static fields read the midlet, so it is set first
        GameController.midlet = this;
        game = new GameController();
        ScreenConfig.screenWidth = game.getWidth();
        ScreenConfig.screenHeight = game.getHeight();
        Display.getDisplay(this).setCurrent(game);
        // A missing or non-numeric PurchaseIndex makes parseInt throw before the loop thread
        // starts.
        SmsPurchaseManager.showPurchasePrompt(Integer.parseInt(getAppProperty("PurchaseIndex")));
        new Thread(game).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
