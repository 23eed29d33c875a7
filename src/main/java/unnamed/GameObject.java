/*
 * Holds one level object as an immutable kind-and-sprite pair (Spec), an immutable position
 * (Position) and three mutable flags. Only classes in this package can create objects or set the
 * lock, since the constructor and setLocked are package-private. LevelScene.draw paints an object
 * only while it is revealed and not collected.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * One object of a level: its kind with the sprite that draws it, its position, and three flags.
 * The scene locks it; the canvas reveals and collects it.
 */
public final class GameObject {

    /**
     * Both fields are final, so an object's kind and sprite never change. The sprite is a static
     * GameCanvas sprite and can be shared: itemSprite34 serves level 4 and level 5, so its
     * visibility carries from one to the other.
     */
    public static final class Spec {
        private final int kind;
        private final Sprite sprite;

        Spec(int kind, Sprite sprite) {
            this.kind = kind;
            this.sprite = sprite;
        }

        public int getKind() { return kind; }

        public Sprite getSprite() { return sprite; }
    }

    public static final class Position {
        private final int x, y;

        Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() { return x; }

        public int getY() { return y; }
    }

    private final Spec spec;
    private final Position position;
    /**
     * Starts false; LevelOneScene is the only scene shown that sets it, once in its constructor
     * and again on every update.
     */
    private boolean locked;
    /**
     * True by default; LevelThreeScene and LevelFiveScene clear it on some objects in their
     * constructors.
     */
    private boolean revealed = true;
    private boolean collected;

    GameObject(int kind, Sprite sprite, int x, int y) {
        spec = new Spec(kind, sprite);
        position = new Position(x, y);
    }

    public Spec getSpec() { return spec; }

    public Position getPosition() { return position; }

    public boolean isLocked() { return locked; }

    void setLocked(boolean locked) { this.locked = locked; }

    public boolean isRevealed() { return revealed; }

    public void setRevealed(boolean revealed) { this.revealed = revealed; }

    public boolean isCollected() { return collected; }

    public void setCollected(boolean collected) { this.collected = collected; }
}
