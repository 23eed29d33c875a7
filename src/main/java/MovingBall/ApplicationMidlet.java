package MovingBall;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.LevelFiveScene;
import unnamed.LevelFourScene;
import unnamed.LevelOneScene;
import unnamed.LevelThreeScene;
import unnamed.LevelTwoScene;

/**
 * The MIDlet: shows the start menu, and a new game canvas for each level it loads.
 */
public class ApplicationMidlet extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // A resume keeps the canvas that is showing.
        if (canvas == null) {
            StartMenuScreen();
        }
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) { }

    /**
     * The start menu is the canvas's overlay, drawn over the empty game.
     */
    public void StartMenuScreen() {
        GameCanvas.currentLevel = 0;
        GameCanvas.gameState = GameCanvas.STATE_OVERLAY;
        show(new GameCanvas(this));
    }

    public void loadLevel1() {
        GameCanvas next = new GameCanvas(this);
        next.setLevelOne(new LevelOneScene());
        play(next, 1);
    }

    public void loadLevel2() {
        GameCanvas next = new GameCanvas(this);
        next.setLevelTwo(new LevelTwoScene());
        play(next, 2);
    }

    public void loadLevel3() {
        GameCanvas next = new GameCanvas(this);
        next.setLevelThree(new LevelThreeScene());
        play(next, 3);
    }

    public void loadLevel4() {
        GameCanvas next = new GameCanvas(this);
        next.setLevelFour(new LevelFourScene());
        play(next, 4);
    }

    public void loadLevel5() {
        GameCanvas next = new GameCanvas(this);
        next.setLevelFive(new LevelFiveScene());
        play(next, 5);
    }

    private void play(GameCanvas next, final int level) {
        GameCanvas.gameState = GameCanvas.STATE_PLAYING;
        GameCanvas.notPaused = true;
        show(next);
        // Set once the current event is over: the canvas being left may still be in its input
        // code, which goes on to the block of the level that currentLevel names.
        Display.getDisplay(this).callSerially(new Runnable() {
            public void run() {
                GameCanvas.currentLevel = level;
            }
        });
    }

    /**
     * Makes next current; its showNotify starts the loop. The canvas it replaces is stopped once the
     * current event is over, since the caller is mostly still inside that canvas's pointerPressed.
     */
    private void show(GameCanvas next) {
        final GameCanvas previous = canvas;
        canvas = next;
        Display display = Display.getDisplay(this);
        display.setCurrent(next);
        if (previous != null) {
            display.callSerially(new Runnable() {
                public void run() {
                    previous.stopGame();
                }
            });
        }
    }
}
