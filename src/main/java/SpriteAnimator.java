/*
 * Plays frame-indexed animations and draws each frame as a set of image pieces placed relative to
 * an origin and a camera. setTables must be called before play or paint, because both index the
 * tables it stores. play selects an animation, restarting at frame 0 only when the id changes, and
 * steps the frame counter. paint draws currentFrame, which holds the counter value from before the
 * latest step.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {
    private boolean looping;
    public int lastAnimId;
    public int animId;
    public boolean visible;
    public int originX;
    public int originY;
    public short currentFrame;
    public short frameCounter;
    /**
     * Each animation row holds five shorts per frame: offset x at 0, offset y at 1, flip bits at 3
     * and part index at 4.
     */
    private short[][] frameData;
    /**
     * Per animation: the frame count at 0, used to wrap the counter, and flip bits at 1, which are
     * ORed into every frame's own flip.
     */
    private short[][] frameFlags;
    /**
     * Six bytes per piece of a part: image index at 1, piece index at 2, x at 4 and y at 5 within
     * the part.
     */
    private byte[][] partBytes;
    /**
     * Per part: piece count, width and height, the last two used to mirror piece positions.
     */
    private short[][] partTable;
    /**
     * Per piece: source x, y, width and height inside its image.
     */
    private short[][] pieceTable;

    public SpriteAnimator() {
        this.start(0, 0, true);
    }

    public final void setTables(short[][] frameData, short[][] frameFlags, byte[][] partBytes, short[][] partTable, short[][] pieceTable) {
        this.frameData = frameData;
        this.frameFlags = frameFlags;
        this.partBytes = partBytes;
        this.partTable = partTable;
        this.pieceTable = pieceTable;
    }

    private void start(int x, int y, boolean visible) {
        this.looping = true;
        this.lastAnimId = this.animId = 0;
        this.visible = visible;
        this.setPosition(x, y);
        this.resetFrame();
    }

    public final void setPosition(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    private void resetFrame() {
        this.currentFrame = 0;
        this.frameCounter = 0;
    }

    private void advanceFrame(int anim, boolean advance) {
        // The frame shown is taken before the counter moves, so each play call paints the value
        // the previous call left.
        this.currentFrame = this.frameCounter;
        if (advance) {
            // The post-increment compares the old value, so with a frame count of 4 the counter
            // runs 0, 1, 2, 3 and then the test 3 >= 3 sets it back to 0. When advance is false
            // the counter is not touched, so the frame is held.
            this.frameCounter = (short)(this.frameCounter++ >= this.frameFlags[anim][0] - 1 ? 0 : this.frameCounter);
        }
    }

    public final void play(int anim, boolean loop) {
        this.playAt(this.originX, this.originY, anim, loop);
    }

    private void playAt(int x, int y, int anim, boolean loop) {
        this.looping = loop;
        this.animId = anim;
        // Replaying the same id keeps the frame position; only a change of animation restarts from
        // frame 0.
        if (this.lastAnimId != this.animId) {
            this.resetFrame();
            this.lastAnimId = this.animId;
        }
        this.setPosition(x, y);
        this.advanceFrame(this.animId, this.looping);
    }

    public final void paint(Graphics graphics, int cameraX, int cameraY) {
        if (!this.visible) {
            return;
        }
        int frame = this.currentFrame;
        int offsetX = this.frameData[this.animId][frame * 5 + 0];
        int offsetY = this.frameData[this.animId][frame * 5 + 1];
        int part = this.frameData[this.animId][frame * 5 + 4];
        // Frame and animation bits are combined, so a frame flipped horizontally (1) in an
        // animation flipped vertically (2) draws mirrored both ways (3).
        int flip = this.frameData[this.animId][frame * 5 + 3] | this.frameFlags[this.animId][1];
        byte[] partData = this.partBytes[part];
        short[] partInfo = this.partTable[part];
        int pieceCount = partInfo[0];
        int partWidth = partInfo[1];
        int partHeight = partInfo[2];
        int piece = 0;
        int pieceX = 0;
        int pieceY = 0;
        for (int i = 0; i < pieceCount; ++i) {
            int image = partData[i * 6 + 1];
            piece = partData[i * 6 + 2];
            pieceX = partData[i * 6 + 4];
            pieceY = partData[i * 6 + 5];
            int srcX = this.pieceTable[piece][0];
            int srcY = this.pieceTable[piece][1];
            int width = this.pieceTable[piece][2];
            int height = this.pieceTable[piece][3];
            int x = pieceX;
            int y = pieceY;
            switch (flip) {
                case 1: {
                    // mirrored horizontally
                    x = partWidth - pieceX - width;
                    break;
                }
                case 2: {
                    // mirrored vertically
                    y = partHeight - pieceY - height;
                    break;
                }
                case 3: {
                    // mirrored both ways
                    x = partWidth - pieceX - width;
                    y = partHeight - pieceY - height;
                    break;
                }
            }
            // Screen position is the sprite origin minus the camera, plus the frame offset, plus
            // the piece position.
            int drawX = x + (this.originX - cameraX + offsetX);
            int drawY = y + (this.originY - cameraY + offsetY);
            // Pieces wholly off screen are skipped; a piece at drawX -10 that is 10 wide ends at 0
            // and is not drawn.
            if (drawX >= GameCanvas.SCREEN_WIDTH || drawY >= GameCanvas.SCREEN_HEIGHT || drawX + width <= 0 || drawY + height <= 0) continue;
            GameCanvas.drawImagePart(GameCanvas.images[image], srcX, srcY, width, height, drawX, drawY, graphics);
        }
    }
}
