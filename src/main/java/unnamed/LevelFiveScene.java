/*
 * Builds level 5's eleven objects on the 24x32 layout grid, placed by their top-left corners
 * because centred is false, with four target sprites that decide when the level is cleared. Every
 * construction zeroes the shared bonus counter and hides the objects at array indices 1 and 10.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Level 5: targets of kinds 2, 4, 5 and 0; objects 1 and 10 show once the canvas reveals them.
 */
public final class LevelFiveScene extends LevelScene {

    /**
     * Static, so one counter serves every instance of this level. The constructor zeroes it and
     * points() hands it to LevelScene.draw.
     */
    public static int bonusPoints;

    public LevelFiveScene() {
        // Example on a 240x320 screen: column(12), row(10) gives 240*12/24 = 120 and 320*10/32 =
        // 100, so kind 5's top-left corner is at (120, 100).
        super(GameCanvas.bg5, false, new GameObject[] {
                new GameObject(2, GameCanvas.itemSprite28, column(1), row(4)),
                new GameObject(1, GameCanvas.itemSprite3, column(12), row(4)),
                new GameObject(4, GameCanvas.itemSprite29, column(1), row(10)),
                new GameObject(3, GameCanvas.itemSprite1, column(6), row(9)),
                new GameObject(5, GameCanvas.itemSprite30, column(12), row(10)),
                new GameObject(0, GameCanvas.itemSprite27, column(1), row(16)),
                new GameObject(6, GameCanvas.itemSprite10, column(18), row(4)),
                new GameObject(7, GameCanvas.itemSprite11, column(18), row(14)),
                new GameObject(8, GameCanvas.itemSprite13, column(8), row(18)),
                new GameObject(9, GameCanvas.itemSprite31, column(6), row(15)),
                new GameObject(10, GameCanvas.itemSprite34, column(16), row(10)),
        }, new Sprite[] { GameCanvas.itemSprite28, GameCanvas.itemSprite29, GameCanvas.itemSprite30,
                GameCanvas.itemSprite27 });
        bonusPoints = 0;
        // These are array indices, not kinds. Index 1 is kind 1 (itemSprite3) and index 10 is kind
        // 10 (itemSprite34).
        getObjects()[1].setRevealed(false);
        getObjects()[10].setRevealed(false);
    }

    int points() {
        return bonusPoints;
    }
}
