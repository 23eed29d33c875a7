/*
 * Launches the MIDlet once in headless MicroEmulator at 240x320, then sends it back to the menu
 * before each test so that every test starts from a fresh menu canvas. Input goes through tap and
 * key, which call the canvas's pointerPressed or keyPressed on the event thread and then sync.
 * That way the work ApplicationMidlet queues with callSerially, such as stopping the old canvas or
 * setting currentLevel, has run before any assert. Private GameCanvas fields are read by
 * reflection. paint renders into an off-screen image so pixels can be sampled. Opened links are
 * caught from the emulator's messages. The rule tests build scenes directly and step them with no
 * canvas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import MovingBall.ApplicationMidlet;
import MovingBall.GameConfig;
import MovingBall.ImageScaler;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Plays the real MIDlet in MicroEmulator with no window, through the canvas's own key and pointer
 * methods on the emulator's event thread. Scenes are stepped by calling update() rather than by
 * waiting for the loop.
 */
public class GameTest {

    /**
     * The start values are captured right after launch, before any backToMenu runs, so
     * startShowsTheStartMenu checks what startApp itself left.
     */
    private static ApplicationMidlet midlet;
    private static Displayable startScreen;
    private static int startState, startLevel;
    /**
     * Each message text the emulator reports is queued here. assertLinkOpened takes the next one
     * and expects it to end with the link's URL.
     */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The screen is fixed at 240x320, and every tap coordinate below depends on that size. The
        // system class loader makes GameCanvas's static fields read here the same ones the MIDlet
        // writes.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "MovingBall.ApplicationMidlet"});
        midlet = (ApplicationMidlet) MIDletBridge.getCurrentMIDlet();
        // Waits for startApp's setCurrent to take effect before the current screen is read.
        sync();
        startScreen = Display.getDisplay(midlet).getCurrent();
        startState = GameCanvas.gameState;
        startLevel = GameCanvas.currentLevel;
        Message.addListener((level, title, text, error) -> requests.add(text));
    }

    @Before
    public void backToMenu() throws Exception {
        // Runs on the event thread like any menu return. The sync lets the queued stopGame of the
        // replaced canvas finish.
        onEventThread(() -> midlet.StartMenuScreen());
        sync();
        // Static state outlives a test. Clearing it keeps one test's bonus or link from satisfying
        // the next test's asserts.
        GameCanvas.bonusActive = false;
        requests.clear();
    }

    /* ===================== playing the game ===================== */

    @Test
    public void startShowsTheStartMenu() {
        assertTrue(startScreen instanceof GameCanvas);
        assertEquals(GameCanvas.STATE_OVERLAY, startState);
        assertEquals(0, startLevel);
    }

    @Test
    public void menuStartsTheLevelOfATappedRowOrANumberKey() throws Exception {
        GameCanvas menu = canvas();
        // With height 320, a tap maps to band y*8/320. y = 20 gives band 0 (the heading) and y =
        // 260 gives band 6; neither is 1 to 5, so startLevel ignores both.
        tap(120, 20);   // the heading
        tap(120, 260);  // below the rows
        assertSame(menu, canvas());
        assertEquals(GameCanvas.STATE_OVERLAY, GameCanvas.gameState);

        // 140*8/320 = 3, so level 3 loads on a new canvas. The sync inside tap lets the deferred
        // currentLevel write happen first.
        tap(120, 140);  // band 3
        assertEquals(3, GameCanvas.currentLevel);
        assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
        assertNotSame(menu, canvas());

        backToMenu();
        // KEY_NUM5 - KEY_NUM0 = 5 picks level 5 through handleKey.
        key(Canvas.KEY_NUM5);
        assertEquals(5, GameCanvas.currentLevel);
        assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
    }

    @Test
    public void tutorialShowsThreeImagesThenTheReadyImageThenPlay() throws Exception {
        playLevel(1);
        for (int i = 1; i <= 3; i++) {
            // The top-left pixel of each tutorial image serves as its marker, sampled at (120,
            // 100) on screen.
            assertEquals(colour("/res/item/tutorial" + i + ".png"), pixel(paint(), 120, 100));
            tap(120, 150);
        }
        assertEquals(colour("/res/item/ready.png"), pixel(paint(), 120, 100));
        // (230, 10) is the sound icon tapped in soundIconPausesAndResumesTheMusic. While the ready
        // image shows, that tap must leave notPaused true.
        tap(230, 10);  // taps are ignored while the ready image shows
        assertTrue(GameCanvas.notPaused);

        // The ready image lasts a count of paints: these 50 and the one in the next assert make
        // the 51 that passTutorial uses.
        for (int i = 0; i < 50; i++) {
            paint();
        }
        assertNotEquals(colour("/res/item/ready.png"), pixel(paint(), 120, 100));
        tap(230, 10);
        assertFalse(GameCanvas.notPaused);
    }

    @Test
    public void levelOneUnlocksItsSecondItemOnceTheFirstIsHit() throws Exception {
        playLevel(1);
        passTutorial();
        // Object 4's centre is column(18), row(18) = (180, 180). It is still locked here, so its
        // sprite stays visible.
        tap(180, 180);
        assertTrue("object 4 is locked", GameCanvas.itemSprite4.isVisible());
        // Object 0's centre is (60, 100); per LevelOneScene, the hit must land above it, hence y =
        // 90.
        hit(60, 90, GameCanvas.itemSprite6);
        // One update copies object 0's hidden sprite into object 4's lock. Without it, the next
        // tap would still find object 4 locked.
        step(1);
        hit(180, 180, GameCanvas.itemSprite4);
        assertTrue(GameCanvas.bonusActive);
        // The update now finds both targets hidden and raises the clear flag.
        step(1);
        assertTrue(GameCanvas.showLevelClearImageFlag);
    }

    @Test
    public void levelTwoBallWaitsWhileABonusIsPending() throws Exception {
        playLevel(2);
        passTutorial();
        LevelTwoScene scene = (LevelTwoScene) scene(canvas());
        // (50, 60) is the centre of kind 1. Its hit sets bonusPending, which holds the ball.
        hit(50, 60, GameCanvas.itemSprite12);
        assertTrue(scene.bonusPending);
        // 700 updates is more than the 641 after which level 3's ball fails in the rule test
        // below; here the ball must not have moved far enough.
        step(700);
        assertFalse("the ball waits", GameCanvas.showLevelFailImageFlag);
        hit(50, 120, GameCanvas.itemSprite15);
        // The kind 3 hit clears bonusPending and hides the last target.
        hit(150, 160, GameCanvas.itemSprite14);
        assertFalse(scene.bonusPending);
        assertTrue(GameCanvas.bonusActive);
        step(1);
        assertTrue(GameCanvas.showLevelClearImageFlag);
    }

    @Test
    public void levelThreeRevealsItsHiddenObjects() throws Exception {
        playLevel(3);
        passTutorial();
        GameObject[] objects = scene(canvas()).getObjects();
        // Kind 2 is drawn from (20, 40), so (40, 60) falls inside it. Hitting it is what reveals
        // index 1.
        assertFalse(objects[1].isRevealed());
        hit(40, 60, GameCanvas.itemSprite18);
        assertTrue(objects[1].isRevealed());
        assertFalse(objects[3].isRevealed());
        // The kind 0 hit is what reveals index 3.
        hit(65, 120, GameCanvas.itemSprite16);
        assertTrue(objects[3].isRevealed());
        hit(170, 170, GameCanvas.itemSprite17);
        step(1);
        assertTrue(GameCanvas.showLevelClearImageFlag);
    }

    @Test
    public void levelFourClearsOnceItsEightItemsAreHit() throws Exception {
        playLevel(4);
        passTutorial();
        // Top-left placement: kind 0 starts at (10, 160), so a tap at (50, 165) lands inside the
        // sprite.
        hit(50, 165, GameCanvas.itemSprite25);
        hit(30, 120, GameCanvas.itemSprite21);
        hit(30, 60, GameCanvas.itemSprite19);
        hit(80, 60, GameCanvas.itemSprite24);
        hit(130, 60, GameCanvas.itemSprite23);
        hit(160, 165, GameCanvas.itemSprite26);
        hit(180, 60, GameCanvas.itemSprite22);
        hit(130, 120, GameCanvas.itemSprite20);
        step(1);
        assertTrue(GameCanvas.showLevelClearImageFlag);
    }

    @Test
    public void levelFiveRevealsItsHiddenObjects() throws Exception {
        playLevel(5);
        passTutorial();
        GameObject[] objects = scene(canvas()).getObjects();
        // Kind 2 alone does not reveal index 1; the kind 4 hit after it does.
        hit(50, 50, GameCanvas.itemSprite28);
        assertFalse(objects[1].isRevealed());
        hit(20, 110, GameCanvas.itemSprite29);
        assertTrue(objects[1].isRevealed());
        assertFalse(objects[10].isRevealed());
        hit(130, 110, GameCanvas.itemSprite30);
        assertTrue(objects[10].isRevealed());
        hit(40, 170, GameCanvas.itemSprite27);
        step(1);
        assertTrue(GameCanvas.showLevelClearImageFlag);
    }

    @Test
    public void levelClearShowsTheExitDialogThatLeadsToTheMenuOrTheNextLevel() throws Exception {
        // 0 stands for a tap and the others are key codes. Each round clears level 1 afresh.
        int[] inputs = { 0, Canvas.KEY_NUM1, Canvas.KEY_NUM2 };
        for (int i = 0; i < inputs.length; i++) {
            clearLevelOne();
            assertEquals(colour("/res/item/levelclear.png"), pixel(paint(), 120, 100));
            step(40);
            assertTrue(GameCanvas.showExitDialog);
            // (49, 160) is sampled against the top-left pixel of b2.png to show that the dialog is
            // drawn.
            assertEquals(colour("/res/b2.png"), pixel(paint(), 49, 160));
            GameCanvas played = canvas();
            if (inputs[i] == 0) {
                // On level 1's dialog, the tap and both keys all lead to the menu.
                tap(120, 100);
            } else {
                key(inputs[i]);
            }
            assertEquals(GameCanvas.STATE_OVERLAY, GameCanvas.gameState);
            assertFalse(GameCanvas.showExitDialog);
            // A null scene means the stopGame queued by show has run on the old canvas.
            assertNull("the replaced canvas is stopped", scene(played));
        }

        int[] taps = { 100, 200 };  // on a later level the top half leads on and the bottom half to the menu
        for (int i = 0; i < taps.length; i++) {
            playLevel(2);
            passTutorial();
            hit(50, 60, GameCanvas.itemSprite12);
            hit(50, 120, GameCanvas.itemSprite15);
            hit(150, 160, GameCanvas.itemSprite14);
            // One update raises the clear flag and 40 more reach the dialog delay.
            step(41);
            GameCanvas played = canvas();
            tap(120, taps[i]);
            // A top-half tap (y = 100) loads level 3, the next one, while y = 200 returns to the
            // menu.
            assertEquals(i == 0 ? 3 : 0, GameCanvas.currentLevel);
            assertEquals(i == 0 ? GameCanvas.STATE_PLAYING : GameCanvas.STATE_OVERLAY, GameCanvas.gameState);
            assertNull("the replaced canvas is stopped", scene(played));
            backToMenu();
        }
    }

    @Test
    public void levelFailShowsTheFailDialogThatLeadsToTheMenuOrAReplay() throws Exception {
        // -1 and 1 are tap offsets: x = 120 + 60*input gives 60 or 180. The left tap and key 1
        // lead to the menu; the right tap and key 2 replay level 2.
        int[] inputs = { -1, Canvas.KEY_NUM1, 1, Canvas.KEY_NUM2 };
        for (int i = 0; i < inputs.length; i++) {
            playLevel(2);
            passTutorial();
            // Stops at the first update that raises the fail flag, capped at 700.
            for (int update = 0; update < 700 && !GameCanvas.showLevelFailImageFlag; update++) {
                step(1);
            }
            assertEquals(colour("/res/item/levelfail.png"), pixel(paint(), 120, 100));
            step(40);
            assertTrue(GameCanvas.showLevelFailDialog);
            GameCanvas played = canvas();
            if (inputs[i] == -1 || inputs[i] == 1) {
                tap(120 + 60 * inputs[i], 100);
            } else {
                key(inputs[i]);
            }
            boolean replay = i >= 2;
            assertEquals(replay ? 2 : 0, GameCanvas.currentLevel);
            assertEquals(replay ? GameCanvas.STATE_PLAYING : GameCanvas.STATE_OVERLAY, GameCanvas.gameState);
            assertFalse(GameCanvas.showLevelFailDialog);
            assertNotSame(played, canvas());
            assertNull("the replaced canvas is stopped", scene(played));
            backToMenu();
        }
    }

    @Test
    public void soundIconPausesAndResumesTheMusic() throws Exception {
        playLevel(1);
        passTutorial();
        // Each player state check follows a paint, after which the test expects the music to match
        // notPaused.
        Player music = (Player) field(canvas(), "bgMusicPlayer");
        paint();
        assertEquals(Player.STARTED, music.getState());

        tap(230, 10);
        assertFalse(GameCanvas.notPaused);
        // The icon's frame tracks the pause: 1 while paused, 0 while playing.
        assertEquals(1, GameCanvas.pauseButtonFrame);
        paint();
        assertEquals(Player.PREFETCHED, music.getState());

        tap(230, 10);
        assertTrue(GameCanvas.notPaused);
        assertEquals(0, GameCanvas.pauseButtonFrame);
        paint();
        assertEquals(Player.STARTED, music.getState());
    }

    @Test
    public void keysMoveTheSelectionOpenTheLinkAndLeave() throws Exception {
        playLevel(1);
        passTutorial();
        // On the bottom bar row, the pause hint's marker pixel must show at (120, 100).
        key(-2);  // down to the bottom bar: the pause hint shows
        assertEquals(colour("/res/item/pause.png"), pixel(paint(), 120, 100));
        // Key -5 on the bottom bar row opens the second link.
        key(-5);
        assertLinkOpened(GameConfig.secondLinkUrl);
        // While the pause hint shows, a tap on object 0 leaves its sprite visible.
        tap(60, 90);
        assertTrue("input waits behind the pause hint", GameCanvas.itemSprite6.isVisible());
        key(-2);
        key(-2);  // wraps back to the game row
        hit(60, 90, GameCanvas.itemSprite6);
        // Key -7 leaves the level for the menu.
        key(-7);
        assertEquals(GameCanvas.STATE_OVERLAY, GameCanvas.gameState);
    }

    @Test
    public void bottomBarTapOpensTheLinkAndCornerTapLeadsToTheMenu() throws Exception {
        playLevel(1);
        passTutorial();
        // y = 300 is on the bottom bar. The tap opens the second link and pauses, but the level
        // stays 1.
        tap(100, 300);
        assertLinkOpened(GameConfig.secondLinkUrl);
        assertFalse(GameCanvas.notPaused);
        assertEquals(1, GameCanvas.currentLevel);
        // (225, 305) is on the corner button, which returns to the menu and resets currentLevel to
        // 0.
        tap(225, 305);
        assertEquals(GameCanvas.STATE_OVERLAY, GameCanvas.gameState);
        assertEquals(0, GameCanvas.currentLevel);
    }

    @Test
    public void particlesFallWhileALevelRuns() throws Exception {
        playLevel(1);
        passTutorial();
        GameCanvas played = canvas();
        // A hide and show, like an interruption, must keep the same loop thread rather than start
        // a second one.
        Thread loop = (Thread) field(played, "loop");
        onEventThread(() -> {  // hidden and shown again, as by an incoming call
            played.hideNotify();
            played.showNotify();
        });
        assertSame("one loop runs the level", loop, field(played, "loop"));
        // The pool is static, so it is read with a null owner.
        Particle[] pool = (Particle[]) field(null, "particles");
        // Waits up to 100 * 20 ms = 2 s for slot 0 to become active.
        for (int wait = 0; wait < 100 && pool[0].state == -1; wait++) {
            Thread.sleep(20);  // the loop spawns every 5 updates of 50 ms
        }
        int[][] before = new int[pool.length][];
        for (int i = 0; i < pool.length; i++) {
            before[i] = new int[] { pool[i].state, pool[i].x, pool[i].y };
        }
        Thread.sleep(200);
        int fell = 0;
        for (int i = 0; i < pool.length; i++) {
            // A particle counts as fallen if it was active in both snapshots and moved both left
            // and down.
            if (before[i][0] != -1 && pool[i].state != -1 && pool[i].x < before[i][1] && pool[i].y > before[i][2]) {
                fell++;
            }
        }
        assertTrue(fell > 0);
    }

    @Test
    public void bonusHitMakesTheScoreGrowAndTheSceneShowsIt() throws Exception {
        playLevel(1);
        passTutorial();
        hit(60, 90, GameCanvas.itemSprite6);
        step(1);
        // Taken after object 4 is unlocked. The paint alone must not change the score.
        int before = LevelOneScene.bonusPoints;
        paint();
        assertEquals(before, LevelOneScene.bonusPoints);
        hit(180, 180, GameCanvas.itemSprite4);
        paint();
        paint();
        // Once the bonus hit is active, two paints must add at least 4 points.
        assertTrue(LevelOneScene.bonusPoints >= before + 4);

        LevelScene scene = scene(canvas());
        // Draws the same scene with 0 and 888 points and compares the top-left 40x16 pixels, where
        // points() is drawn at (4, 2).
        Image low = Image.createImage(240, 320), high = Image.createImage(240, 320);
        LevelOneScene.bonusPoints = 0;
        scene.draw(low.getGraphics());
        LevelOneScene.bonusPoints = 888;
        scene.draw(high.getGraphics());
        int[] lowText = new int[40 * 16], highText = new int[40 * 16];
        low.getRGB(lowText, 0, 40, 0, 0, 40, 16);
        high.getRGB(highText, 0, 40, 0, 0, 40, 16);
        assertFalse(java.util.Arrays.equals(lowText, highText));
    }

    /* ===================== the rules that play rests on ===================== */

    @Test
    public void scaleMapsEachPixelToItsNearestSourceAndKeepsTransparency() {
        int red = 0xFFFF0000, clear = 0x00000000;
        // Worked example: scaling a 2x1 source to 4x2 picks source column x*2/4 = 0, 0, 1, 1 and
        // source row y*1/2 = 0 for both rows.
        Image scaled = ImageScaler.scale(Image.createRGBImage(new int[] { red, clear }, 2, 1, true), 4, 2);
        int[] pixels = new int[8];
        scaled.getRGB(pixels, 0, 4, 0, 0, 4, 2);
        assertArrayEquals(new int[] { red, red, clear, clear, red, red, clear, clear }, pixels);
    }

    @Test
    public void eachLevelIsClearedOnlyOnceAllItsTargetsAreHidden() {
        // These lists mirror each scene's targets array. The sprites are static and shared, so
        // earlier tests may have left them hidden; the loop below makes them visible first.
        Sprite[][] targets = {
                { GameCanvas.itemSprite6, GameCanvas.itemSprite4 },
                { GameCanvas.itemSprite12, GameCanvas.itemSprite15, GameCanvas.itemSprite14 },
                { GameCanvas.itemSprite18, GameCanvas.itemSprite16, GameCanvas.itemSprite17 },
                { GameCanvas.itemSprite25, GameCanvas.itemSprite21, GameCanvas.itemSprite19, GameCanvas.itemSprite24,
                        GameCanvas.itemSprite23, GameCanvas.itemSprite26, GameCanvas.itemSprite22, GameCanvas.itemSprite20 },
                { GameCanvas.itemSprite28, GameCanvas.itemSprite29, GameCanvas.itemSprite30, GameCanvas.itemSprite27 },
        };
        for (int level = 0; level < targets.length; level++) {
            LevelScene scene = newScene(level + 1);
            for (int i = 0; i < targets[level].length; i++) {
                targets[level][i].setVisible(true);
            }
            for (int i = 0; i < targets[level].length; i++) {
                // update checks the targets before the hide that follows, so the flag can only
                // appear on the step after the last target is hidden.
                step(scene, 1);
                assertFalse("level " + (level + 1) + " target " + i, GameCanvas.showLevelClearImageFlag);
                targets[level][i].setVisible(false);
            }
            step(scene, 1);
            assertTrue("level " + (level + 1), GameCanvas.showLevelClearImageFlag);
            // The exit dialog appears on the 40th update after the clear, not the 39th.
            step(scene, 39);
            assertFalse(GameCanvas.showExitDialog);
            step(scene, 1);
            assertTrue(GameCanvas.showExitDialog);
            // The LevelScene constructor resets the clear and fail flags but not this one, so it
            // is reset here before the next level.
            GameCanvas.showExitDialog = false;
        }
    }

    @Test
    public void ballFailsTheLevelOnceItRollsOffTheRightEdgeAndThenNothingChanges() {
        LevelScene scene = newScene(3);
        step(scene, 640);  // 320 pixels, from just off the left edge to just off the right
        assertFalse(GameCanvas.showLevelFailImageFlag);
        step(scene, 1);
        assertTrue(GameCanvas.showLevelFailImageFlag);
        step(scene, 39);
        assertFalse(GameCanvas.showLevelFailDialog);
        step(scene, 1);
        assertTrue(GameCanvas.showLevelFailDialog);

        // Once the level has failed, result is no longer undecided and update returns early at the
        // dialog delay, so hiding every target cannot clear it.
        GameCanvas.itemSprite18.setVisible(false);
        GameCanvas.itemSprite16.setVisible(false);
        GameCanvas.itemSprite17.setVisible(false);
        step(scene, 50);
        assertFalse("a failed level is not cleared", GameCanvas.showLevelClearImageFlag);
    }

    /* ===================== helpers ===================== */

    private static GameCanvas canvas() {
        // The current screen must be a GameCanvas.
        return (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs action on the emulator's event thread and waits for it; what it throws is thrown here. */
    private static void onEventThread(final Action action) throws Exception {
        // The latch and the one-slot arrays carry completion and any throwable out of the event
        // thread. Assertion failures are Errors, hence the second array.
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] thrown = new Exception[1];
        final Error[] failed = new Error[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Exception e) {
                thrown[0] = e;
            } catch (Error e) {
                failed[0] = e;
            } finally {
                done.countDown();
            }
        });
        // The 10-second timeout fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (thrown[0] != null) {
            throw thrown[0];
        }
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    /** Waits until the events queued so far, and the ones they queue, have run. */
    private static void sync() throws Exception {
        // The first round drains the events ahead of it. Runnables those events queue with
        // callSerially land behind the first marker, so a second round waits for them too. That
        // covers one level of nesting.
        onEventThread(() -> { });
        onEventThread(() -> { });
    }

    private static void tap(final int x, final int y) throws Exception {
        // canvas() is read when the event runs, so the input reaches whatever canvas is current at
        // that moment.
        onEventThread(() -> canvas().pointerPressed(x, y));
        sync();
    }

    private static void key(final int keyCode) throws Exception {
        onEventThread(() -> canvas().keyPressed(keyCode));
        sync();
    }

    /** Taps at x, y and checks that it hides the sprite. */
    private static void hit(int x, int y, Sprite sprite) throws Exception {
        tap(x, y);
        assertFalse("hit at " + x + "," + y, sprite.isVisible());
    }

    private static Image paint() throws Exception {
        // A fresh screen-sized image each call. A paint also advances paint-driven state such as
        // the ready countdown and the music.
        final Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        onEventThread(() -> canvas().paint(screen.getGraphics()));
        return screen;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so the result matches what colour returns.
        return rgb[0] & 0xFFFFFF;
    }

    private static int colour(String resource) throws Exception {
        // A resource's top-left pixel is the marker compared against the screen.
        return pixel(Image.createImage(resource), 0, 0);
    }

    private static void playLevel(int level) throws Exception {
        // Goes through the menu's handleKey, so the menu must be current, as backToMenu ensures.
        key(Canvas.KEY_NUM0 + level);
        assertEquals(level, GameCanvas.currentLevel);
    }

    /** Taps through the three tutorial images and paints until the ready image is over. */
    private static void passTutorial() throws Exception {
        for (int i = 0; i < 3; i++) {
            tap(120, 150);
        }
        // 51 paints, the count after which the tutorial test no longer sees the ready image.
        for (int i = 0; i < 51; i++) {
            paint();
        }
    }

    private static void clearLevelOne() throws Exception {
        playLevel(1);
        passTutorial();
        hit(60, 90, GameCanvas.itemSprite6);
        // The first step unlocks object 4 and the second raises the clear flag.
        step(1);
        hit(180, 180, GameCanvas.itemSprite4);
        step(1);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only GameCanvas's own fields are looked up; a null owner reads a static field.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The GameCanvas fields that hold each level's scene, in level order.
     */
    private static final String[] SCENES = { "levelOne", "levelTwo", "levelThree", "levelFour", "levelFive" };

    /** The scene that canvas plays, or null once it is stopped. */
    private static LevelScene scene(GameCanvas canvas) throws Exception {
        // Returns the first non-null scene. A stopped canvas has all of them null.
        for (int i = 0; i < SCENES.length; i++) {
            LevelScene scene = (LevelScene) field(canvas, SCENES[i]);
            if (scene != null) {
                return scene;
            }
        }
        return null;
    }

    private static void step(int updates) throws Exception {
        // Needs a level to be playing; on the menu canvas scene() returns null.
        step(scene(canvas()), updates);
    }

    private static void step(LevelScene scene, int updates) {
        for (int i = 0; i < updates; i++) {
            scene.update();
        }
    }

    /**
     * Built directly, outside any canvas, so update runs only when step calls it.
     */
    private static LevelScene newScene(int level) {
        switch (level) {
            case 1: return new LevelOneScene();
            case 2: return new LevelTwoScene();
            case 3: return new LevelThreeScene();
            case 4: return new LevelFourScene();
            default: return new LevelFiveScene();
        }
    }

    private static void assertLinkOpened(String url) throws Exception {
        // Waits up to 10 s for the next emulator message.
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request, request.endsWith(url));
    }
}
