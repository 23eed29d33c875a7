/*
 * Runs the full-screen play view of a five-level touch-and-key game on MIDP. The constructor
 * scales every image to the screen and prepares looping MIDI music. showNotify starts a thread
 * whose run() updates the level scene that a setter installed, about every 50 ms, and paint draws
 * the tutorial screens, the scene, dialogs, a pause icon and drifting particles. keyPressed and
 * pointerPressed act on the current scene's objects, move a two-row highlight and answer the exit
 * and fail dialogs by calling the midlet to load levels or the menu. A scene setter must run
 * before showNotify for the loop to do any work, and stopGame ends the loop and closes the player.
 */
package unnamed;

import MovingBall.ApplicationMidlet;
import MovingBall.GameConfig;
import MovingBall.ImageScaler;
import MovingBall.ScreenMetrics;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Runnable so that the same object is both the canvas and the body of the loop thread created in
 * showNotify; state such as gameState, currentLevel, the dialog flags and the sprites is public
 * static and shared with other classes.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /* ===================== overlay ===================== */

    private OverlayRenderer overlayRenderer;

    /**
     * One reference per level. run() drives whichever of these is non-null, drawGame and
     * pointerPressed pick one by currentLevel, and stopGame sets all five back to null.
     */
    private LevelOneScene levelOne;
    private LevelTwoScene levelTwo;
    private LevelThreeScene levelThree;
    private LevelFourScene levelFour;
    private LevelFiveScene levelFive;

    /* ===================== screen layout ===================== */

    public static int screenHeight = ScreenMetrics.screenHeight;
    /**
     * The sizes are copied from ScreenMetrics once, when the class loads, so every layout value in
     * this class is fixed from then on.
     */
    public static int screenWidth  = ScreenMetrics.screenWidth;

    /**
     * Filled by the constructor with the smaller and larger screen side, so the overlay renderer
     * gets the same pair whether the screen is portrait or landscape.
     */
    private int shortSide = 0;
    private int longSide  = 0;

    // Top offset for small screens, set here so that tutorialSize below already uses it
    private static int topOffset = (screenHeight <= 320) ? 15 : 0;

    // Height of the tutorial images
    private int tutorialSize = screenHeight - 50 - topOffset;

    /* ===================== menu state ===================== */

    private boolean[] menuRows = { false, true };
    /**
     * Row startRow is the play row with no bar highlighted, and row startRow + 1 is the bottom
     * bar. With menuRows {false, true} the constructor sets minRow 1 and maxRow 2, so the up and
     * down keys only move between these two rows.
     */
    private int startRow = 1;
    /**
     * Starts on the play row. paint fills a highlight behind the bottom bar when this equals
     * startRow + 1 and behind the top bar when it is 0, and the -5 key opens the link that belongs
     * to the highlighted row.
     */
    private int selectedRow = 1;

    /* ===================== game state ===================== */

    public static int STATE_PLAYING = 1;
    /**
     * Plain static ints compared against gameState. keyPressed sends keys in every state other
     * than playing, including loading, to the overlay renderer, while pointerPressed forwards taps
     * only in the overlay state.
     */
    private static int STATE_LOADING = 2;
    public static int STATE_OVERLAY  = 3;
    public static int gameState = STATE_PLAYING;

    /**
     * Chooses which scene drawGame paints and which level block of pointerPressed runs. The start
     * value 0 matches no level, so nothing level-specific happens until another class sets it.
     */
    public static int currentLevel = 0;

    /* ===================== overlay states ===================== */

    public static boolean showExitDialog      = false;
    /**
     * Public static flags set outside this class. While either one is true, drawGame draws a pair
     * of ball images over the scene and sets notPaused to false on every frame, which also stops
     * the music.
     */
    public static boolean showLevelFailDialog = false;

    /* ===================== loop ===================== */

    private Thread loop;
    /**
     * Cleared by each level setter and set by stopGame. run() tests it before every frame and
     * again inside the lock just before each scene update.
     */
    private boolean loopStop = false;
    /**
     * Target frame length in milliseconds; run() sleeps for whatever part of it the frame did not
     * use.
     */
    private int frameDelay = 50;

    /* ===================== backgrounds ===================== */

    public static Image bg1, bg2, bg3, bg4, bg5;

    /* ===================== item images ===================== */

    private static Image itemImage1, itemImage2, itemImage3, itemImage4,
            itemImage5, itemImage6, itemImage7, itemImage8, itemImage9,
            itemImage10, itemImage11, itemImage12, itemImage13, itemImage14,
            itemImage15, itemImage16, itemImage17, itemImage18, itemImage19,
            itemImage20, itemImage21, itemImage22, itemImage23, itemImage24,
            itemImage25, itemImage26, itemImage27, itemImage28, itemImage29,
            itemImage30, itemImage31, itemImage32, itemImage33, itemImage34;

    /* ===================== sprites ===================== */

    public static Sprite itemSprite1, itemSprite3, itemSprite4, itemSprite5,
            itemSprite6, itemSprite7, itemSprite9, itemSprite10, itemSprite11,
            itemSprite12, itemSprite13, itemSprite14, itemSprite15, itemSprite16,
            itemSprite17, itemSprite18, itemSprite19, itemSprite20, itemSprite21,
            itemSprite22, itemSprite23, itemSprite24, itemSprite25, itemSprite26,
            itemSprite27, itemSprite28, itemSprite29, itemSprite30, itemSprite31,
            itemSprite34;

    /* ===================== sound sprites ===================== */

    private static Image soundIconImage;
    /**
     * A two-frame sprite cut from soundIconImage. drawGame shows frame pauseButtonFrame at the top
     * right, and the pointer handler switches between frame 0 while playing and frame 1 while
     * paused.
     */
    private Sprite pauseButtonSprite;
    public static int pauseButtonFrame = 0;

    /* ===================== hints & dialogs ===================== */

    private static Image readyImage,
            gameOverImage,
            pauseImage,
            levelClearImage,
            levelFailImage,
            ballImage3,
            ballImage2,
            ballImage1,
            tutorialImage1,
            tutorialImage2,
            tutorialImage3;

    /**
     * drawGame resets each of these to false on every frame in which the matching dialog flag is
     * set, before it tests the flag, so neither result image is drawn together with its dialog.
     */
    public static boolean showLevelClearImageFlag = false;
    public static boolean showLevelFailImageFlag  = false;
    /**
     * Turned on by the up and down keys whenever the highlight leaves startRow, and turned off
     * when it comes back. While true, drawGame shows the pause image and pointerPressed ignores
     * every scene tap and the sound icon.
     */
    private boolean showPauseHint = false;
    /**
     * Steps 1 to 3 show the three tutorial images and each tap moves on one step. Step 4 shows the
     * ready image over the game for 50 paints and then paint sets 5; from 5 on play is normal.
     */
    private int tutorialStep = 1;

    /* ===================== input control ===================== */

    public static boolean bonusActive = false;
    /**
     * While false, drawGame stops the music on every frame. The sound icon toggles it, and the
     * dialogs, exitToMenu and bottom-bar taps set it to false.
     */
    public static boolean notPaused   = true;
    /**
     * Pixels at the bottom of the screen left out of the tap regions of the level-one exit dialog
     * and of the fail dialog.
     */
    private int menuBottomMargin = 50;

    /* ===================== audio ===================== */

    private Player bgMusicPlayer;

    /* ===================== misc ===================== */

    private ApplicationMidlet midlet;

    /* ===================== particles ===================== */

    private static Random random = new Random();
    /**
     * A static pool of 30 particles shared by every GameCanvas instance. State -1 marks a free
     * slot, and the constructor reuses existing Particle objects instead of replacing them.
     */
    private static Particle[] particles = new Particle[30];
    /**
     * Counts the paints that show the ready image in tutorial step 4. Nothing in this class resets
     * it, so each instance shows the ready screen only once.
     */
    private int readyFrames = 0;

    /* ===================== lifecycle ===================== */

    public GameCanvas(ApplicationMidlet midletRef) {

        // Full-screen mode is requested first, but all the sizes used below come from the static
        // ScreenMetrics copies and not from getWidth or getHeight.
        setFullScreenMode(true);

        // Top offset for small screens
        topOffset = (screenHeight <= 320) ? 15 : 0;

        // Orders the two sides: a 320x240 landscape screen gives shortSide 240 and longSide 320,
        // the same pair that a 240x320 portrait screen gives.
        if (screenWidth < screenHeight) {
            shortSide = screenWidth;
            longSide  = screenHeight;
        } else {
            shortSide = screenHeight;
            longSide  = screenWidth;
        }

        tutorialStep = 1;
        midlet = midletRef;
        // The renderer is built with the midlet, and its size is set further down once minRow and
        // maxRow are known. Nothing else in this class uses shortSide or longSide.
        overlayRenderer = new OverlayRenderer(midlet);

        // Menu control
        minRow = menuRows[0] ? 0 : 1;
        // With menuRows {false, true} and startRow 1, this gives minRow 1 and maxRow 2. A true
        // first entry would let the highlight reach row 0 (the top bar), and a false second entry
        // would leave only the play row.
        maxRow = menuRows[1] ? startRow + 1 : startRow;

        overlayRenderer.setSize(shortSide, longSide);


        // Load and scale tutorial images
        try { tutorialImage1 = ImageScaler.scale(Image.createImage("/res/item/tutorial1.png"), screenWidth, tutorialSize); } catch (Exception e) { }
        // Each load sits in its own try block, so a missing or unreadable file leaves only that
        // field null and loading goes on. The tutorial images are screenWidth by tutorialSize, for
        // example 240x255 on a 240x320 screen, where topOffset is 15.
        try { tutorialImage2 = ImageScaler.scale(Image.createImage("/res/item/tutorial2.png"), screenWidth, tutorialSize); } catch (Exception e) { }
        try { tutorialImage3 = ImageScaler.scale(Image.createImage("/res/item/tutorial3.png"), screenWidth, tutorialSize); } catch (Exception e) { }

        // Load and scale backgrounds
        try { bg1 = ImageScaler.scale(Image.createImage("/res/item/background1.png"), screenWidth, screenHeight); } catch (Exception e) { }
        // Backgrounds are stretched to exactly the screen size, 240x320 on a 240x320 screen. A
        // failed load leaves the field null.
        try { bg2 = ImageScaler.scale(Image.createImage("/res/item/background2.png"), screenWidth, screenHeight); } catch (Exception e) { }
        try { bg3 = ImageScaler.scale(Image.createImage("/res/item/background3.png"), screenWidth, screenHeight); } catch (Exception e) { }
        try { bg4 = ImageScaler.scale(Image.createImage("/res/item/background4.png"), screenWidth, screenHeight); } catch (Exception e) { }
        try { bg5 = ImageScaler.scale(Image.createImage("/res/item/background5.png"), screenWidth, screenHeight); } catch (Exception e) { }

        // Load and scale item images
        try { itemImage1 = ImageScaler.scale(Image.createImage("/res/item/1.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        // Just under 1/12 of the width by 1/16 of the height, which is 19x20 on 240x320, as the
        // width rounds down. The entries just under 1/6 by 1/8 give 39x40.
        try { itemImage2 = ImageScaler.scale(Image.createImage("/res/item/2.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage3 = ImageScaler.scale(Image.createImage("/res/item/3.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage4 = ImageScaler.scale(Image.createImage("/res/item/4.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        // itemImage5 is twice the screen width and a quarter of its height, 480x80 on 240x320,
        // because its sprite below cuts it into six frames of width / 6, which is 80x80 each.
        try { itemImage5 = ImageScaler.scale(Image.createImage("/res/item/5.png"), screenWidth * 2, (int)(screenHeight * 0.25)); } catch (Exception e) { }
        try { itemImage6 = ImageScaler.scale(Image.createImage("/res/item/6.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        // The 0.21875 factor is 7/32 of the height, 70 pixels on a 320-high screen. It is also
        // used for itemImage8.
        try { itemImage7 = ImageScaler.scale(Image.createImage("/res/item/7.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.21875)); } catch (Exception e) { }
        try { itemImage8 = ImageScaler.scale(Image.createImage("/res/item/8.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.21875)); } catch (Exception e) { }
        // About 7/24 of the width by 7/16 of the height, which gives 70x140 on 240x320.
        try { itemImage9 = ImageScaler.scale(Image.createImage("/res/item/9.png"), (int)(screenWidth * 0.2916666666666667), (int)(screenHeight * 0.4375)); } catch (Exception e) { }
        try { itemImage10 = ImageScaler.scale(Image.createImage("/res/item/10.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage11 = ImageScaler.scale(Image.createImage("/res/item/11.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage12 = ImageScaler.scale(Image.createImage("/res/item/12.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.03125)); } catch (Exception e) { }
        // 0.375 of the width by 1/32 of the height gives a 90x10 strip on 240x320. itemImage16
        // uses the same width and 20 pixels of height.
        try { itemImage13 = ImageScaler.scale(Image.createImage("/res/item/13.png"), (int)(screenWidth * 0.375), (int)(screenHeight * 0.03125)); } catch (Exception e) { }
        try { itemImage14 = ImageScaler.scale(Image.createImage("/res/item/14.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage15 = ImageScaler.scale(Image.createImage("/res/item/15.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.03125)); } catch (Exception e) { }
        try { itemImage16 = ImageScaler.scale(Image.createImage("/res/item/16.png"), (int)(screenWidth * 0.375), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        // Just above 5/12 of the width, which is 100x20 on 240x320.
        try { itemImage17 = ImageScaler.scale(Image.createImage("/res/item/17.png"), (int)(screenWidth * 0.4166666666666667), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage18 = ImageScaler.scale(Image.createImage("/res/item/18.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); itemImage18 = Image.createImage("/res/item/18.png");} catch (Exception e) { }
        try { itemImage19 = ImageScaler.scale(Image.createImage("/res/item/19.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage20 = ImageScaler.scale(Image.createImage("/res/item/20.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage21 = ImageScaler.scale(Image.createImage("/res/item/21.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage22 = ImageScaler.scale(Image.createImage("/res/item/22.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage23 = ImageScaler.scale(Image.createImage("/res/item/23.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        try { itemImage24 = ImageScaler.scale(Image.createImage("/res/item/24.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.125)); } catch (Exception e) { }
        // A third of the width by 1/32 of the height. The level-four hit test measures its touch
        // box with this image's size.
        try { itemImage25 = ImageScaler.scale(Image.createImage("/res/item/25.png"), (int)(screenWidth * 0.3333333333333333), (int)(screenHeight * 0.03125)); } catch (Exception e) { }
        try { itemImage26 = ImageScaler.scale(Image.createImage("/res/item/26.png"), (int)(screenWidth * 0.3333333333333333), (int)(screenHeight * 0.03125)); } catch (Exception e) { }
        try { itemImage27 = ImageScaler.scale(Image.createImage("/res/item/27.png"), (int)(screenWidth * 0.16666666666666663), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage28 = ImageScaler.scale(Image.createImage("/res/item/28.png"), (int)(screenWidth * 0.3333333333333333), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage29 = ImageScaler.scale(Image.createImage("/res/item/29.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage30 = ImageScaler.scale(Image.createImage("/res/item/30.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage31 = ImageScaler.scale(Image.createImage("/res/item/31.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage32 = ImageScaler.scale(Image.createImage("/res/item/32.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }
        try { itemImage33 = ImageScaler.scale(Image.createImage("/res/item/33.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); itemImage33 = Image.createImage("/res/item/33.png");} catch (Exception e) { }
        try { itemImage34 = ImageScaler.scale(Image.createImage("/res/item/34.png"), (int)(screenWidth * 0.08333333333333331), (int)(screenHeight * 0.0625)); } catch (Exception e) { }

        // Load and scale overlay images
        try { readyImage      = ImageScaler.scale(Image.createImage("/res/item/ready.png"),       (int)(screenWidth*0.8333333333333334), (int)(screenHeight*0.25)); } catch (Exception e) { }
        try { gameOverImage   = ImageScaler.scale(Image.createImage("/res/item/gameover.png"),     (int)(screenWidth*0.8333333333333334), (int)(screenHeight*0.25)); } catch (Exception e) { }
        try { pauseImage      = ImageScaler.scale(Image.createImage("/res/item/pause.png"),        (int)(screenWidth*0.8333333333333334), (int)(screenHeight*0.25)); } catch (Exception e) { }
        try { levelClearImage = ImageScaler.scale(Image.createImage("/res/item/levelclear.png"),   (int)(screenWidth*0.8333333333333334), (int)(screenHeight*0.25)); } catch (Exception e) { }
        try { levelFailImage  = ImageScaler.scale(Image.createImage("/res/item/levelfail.png"),    (int)(screenWidth*0.8333333333333334), (int)(screenHeight*0.25)); } catch (Exception e) { }

        // A quarter of the width by 3/32 of the height, 60x30 on 240x320. The sprite made from it
        // below has two frames of 30x30.
        try { soundIconImage  = ImageScaler.scale(Image.createImage("/res/sound.png"),            (int)(screenWidth*0.25), (int)(screenHeight*0.09375)); } catch (Exception e) { }

        // Fills ballImage1 to ballImage3. drawGame draws these in pairs for the exit and fail
        // dialogs.
        loadBallImages();   // method to load ball images with scaling

        // This only creates and prefetches the player. Playback starts when drawGame first calls
        // start, during tutorial step 4 or later.
        startMusic();       // Music

        // Create sprites
        itemSprite1 = new Sprite(itemImage1);
        new Sprite(itemImage2);
        itemSprite3 = new Sprite(itemImage3);
        itemSprite4 = new Sprite(itemImage4);
        // A frame width of a sixth of the image: 80 pixels for the 480-wide image on a 240-wide
        // screen.
        itemSprite5 = new Sprite(itemImage5, itemImage5.getWidth() / 6, itemImage5.getHeight());
        itemSprite6 = new Sprite(itemImage6);
        itemSprite7 = new Sprite(itemImage7);
        new Sprite(itemImage8);
        itemSprite9 = new Sprite(itemImage9);
        itemSprite10 = new Sprite(itemImage10);
        itemSprite11 = new Sprite(itemImage11);
        itemSprite12 = new Sprite(itemImage12);
        itemSprite13 = new Sprite(itemImage13);
        itemSprite14 = new Sprite(itemImage14);
        itemSprite15 = new Sprite(itemImage15);
        itemSprite16 = new Sprite(itemImage16);
        itemSprite17 = new Sprite(itemImage17);
        itemSprite18 = new Sprite(itemImage18);
        itemSprite19 = new Sprite(itemImage19);
        itemSprite20 = new Sprite(itemImage20);
        itemSprite21 = new Sprite(itemImage21);
        itemSprite22 = new Sprite(itemImage22);
        itemSprite23 = new Sprite(itemImage23);
        itemSprite24 = new Sprite(itemImage24);
        itemSprite25 = new Sprite(itemImage25);
        itemSprite26 = new Sprite(itemImage26);
        itemSprite27 = new Sprite(itemImage27);
        itemSprite28 = new Sprite(itemImage28);
        itemSprite29 = new Sprite(itemImage29);
        itemSprite30 = new Sprite(itemImage30);
        itemSprite31 = new Sprite(itemImage31);
        new Sprite(itemImage32);
        new Sprite(itemImage33);
        itemSprite34 = new Sprite(itemImage34);

        // Two frames, each half the icon's width: 30x30 for a 60x30 icon. pauseButtonFrame picks
        // between them in drawGame.
        pauseButtonSprite = new Sprite(soundIconImage, soundIconImage.getWidth() / 2, soundIconImage.getHeight());

        // These are static, so values left by an earlier instance would otherwise carry into the
        // new one.
        showExitDialog      = false;
        pauseButtonFrame    = 0;


        // reset the particles
        for (int i = 0; i < particles.length; i++) {
            // The array is static, so a second canvas finds it already filled and only marks each
            // slot free.
            if (particles[i] == null) {
                particles[i] = new Particle();
            }
            // -1 marks the slot as free, so findFreeParticle can hand it out and drawGame skips
            // it.
            particles[i].state = -1;
        }
    }

    /**
     * Counts calls of updateParticles since the last spawn. Spawning happens when it reaches 5,
     * which is every fifth loop frame.
     */
    private int particleTimer; //timer for particles
    /**
     * Called once per loop frame from run(), outside the update lock. It spawns particles and then
     * moves them or frees them.
     */
    private void updateParticles() {
        particleTimer++;
        // create a particle
        if (particleTimer >= 5) {
            // Each of the 30 passes claims the first free slot, if there is one, so one spawn
            // round fills every free slot, not just one.
            for (int i = 0; i < particles.length; i++) {
                int index = findFreeParticle();
                if (index != -1) {
                    // Splits spawns about evenly between the top edge and the right edge. Math.abs
                    // turns the signed random int into a positive value before the modulo.
                    if (Math.abs(nextRandom()) % 100 > 50) {
                        // x is rounded down to a multiple of 10: a remainder of 237 on a 240-wide
                        // screen spawns at x 230, y 0.
                        particles[index].spawn(Math.abs(nextRandom()) % screenWidth / 10 * 10, 0);
                    } else {
                        // On the right edge x is screenWidth - 1, and y is rounded down to a
                        // multiple of 10, so a remainder of 157 gives y 150.
                        particles[index].spawn(screenWidth - 1, Math.abs(nextRandom()) % screenHeight / 10 * 10);
                    }
                }
            }
            particleTimer = 0;
        }

        // calculate the state
        for (int i = 0; i < particles.length; i++) {
            // Particles are freed once they are wholly past the left edge or have left the top,
            // right or bottom. Otherwise they move one step.
            if (particles[i].state != -1) {
                Particle par = particles[i];
                if (par.x + par.width < 0 || par.x > screenWidth || par.y < 0 || par.y - par.height > screenHeight) {
                    par.state = -1;
                } else {
                    // Each frame moves a particle speed pixels left and the same number down, a
                    // 45-degree drift towards the bottom-left.
                    par.x -= par.speed;
                    par.y += par.speed;
                }
            }
        }
    }
        /**
         * Bounds for the up and down keys, set once in the constructor from menuRows and startRow.
         */
        private int minRow, maxRow;

    /**
     * Loading balls
     */
    private static void loadBallImages() {
        // All three ball images get the same size, about 0.296 of the width by 0.225 of the height
        // (72 pixels high on a 320-high screen). A failed load leaves its field null.
        try { ballImage3 = ImageScaler.scale(Image.createImage("/res/b3.png"),
                (int)(screenWidth * 0.29583333333333334), (int)(screenHeight * 0.225)); } catch (Exception e) { }
        try { ballImage2 = ImageScaler.scale(Image.createImage("/res/b2.png"),
                (int)(screenWidth * 0.29583333333333334), (int)(screenHeight * 0.225)); } catch (Exception e) { }
        try { ballImage1 = ImageScaler.scale(Image.createImage("/res/b1.png"),
                (int)(screenWidth * 0.29583333333333334), (int)(screenHeight * 0.225)); } catch (Exception e) { }
    }

    /**
     * Create and prefetch the looping background music
     */
    private void startMusic() {
        try {
            // The MIDI stream is read from the JAR by this class's resource lookup. Creation
            // errors are only printed.
            bgMusicPlayer = Manager.createPlayer(
                    getClass().getResourceAsStream("/Sound/bgTrack.mid"), "audio/midi");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        // A loop count of -1 makes the player repeat the track without end once it is started.
        bgMusicPlayer.setLoopCount(-1);
        try {
            // realize and prefetch move the player through its states in the order MMAPI requires,
            // so the later start calls from drawGame only have to begin playback.
            bgMusicPlayer.realize();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        try {
            bgMusicPlayer.prefetch();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    //find disabled particle and return the index
    private static int findFreeParticle() {
        // A linear scan that returns the first slot whose state is -1, or -1 when all 30 are in
        // use. Any exception during the scan is printed and also gives -1.
        try {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].state == -1) {
                    return i;
                }
            }
            return -1;
        } catch (Exception ex) {
            System.out.println("findFreeParticle: " + ex);
        }
        return -1;
    }

    //generate new random
    public static final int nextRandom() {
        // All particle randomness comes from this one static Random. The value can be negative,
        // which is why callers wrap it in Math.abs.
        return random.nextInt();
    }

    /* ===================== music control ===================== */

    public final void stopMusic() {
        try {
            // drawGame calls this on every frame while the game is paused or not in the playing
            // state. stopGame closes the player altogether.
            bgMusicPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /* ===================== rendering ===================== */

    protected final void paint(Graphics g) {
        // The playing state draws by tutorial step, the loading state draws nothing, and the
        // overlay state draws the scene and then the overlay. The bars and the corner image come
        // after all of these.
        if (gameState == STATE_PLAYING) {

            // Steps 1 to 3 draw only a tutorial image and never call drawGame, so the scene,
            // particles and music stay hidden until the ready step.
            if (tutorialStep == 1) {
                g.drawImage(tutorialImage1, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (tutorialStep == 2) {
                g.drawImage(tutorialImage2, 0, 0, Graphics.TOP | Graphics.LEFT);

            } else if (tutorialStep == 3) {
                g.drawImage(tutorialImage3, 0, 0, Graphics.TOP | Graphics.LEFT);

            } else if (tutorialStep == 4) {
            // show the ready image over the game for a few frames
            if (readyFrames < 50) {
                // The scene is drawn under the ready image, so music starts and the particles
                // appear during this step.
                drawGame(g);
                // Centred horizontally and raised by half of gameOverImage's height, which is the
                // same size as readyImage: on 240x320 the image is centred at (120, 120).
                g.drawImage(readyImage, screenWidth / 2, screenHeight / 2 - gameOverImage.getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                readyFrames++;

            } else {
                // The paint that makes this switch draws no scene, only the bars and the corner
                // image. Later paints go to the normal branch.
                tutorialStep = 5; // end tutorial
            }
            } else {
                drawGame(g);
            }
        } else if (gameState == STATE_LOADING) {

            // nothing is drawn while loading

        } else if (gameState == STATE_OVERLAY) {

            // draw game beneath the overlay
            drawGame(g);
            // Drawn after the scene so the overlay sits on top of it.
            overlayRenderer.draw(g);
        }

        // === Draw selection and bottom bar (always) ===
        try {
            // Exceptions, such as a bar image that is not loaded, are swallowed, so a paint still
            // finishes without its bars.
            if (selectedRow == 0) {
                g.setColor(246, 234, 46); // Yellow
                // The top-bar highlight starts at -topOffset, so on screens 320 pixels high or
                // less its first 15 rows are above the screen.
                g.fillRect(0, 0 - topOffset, GameConfig.topBarImage.getWidth(), GameConfig.topBarImage.getHeight() + 2);
            }
            if (selectedRow == startRow + 1) {
                g.setColor(246, 234, 46);
                // Placed 2 pixels above the bottom bar, which is itself drawn topOffset pixels
                // lower. The highlight shows as a yellow band along its top edge.
                g.fillRect(0, screenHeight - GameConfig.bottomBarImage.getHeight() - 2 + topOffset,
                        GameConfig.bottomBarImage.getWidth(), GameConfig.bottomBarImage.getHeight());
            }
            // Always draw bottom bar image
            g.drawImage(GameConfig.bottomBarImage, 0, screenHeight - GameConfig.bottomBarImage.getHeight() + topOffset, 0);
        } catch (Exception ex) { }

        // === Draw corner image ===
        if (gameState != STATE_OVERLAY) {
        // The corner image sits flush in the bottom-right corner, except in the overlay state,
        // where the overlay covers that spot.
        g.drawImage(ImageScaler.cornerImage,
                screenWidth-ImageScaler.cornerImage.getWidth(),
                screenHeight - ImageScaler.cornerImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        }
    }

/**
 * Called from paint in tutorial step 4 and later, and under the overlay. Besides drawing, it
 * drives the music and adds the per-frame bonus points, so these follow the paint rate, not the
 * update rate.
 */
private void drawGame(Graphics g) {

    // Music follows the state on every frame: it plays only while not paused in the playing state,
    // and stops otherwise.
    if (notPaused) {
        if (gameState == STATE_PLAYING) {
            try {
                bgMusicPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } else {
            stopMusic();
        }
    }

    if (!notPaused) {
        stopMusic();
    }

    // Level 1 Rendering
    if (currentLevel == 1) {
        // Only the scene matching currentLevel is drawn. Each of these calls needs the matching
        // setter to have stored a scene first.
        levelOne.draw(g);
    }
    if (currentLevel == 2) {
        levelTwo.draw(g);
    }
    if (currentLevel == 3) {
        levelThree.draw(g);
    }
    if (currentLevel == 4) {
        levelFour.draw(g);
    }
    if (currentLevel == 5) {
        levelFive.draw(g);
    }

    // The exit dialog pauses play on every frame and puts ballImage2 one ball width left of the
    // centre and ballImage1 one width right of it.
    if (showExitDialog) {
        notPaused = false;
        g.drawImage(ballImage2, screenWidth / 2 - ballImage1.getWidth(),
                screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(ballImage1, screenWidth / 2 + ballImage1.getWidth(),
                screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        showLevelClearImageFlag = false;
    }

    // The fail dialog uses the same layout with ballImage3 on the right, and it also sets
    // notPaused to false.
    if (showLevelFailDialog) {
        notPaused = false;
        g.drawImage(ballImage2, screenWidth / 2 - ballImage1.getWidth(),
                screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(ballImage3, screenWidth / 2 + ballImage1.getWidth(),
                screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        showLevelFailImageFlag = false;
    }

    // One bonus step per drawn frame for the current level. Level three gets none while its fail
    // dialog is up.
    if (bonusActive) {
        if (currentLevel == 1) {
            LevelOneScene.bonusPoints += 2;
        }
        if (currentLevel == 2) {
            LevelTwoScene.bonusPoints += 2;
        }
        if (currentLevel == 3 && !showLevelFailDialog) {
            LevelThreeScene.bonusPoints += 2;
        }
        if (currentLevel == 4) {
            LevelFourScene.bonusPoints += 2;
        }
        if (currentLevel == 5) {
            LevelFiveScene.bonusPoints += 2;
        }
    }

    // The pause image is centred and raised by half its height, as the ready image is. It is not
    // drawn in the overlay state.
    if (showPauseHint && gameState != STATE_OVERLAY) { // show Pause title image
        g.drawImage(pauseImage, screenWidth / 2, screenHeight / 2 - pauseImage.getHeight() / 2,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    if (showLevelClearImageFlag) { // show Level complete image
        g.drawImage(levelClearImage, screenWidth / 2, screenHeight / 2 - levelClearImage.getHeight() / 2,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    if (showLevelFailImageFlag) { //show Level fail image
        // Positioned with levelClearImage's height, which is the same size as levelFailImage
        // because both are scaled to the same size.
        g.drawImage(levelFailImage, screenWidth / 2, screenHeight / 2 - levelClearImage.getHeight() / 2,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    // Showing pause button
    if (gameState != STATE_OVERLAY) {
        // The frame is chosen on each draw, so a change to pauseButtonFrame shows on the next
        // paint. The sprite's top-right corner meets the screen's.
        pauseButtonSprite.setFrame(pauseButtonFrame);
        pauseButtonSprite.setPosition(screenWidth - pauseButtonSprite.getWidth(), 0);
        pauseButtonSprite.paint(g);
    }

    // render particles
    for (int i = 0; i < particles.length; i++) {
        // Each live particle is drawn as a filled ellipse of its own width, height and colour, on
        // top of everything else in the scene.
        if (particles[i].state != -1) {
            Particle par = particles[i];
            g.setColor(par.color);
            g.fillArc(par.x, par.y, par.width, par.height, 0, 360); // filled circle
        }
    }
}

    /**
     * Shows the menu through the midlet, records the start screen in GameConfig and clears the
     * bonus and both dialog flags so that the next game starts without them.
     */
    private void returnToMenu()
    {
        midlet.StartMenuScreen();
        GameConfig.currentScreen = GameConfig.startScreen;

        bonusActive         = false;
        showExitDialog      = false;
        showLevelFailDialog = false;
    }

    /**
     * The exit dialog leads to the menu. The fail dialog reloads the current level through the
     * matching loadLevel call. With no dialog flag set, nothing happens.
     */
    private void loadSelectedLevel()
    {

        // The exit branch clears showLevelFailDialog first, so when both flags are set only the
        // menu path runs and no level is reloaded.
        if (showExitDialog) {
            returnToMenu();

            bonusActive         = false;
            showExitDialog      = false;
            showLevelFailDialog = false;
        }

        // currentLevel picks the level to reload; a value outside 1 to 5 only clears the flags.
        if (showLevelFailDialog)
        {
            if (currentLevel==1)
                midlet.loadLevel1();

            if (currentLevel==2)
                midlet.loadLevel2();

            if (currentLevel==3)
                midlet.loadLevel3();

            if (currentLevel==4)
                midlet.loadLevel4();

            if (currentLevel==5)
                midlet.loadLevel5();

            bonusActive         = false;
            showExitDialog      = false;
            showLevelFailDialog = false;

        }
    }

    /**
     * Hands GameConfig.firstLinkUrl to the platform through the midlet. Any exception is dropped,
     * so a refused request has no visible effect here.
     */
    private void openFirstLink()
    {
        try {
            midlet.platformRequest(GameConfig.firstLinkUrl);
        } catch (Exception e) {}
    }

    private void openSecondLink()
    {
        try {
            midlet.platformRequest(GameConfig.secondLinkUrl);
        } catch (Exception e) {}
    }

    /**
     * Unlike returnToMenu, this does not set GameConfig.currentScreen or clear the dialog flags.
     * It does set notPaused to false, so music stops on the next frame that is drawn.
     */
    private void exitToMenu()
    {
            // Exit to main menu
            midlet.StartMenuScreen();
            bonusActive = false;
            notPaused   = false;
    }

    /* ===================== input handling ===================== */

    protected final void keyPressed(int keyCode) {
        // Keys act on the game only in the playing state; in every other state, loading included,
        // they go to the overlay renderer.
        if (gameState == STATE_PLAYING) {
    
            switch (keyCode) {
                // -6 is matched only so that it does nothing. Keys that match no case fall to the
                // empty default.
                case -7:  // soft key
                    exitToMenu();
                    break;
                case -6:
                    break;
    
                // Key 1 goes to the menu at any time, not only while a dialog is shown.
                case Canvas.KEY_NUM1:
                    returnToMenu();
                    break;
    
                // Key 2 acts only while a dialog flag is set: it returns to the menu from the exit
                // dialog or reloads the level from the fail dialog.
                case Canvas.KEY_NUM2:
                    loadSelectedLevel();
                    break;
    
                // Move down
                case -2:
                    // Wraps after increasing: from row 2 the value 3 exceeds maxRow and becomes
                    // minRow 1. The pause hint is set from the row reached after the wrap.
                    selectedRow++;
                    if (selectedRow > maxRow)
                        selectedRow = minRow;
                    if (selectedRow != startRow)
                        showPauseHint = true;
                    if (selectedRow == startRow)
                        showPauseHint = false;
                    break;

                // Move up
                case -1:
                    // Here the pause hint is set before the wrap: from row 1 the value 0 turns the
                    // hint on and then becomes maxRow 2, which keeps it on.
                    selectedRow--;
                    if (selectedRow != startRow)
                        showPauseHint = true;
                    if (selectedRow == startRow)
                        showPauseHint = false;
                    if (selectedRow < minRow)
                        selectedRow = maxRow;
                    break;

                // Opens the link that belongs to the highlighted row. On the play row, startRow,
                // it does nothing. pointerPressed also sends this code after highlighting the
                // bottom bar.
                case -5:

                    if (selectedRow == 0) {
    
                        openFirstLink();
                    }
                    
                    if (selectedRow == startRow+1) {
    
                        openSecondLink();
                    }
    
                    break;
    
                default:
    
                
                    break;
            }
    
        } else {
    
            // delegate input to overlay
            overlayRenderer.handleKey(keyCode);
        }
    }

    /* ===================== life cycle ===================== */

    public final void setLevelOne(LevelOneScene levelOneScene) {
        // Each setter clears loopStop so that a loop started later by showNotify runs its scene.
        // The scene has to be set before showNotify starts the thread.
        loopStop  = false;
        levelOne = levelOneScene;
    }

    public final void setLevelTwo(LevelTwoScene levelTwoScene) {
        loopStop  = false;
        levelTwo = levelTwoScene;
    }

    public final void setLevelThree(LevelThreeScene levelThreeScene) {
        loopStop  = false;
        levelThree = levelThreeScene;
    }

    public final void setLevelFour(LevelFourScene levelFourScene) {
        loopStop  = false;
        levelFour = levelFourScene;
    }

    public final void setLevelFive(LevelFiveScene levelFiveScene) {
        loopStop  = false;
        levelFive = levelFiveScene;
    }

    /**
     * Starts a loop thread unless this canvas's loop is still running, as it is when the canvas was
     * only hidden. hideNotify ends none, so a loop ends only when loopStop is set or its scene is
     * cleared.
     */
    protected final void showNotify() {
        // Remakes the player if stopGame closed it, then starts a new loop thread unless the
        // earlier one is still alive.
        if (bgMusicPlayer.getState() == Player.CLOSED) {
            startMusic();
        }
        if (loop == null || !loop.isAlive()) {
            loop = new Thread(this);
            loop.start();
        }
    }

    /**
     * The loop and the music keep running while the canvas is hidden; music stops only through
     * drawGame, stopMusic or stopGame.
     */
    protected final void hideNotify() { }

    /**
     * Sets loopStop and clears every scene, so run() leaves its current loop and skips the rest,
     * and closes the music player. Play resumes only once a setter and a new showNotify start
     * another thread and make the player again.
     */
    public final synchronized void stopGame() {
        loopStop  = true;
        levelOne = null;
        levelTwo = null;
        levelThree = null;
        levelFour = null;
        levelFive = null;
        bgMusicPlayer.close();
    }

    /**
     * The level loops run one after another. Each runs while its scene is set and loopStop is
     * false, so normally only the loop for the one scene that was set does any work. Each update
     * holds the lock of stopGame, which may have cleared the scene since the loop's check.
     */
    public final void run() {
        // The frame time counts the locked update, the particle step and the repaint request.
        // repaint only asks for a paint, so the paint itself may run after the sleep has started.
        while ((levelOne != null) && (!loopStop)) {
            long startTime = System.currentTimeMillis();
            synchronized (this) {
                // The second loopStop test, inside the lock, skips the update when stopGame ran
                // after the while test and may already have cleared the scene.
                if (!loopStop) levelOne.update();
            }
            updateParticles();
            repaint();
            long elapsed = System.currentTimeMillis() - startTime;
            // With frameDelay 50, a 12 ms frame sleeps 38 ms and a 70 ms frame sleeps 0, so slow
            // frames lower the rate rather than being made up later.
            long delay = Math.max(frameDelay - elapsed, 0);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached once the level-one loop ends or is skipped. This loop and the three after it
        // have the same shape and differ only in the scene they update.
        while ((levelTwo != null) && (!loopStop)) {
            long startTime = System.currentTimeMillis();
            synchronized (this) {
                if (!loopStop) levelTwo.update();
            }
            updateParticles();
            repaint();
            long elapsed = System.currentTimeMillis() - startTime;
            long delay = Math.max(frameDelay - elapsed, 0);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        while ((levelThree != null) && (!loopStop)) {
            long startTime = System.currentTimeMillis();
            synchronized (this) {
                if (!loopStop) levelThree.update();
            }
            updateParticles();
            repaint();
            long elapsed = System.currentTimeMillis() - startTime;
            long delay = Math.max(frameDelay - elapsed, 0);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        while ((levelFour != null) && (!loopStop)) {
            long startTime = System.currentTimeMillis();
            synchronized (this) {
                if (!loopStop) levelFour.update();
            }
            updateParticles();
            repaint();
            long elapsed = System.currentTimeMillis() - startTime;
            long delay = Math.max(frameDelay - elapsed, 0);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        while ((levelFive != null) && (!loopStop)) {
            long startTime = System.currentTimeMillis();
            synchronized (this) {
                if (!loopStop) levelFive.update();
            }
            updateParticles();
            repaint();
            long elapsed = System.currentTimeMillis() - startTime;
            long delay = Math.max(frameDelay - elapsed, 0);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Touch goes to the game only in the playing state and to the overlay renderer in the overlay
     * state; it is ignored while loading. In play, taps in the bottom bar area come first and are
     * followed by the tutorial steps. In step 5 or later come the dialogs, the bar and corner
     * areas and, unless the pause hint is shown, the scene objects of the current level and the
     * sound icon.
     */
    protected final void pointerPressed(int pointerX, int pointerY) {
        // The bottom area begins a top bar's height above the bottom of the screen. A tap counts
        // when it is in that band and above the corner image's height, or in the band and left of
        // the corner image.
        if (gameState == STATE_PLAYING) {
            // touch place for Bottom bar
            if ((pointerY > (screenHeight - GameConfig.topBarImage.getHeight()) && pointerY < screenHeight - ImageScaler.cornerImage.getHeight()) ||
            (pointerX < screenWidth - ImageScaler.cornerImage.getWidth() && pointerY > (screenHeight - GameConfig.topBarImage.getHeight())) )
            {
                // Highlights the bottom bar and sends -5, which opens the second link because the
                // state is playing, then pauses play.
                selectedRow = startRow + 1;
                keyPressed(-5);
                notPaused = false;
                return;
            }
            // Reset selectedRow for any other interaction within the game
            selectedRow = startRow;

            //  Tutorial logic
            if (tutorialStep == 1) {
                // Each tap in steps 1 to 3 only moves the tutorial on. In step 4 no branch here
                // matches, so the tap has no further effect.
                tutorialStep = 2; // 2nd tutorial image
                return;
            } else if (tutorialStep == 2) {
                tutorialStep = 3; // 3rd tutorial image
                return;
            } else if (tutorialStep == 3) {
                tutorialStep = 4; // READY
                return;
            } else if (tutorialStep >= 5) {
                // Level one's exit dialog also accepts the scene-block taps below, so a tap can
                // pass through both paths.
                if (showExitDialog && currentLevel == 1) {
                    // On level one any tap above the bottom margin leaves the exit dialog. On a
                    // 320-pixel screen with topOffset 15 and margin 50, that means y < 285. Levels
                    // two to five handle their dialog below: the top half loads the next level.
                    if ((pointerX > 0 && pointerX < screenWidth) &&
                            (pointerY > 0 && pointerY < screenHeight - menuBottomMargin + topOffset)) {

                        returnToMenu();
                    }
                }

                if (showLevelFailDialog) {
                    // The fail dialog splits the width: the left half returns to the menu and the
                    // right half reloads the level. On a 240-wide screen, taps with x from 119 to
                    // 121 hit neither half.
                    if ((pointerX > 0 && pointerX < screenWidth / 2 - 1) &&
                            (pointerY > 0 && pointerY < screenHeight - menuBottomMargin + topOffset)) {

                        returnToMenu();
                    }
                    if ((pointerX > (screenWidth / 2 + 1) && pointerX < screenWidth) &&
                            (pointerY > 0 && pointerY < screenHeight - menuBottomMargin + topOffset )) {

                        // With the fail flag set and no exit flag, loadSelectedLevel reloads
                        // currentLevel and then clears the dialog flags.
                        loadSelectedLevel();
                    }
                }

            // Same region as the first bottom-bar test, which already returned for any tap inside
            // it, so the else branch below decides what happens here.
            if ((pointerY > (screenHeight - GameConfig.topBarImage.getHeight()) && pointerY < screenHeight - ImageScaler.cornerImage.getHeight()) ||
            (pointerX < screenWidth - ImageScaler.cornerImage.getWidth() && pointerY > (screenHeight - GameConfig.topBarImage.getHeight())) )
            {
                selectedRow = startRow + 1;
                keyPressed(-5);
                notPaused = false;
                return;

                // Bottom touch area (BLOCK GAME INPUTS)
            } else if (pointerY > (screenHeight - GameConfig.topBarImage.getHeight()) && pointerX > (screenWidth - 50)) {
    
                // The right-most 50 pixels of the bottom band, including the corner image, leave
                // for the menu and swallow the tap.
                exitToMenu();

                notPaused = false;
                return; // block everything else
            }

                // Ignore game input while the pause hint is shown
                if (!showPauseHint) {
                    //Level 1
                    if (currentLevel == 1) {
                        // Level one uses fixed slots in the object array: slot 0 is tested against
                        // itemImage4's width, and slot 4 against itemImage1's width and the y of
                        // slot 3.
                        GameObject[] levelOneObjects = levelOne.getObjects();
                        // Slot 0 is hit when it is not locked, x is within one itemImage4 width on
                        // either side of its x, and the tap is above its y. With x 100 and width
                        // 39, taps with x from 62 to 138 count.
                        if ((!levelOneObjects[0].isLocked() && pointerX > (levelOneObjects[0].getPosition().getX() - itemImage4.getWidth()))
                                && pointerX < (levelOneObjects[0].getPosition().getX() + itemImage4.getWidth())
                                && pointerY < levelOneObjects[0].getPosition().getY()) {
                            // The argument is the current loopStop, which stays false unless
                            // stopGame has run.
                            levelOneObjects[0].setCollected(loopStop);
                            itemSprite6.setVisible(false);
                        }

                        // Slot 4 is hit by taps within one itemImage1 width of its x and below
                        // slot 3's y, not its own.
                        if ((!levelOneObjects[4].isLocked() && pointerX > (levelOneObjects[4].getPosition().getX() - itemImage1.getWidth()))
                                && pointerX < (levelOneObjects[4].getPosition().getX() + itemImage1.getWidth())
                                && pointerY > levelOneObjects[3].getPosition().getY()) {
                            levelOneObjects[4].setCollected(loopStop);
                            itemSprite4.setVisible(false);
                            bonusActive = true;
                        }
    
                        // Popup 1 exit Window
                        if (showExitDialog) {
                            // On level one any tap reaching here while a dialog is up goes to the
                            // menu, the same as returnToMenu except that the exit branch leaves
                            // showLevelFailDialog as it is.
                            midlet.StartMenuScreen();
                            GameConfig.currentScreen = GameConfig.startScreen;
                            bonusActive = false;
                            showExitDialog = false;
                        }
    
                        // Level fail window
                        if (showLevelFailDialog) {
                            midlet.StartMenuScreen();
                            GameConfig.currentScreen = GameConfig.startScreen;
                            bonusActive = false;
                            showExitDialog = false;
                            showLevelFailDialog = false;
                        }

                    }


                    // Level 2
                    if (currentLevel == 2) {

                        // Level two's box is centred on the object: the tap has to be within one
                        // image width and height of the object's position on each side.
                        int levelTwoObjectCount = levelTwo.getObjectCount();
                        GameObject[] levelTwoObjects = levelTwo.getObjects();
    
                        // looping for touch any item.
                        for (int i = 0; i < levelTwoObjectCount; i++) {
                            // kind = 1
                            if (levelTwoObjects[i].getSpec().getKind() == 1 && itemSprite12.isVisible() &&
                                    pointerX > (levelTwoObjects[i].getPosition().getX() - itemImage12.getWidth()) &&
                                    pointerX < (levelTwoObjects[i].getPosition().getX() + itemImage12.getWidth()) &&
                                    pointerY > (levelTwoObjects[i].getPosition().getY() - itemImage12.getHeight()) &&
                                    pointerY < (levelTwoObjects[i].getPosition().getY() + itemImage12.getHeight())) {
                                // Hiding the sprite also disarms this test, because it requires
                                // the sprite to be visible, so a kind is collected at most once
                                // until the sprite is shown again. With itemImage12 at 39x10 and
                                // an object at (100, 150), x from 62 to 138 and y from 141 to 159
                                // count.
                                itemSprite12.setVisible(false);
                                levelTwoObjects[i].setCollected(false);
                                // Kinds 1 and 7 mark a pending bonus on the scene. Kind 3 turns on
                                // the per-frame bonus and clears that pending mark.
                                levelTwo.bonusPending = true;
                            }
                            // kind = 7
                            if (levelTwoObjects[i].getSpec().getKind() == 7 && itemSprite15.isVisible() &&
                                    pointerX > (levelTwoObjects[i].getPosition().getX() - itemImage15.getWidth()) &&
                                    pointerX < (levelTwoObjects[i].getPosition().getX() + itemImage15.getWidth()) &&
                                    pointerY > (levelTwoObjects[i].getPosition().getY() - itemImage15.getHeight()) &&
                                    pointerY < (levelTwoObjects[i].getPosition().getY() + itemImage15.getHeight())) {
                                itemSprite15.setVisible(false);
                                levelTwoObjects[i].setCollected(false);
                                levelTwo.bonusPending = true;
                            }
                            // kind = 3
                            if (levelTwoObjects[i].getSpec().getKind() == 3 && itemSprite14.isVisible() &&
                                    pointerX > (levelTwoObjects[i].getPosition().getX() - itemImage14.getWidth()) &&
                                    pointerX < (levelTwoObjects[i].getPosition().getX() + itemImage14.getWidth()) &&
                                    pointerY > (levelTwoObjects[i].getPosition().getY() - itemImage14.getHeight()) &&
                                    pointerY < (levelTwoObjects[i].getPosition().getY() + itemImage14.getHeight())) {
                                itemSprite14.setVisible(false);
                                levelTwoObjects[i].setCollected(false);
                                bonusActive = true;
                                levelTwo.bonusPending = false;
                            }
                        }
        
                        if (showExitDialog) {
                            // The screen splits at its middle: the top half loads level three and
                            // the bottom half leaves for the menu. On 320 pixels, taps with y from
                            // 159 to 161 do neither.
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > 0 && pointerY < screenHeight / 2 - 1)) {
    
                                // move to next level
                                midlet.loadLevel3();
                                bonusActive = false;
                                showExitDialog = false;
                            }
    
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > screenHeight / 2 + 1 && pointerY < screenHeight)) {
    
                                // Exit to main menu
                                midlet.StartMenuScreen();
                                GameConfig.currentScreen = GameConfig.startScreen;
                                bonusActive = false;
                                showExitDialog = false;
                            }
                        }
        
                        if (showLevelFailDialog) {
                            // Printed on every tap while level two's fail dialog shows, whichever
                            // half is hit.
                            System.out.println("LevelFail is True");
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > 0 && pointerY < screenHeight / 2 - 1)) {
    
                                // retry level
                                stopGame();
                                // stopGame runs first, so the loop and the player of the failed
                                // attempt end before the midlet loads level two again.
                                midlet.loadLevel2();
                                bonusActive = false;
                                showLevelFailDialog = false;
                            }
    
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > screenHeight / 2 + 1 && pointerY < screenHeight)) {
    
                                // Exit to main menu
                                midlet.StartMenuScreen();
                                GameConfig.currentScreen = GameConfig.startScreen;
                                bonusActive = false;
                                showLevelFailDialog = false;
                            }
                        }
                    }

                    // Level 3
                    if (currentLevel == 3) {

                        // From level three on, the touch box is anchored at the object's position
                        // and reaches one image width right and one image height down.
                        int levelThreeObjectCount = levelThree.getObjectCount();
                        GameObject[] levelThreeObjects = levelThree.getObjects();
    
                        // looping for touch any item.
                        for (int i = 0; i < levelThreeObjectCount; i++) {

                            // kind = 2
                            if (levelThreeObjects[i].getSpec().getKind() == 2 && itemSprite18.isVisible() &&
                                    pointerX > (levelThreeObjects[i].getPosition().getX()) &&
                                    pointerX < (levelThreeObjects[i].getPosition().getX() + itemImage18.getWidth()) &&
                                    pointerY > (levelThreeObjects[i].getPosition().getY()) &&
                                    pointerY < (levelThreeObjects[i].getPosition().getY() + itemImage18.getHeight())) {
                                itemSprite18.setVisible(false);
                                levelThreeObjects[i].setCollected(loopStop);
                                // Collecting kind 2 also reveals object slot 1, whichever slot
                                // held the tapped object.
                                levelThreeObjects[1].setRevealed(true);
                            }
    
                            // kind = 0
                            if (levelThreeObjects[i].getSpec().getKind() == 0 && itemSprite16.isVisible() &&
                                    pointerX > (levelThreeObjects[i].getPosition().getX()) &&
                                    pointerX < (levelThreeObjects[i].getPosition().getX() + itemImage16.getWidth()) &&
                                    pointerY > (levelThreeObjects[i].getPosition().getY()) &&
                                    pointerY < (levelThreeObjects[i].getPosition().getY() + itemImage16.getHeight())) {
                                itemSprite16.setVisible(false);
                                levelThreeObjects[i].setCollected(loopStop);
                                if (levelThreeObjects[i].getSpec().getKind() == 2) {
                                    levelThreeObjects[i].setRevealed(true);
                                    levelThreeObjects[i].setCollected(true);
                                }
                                // Kind 0 reveals slots 3 and 1 and turns on the per-frame bonus,
                                // on top of collecting itself.
                                levelThreeObjects[3].setRevealed(true);
                                levelThreeObjects[1].setRevealed(true);
                                bonusActive = true;
                            }
    
                            // kind = 3
                            if (levelThreeObjects[i].getSpec().getKind() == 3 && itemSprite17.isVisible() &&
                                    pointerX > (levelThreeObjects[i].getPosition().getX()) &&
                                    pointerX < (levelThreeObjects[i].getPosition().getX() + itemImage17.getWidth()) &&
                                    pointerY > (levelThreeObjects[i].getPosition().getY()) &&
                                    pointerY < (levelThreeObjects[i].getPosition().getY() + itemImage17.getHeight())) {
                                // Kind 3 is only collected, and its sprite is hidden so it cannot
                                // be tapped again.
                                levelThreeObjects[i].setCollected(loopStop);
                                itemSprite17.setVisible(false);
                            }
                        }
        
                        // handle buttons
                        if (showExitDialog) {
                            // Top half moves on to level four, bottom half goes to the menu, with
                            // the same dead strip of a few pixels at the middle as on level two.
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > 0 && pointerY < screenHeight / 2 - 1)) {
    
                                // move to next level
                                midlet.loadLevel4();
                                bonusActive = false;
                                showExitDialog = false;
                            }
    
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > screenHeight / 2 + 1 && pointerY < screenHeight)) {
    
                                // Exit to main menu
                                midlet.StartMenuScreen();
                                GameConfig.currentScreen = GameConfig.startScreen;
                                bonusActive = false;
                                showExitDialog = false;
                            }
                        }
        
                        if (showLevelFailDialog) {
                            System.out.println("LevelFail is True");
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > 0 && pointerY < screenHeight / 2 - 1)) {
    
                                // retry level
                                stopGame();
                                midlet.loadLevel3();
                                bonusActive = false;
                                showLevelFailDialog = false;
                            }
    
                            if ((pointerX > 0 && pointerX < screenWidth)
                                    && (pointerY > screenHeight / 2 + 1 && pointerY < screenHeight)) {
    
                                // Exit to main menu
                                midlet.StartMenuScreen();
                                GameConfig.currentScreen = GameConfig.startScreen;
                                bonusActive = false;
                                showLevelFailDialog = false;
                            }
                        }
                    }

                    // Level 4
                    if (currentLevel == 4) {

                        // Each of the eight kinds on this level has its own sprite and image, so
                        // the test for one kind uses that kind's size.
                        int levelFourObjectCount = levelFour.getObjectCount();
                        GameObject[] levelFourObjects = levelFour.getObjects();
    
                        // Loop through objects to detect touch
                        for (int i = 0; i < levelFourObjectCount; i++) {

                            // kind = 0
                            if (levelFourObjects[i].getSpec().getKind() == 0 && itemSprite25.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage25.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage25.getHeight())) {
                                // On a 240x320 screen itemImage25 is a wide, 10-pixel-high strip,
                                // so this target is a thin horizontal band.
                                itemSprite25.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                                // Kind 0 also collects object slot 8 and turns on the per-frame
                                // bonus.
                                levelFourObjects[8].setCollected(loopStop);
                                bonusActive = true;
                            }

                            // kind = 5
                            if (levelFourObjects[i].getSpec().getKind() == 5 && itemSprite26.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage26.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage26.getHeight())) {
                                itemSprite26.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // kind = 1
                            if (levelFourObjects[i].getSpec().getKind() == 1 && itemSprite21.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage21.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage21.getHeight())) {
                                itemSprite21.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // kind = 2
                            if (levelFourObjects[i].getSpec().getKind() == 2 && itemSprite19.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage19.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage19.getHeight())) {
                                itemSprite19.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // kind = 3
                            if (levelFourObjects[i].getSpec().getKind() == 3 && itemSprite24.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage24.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage24.getHeight())) {
                                itemSprite24.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // kind = 4
                            if (levelFourObjects[i].getSpec().getKind() == 4 && itemSprite23.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage23.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage23.getHeight())) {
                                itemSprite23.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // kind = 6
                            if (levelFourObjects[i].getSpec().getKind() == 6 && itemSprite22.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage22.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage22.getHeight())) {
                                itemSprite22.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // kind = 7
                            if (levelFourObjects[i].getSpec().getKind() == 7 && itemSprite20.isVisible() &&
                                    pointerX > (levelFourObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFourObjects[i].getPosition().getX() + itemImage20.getWidth()) &&
                                    pointerY > (levelFourObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFourObjects[i].getPosition().getY() + itemImage20.getHeight())) {
                                itemSprite20.setVisible(false);
                                levelFourObjects[i].setCollected(loopStop);
                            }

                            // handle buttons
                            if (showExitDialog) {
                                // This check sits inside the object loop, so it runs once per
                                // object until a half is hit and clears the flag; with no objects
                                // it does not run at all.
                                if ((pointerX > 0 && pointerX < screenWidth)
                                        && (pointerY > 0 && pointerY < screenHeight / 2 - 1)) {
    
                                    // move to next level
                                    midlet.loadLevel5();
                                    bonusActive = false;
                                    showExitDialog = false;
                                }
    
                                if ((pointerX > 0 && pointerX < screenWidth)
                                        && (pointerY > screenHeight / 2 + 1 && pointerY < screenHeight)) {
    
                                    // Exit to main menu
                                    midlet.StartMenuScreen();
                                    GameConfig.currentScreen = GameConfig.startScreen;
                                    bonusActive = false;
                                    showExitDialog = false;
                                }
                            }
                        }
                    }

                    // Level 5
                    if (currentLevel == 5) {

                        int levelFiveObjectCount = levelFive.getObjectCount();
                        GameObject[] levelFiveObjects = levelFive.getObjects();
    
                        // Loop through objects to detect touch
                        for (int i = 0; i < levelFiveObjectCount; i++) {

                            // kind = 2
                            if (levelFiveObjects[i].getSpec().getKind() == 2 && itemSprite28.isVisible() &&
                                    pointerX > (levelFiveObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFiveObjects[i].getPosition().getX() + itemImage28.getWidth()) &&
                                    pointerY > (levelFiveObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFiveObjects[i].getPosition().getY() + itemImage28.getHeight())) {
                                // Each level-five kind hides its sprite and collects the tapped
                                // object; kinds 4 and 5 also reveal a fixed slot.
                                itemSprite28.setVisible(false);
                                levelFiveObjects[i].setCollected(loopStop);
                            }

                            // kind = 4
                            if (levelFiveObjects[i].getSpec().getKind() == 4 && itemSprite29.isVisible() &&
                                    pointerX > (levelFiveObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFiveObjects[i].getPosition().getX() + itemImage29.getWidth()) &&
                                    pointerY > (levelFiveObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFiveObjects[i].getPosition().getY() + itemImage29.getHeight())) {
                                itemSprite29.setVisible(false);
                                levelFiveObjects[i].setCollected(loopStop);
                                // Kind 4 reveals slot 1.
                                levelFiveObjects[1].setRevealed(true);
                            }

                            // kind = 5
                            if (levelFiveObjects[i].getSpec().getKind() == 5 && itemSprite30.isVisible() &&
                                    pointerX > (levelFiveObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFiveObjects[i].getPosition().getX() + itemImage30.getWidth()) &&
                                    pointerY > (levelFiveObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFiveObjects[i].getPosition().getY() + itemImage30.getHeight())) {
                                itemSprite30.setVisible(false);
                                levelFiveObjects[i].setCollected(loopStop);
                                // Kind 5 reveals slot 10, so the scene's array has to hold at
                                // least 11 objects.
                                levelFiveObjects[10].setRevealed(true);
                            }

                            // kind = 0
                            if (levelFiveObjects[i].getSpec().getKind() == 0 && itemSprite27.isVisible() &&
                                    pointerX > (levelFiveObjects[i].getPosition().getX()) &&
                                    pointerX < (levelFiveObjects[i].getPosition().getX() + itemImage27.getWidth()) &&
                                    pointerY > (levelFiveObjects[i].getPosition().getY()) &&
                                    pointerY < (levelFiveObjects[i].getPosition().getY() + itemImage27.getHeight())) {
                                itemSprite27.setVisible(false);
                                levelFiveObjects[i].setCollected(loopStop);
                                // Kind 0 turns on the per-frame bonus.
                                bonusActive = true;
                            }


                            // handle buttons
                            if (showExitDialog) {
                                if ((pointerX > 0 && pointerX < screenWidth)
                                        && (pointerY > 0 && pointerY < screenHeight / 2 - 1)) {
    
                                    // move to next level
                                    midlet.loadLevel1();
                                    // After the last level, the top half of the exit dialog loads
                                    // level one again; like level four, this check runs inside the
                                    // object loop.
                                    bonusActive = false;
                                    showExitDialog = false;
                                }
    
                                if ((pointerX > 0 && pointerX < screenWidth)
                                        && (pointerY > screenHeight / 2 + 1 && pointerY < screenHeight)) {
    
                                    // Exit to main menu
                                    midlet.StartMenuScreen();
                                    GameConfig.currentScreen = GameConfig.startScreen;
                                    bonusActive = false;
                                    showExitDialog = false;
                                }
                            }
                        }
                    }

                    // Music Pause detect
                    if (pointerX > (screenWidth - soundIconImage.getWidth()) && pointerY < soundIconImage.getHeight()) {
                        // Pause button toggle
                        System.out.println("showPauseHint == " + showPauseHint);
                        // The tap area is the full soundIconImage size at the top right, 60x30 on
                        // 240x320, while the sprite shows one 30-pixel frame. Each tap flips
                        // notPaused and the shown frame together, and drawGame then starts or
                        // stops the music.
                        if (notPaused) {
                            pauseButtonFrame = 1; // Selected
                            notPaused = !notPaused;

                        } else if (!notPaused) {
                            pauseButtonFrame = 0; // Unselected
                            notPaused = !notPaused;
                        }
                    }
                }

            }

        } else if (gameState == STATE_OVERLAY) {
            // In the overlay state every tap goes to the overlay renderer unchanged.
            overlayRenderer.handlePointer(pointerX, pointerY);
        }
    }

}
