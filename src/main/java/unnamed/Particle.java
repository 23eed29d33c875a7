package unnamed;

/**
 * One slot of the canvas's particle pool; state -1 marks a free slot.
 */
public final class Particle {

    public int state = -1;
    public int x, y, width, height, speed, color;

    /**
     * Places the particle at x, y and marks it active, with a small size, a speed of 1 to 3 and a
     * light colour.
     */
    public void spawn(int x, int y) {
        this.x = x;
        this.y = y;
        state = 1;
        width = height = 2 + Math.abs(GameCanvas.nextRandom()) % 3;
        speed = 1 + Math.abs(GameCanvas.nextRandom()) % 3;
        color = 0xC0C0C0 | (GameCanvas.nextRandom() & 0x3F3F3F);
    }
}
