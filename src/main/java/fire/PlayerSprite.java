/*
 * Draws and moves the player character of a scrolling MIDP game. A static initializer slices seven
 * images out of one packed resource. On each call, paint switches on state and draws every sprite
 * frame by clipping to the frame's screen rectangle and shifting the whole sheet under it. It also
 * advances animation counters and changes state for delayed-key jumps, landing, hurt recovery,
 * death and life loss. drawEffects, reached from paint only while showOverlay is set, runs a
 * per-weapon step cycle that draws muzzle frames and takes bullets from GameCanvas's free-slot
 * pool, and the special states empty that pool before spawning their own bullets.
 * checkPlatformBelow, updateMovement, snapToPlatform and landAfterEntry test the feet level posY +
 * feetOffset and the span posX..posX + width against Stage.segments to land the player, start a
 * fall, or push it out of walls and ceilings.
 */
package fire;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds all per-player state, while the images and frame tables are static and shared
 * by every instance.
 */
public class PlayerSprite {

    /**
     * Drawn for FACE_RIGHT poses and also, whatever the facing, for the entry, landing, burst and
     * ring frames and most effect sprites. Both main sheets are read with the same SPRITE_FRAMES
     * rectangles, so a frame must sit at the same coordinates in both images.
     */
    static Image spriteSheetRight;
    static Image spriteSheetLeft;
    /**
     * These five smaller images come from the same resource right after the two main sheets, with
     * byte lengths from SHEET_SIZES entries 2 to 6.
     */
    static Image auxSheetA;
    static Image auxSheetB;
    static Image auxSheetC;
    static Image auxSheetD;
    static Image auxSheetE;
    /**
     * Values held in state. paint's switch has a case for each of them except STATE_DEAD, so in
     * STATE_DEAD paint draws nothing, and only checkPlatformBelow tests for it.
     */
    static final int STATE_STAND = 0;
    static final int STATE_WALK = 1;
    static final int STATE_CROUCH = 2;
    static final int STATE_JUMP = 3;
    static final int STATE_DIAGONAL_JUMP = 4;
    static final int STATE_LONG_JUMP = 5;
    static final int STATE_DEAD = 6;
    static final int STATE_LONG_DIAGONAL_JUMP = 7;
    static final int STATE_ENTER = 8;
    static final int STATE_LAND = 9;
    static final int STATE_DROP = 10;
    static final int STATE_HURT = 11;
    static final int STATE_BURST = 12;
    static final int STATE_SPECIAL_WAVE = 13;
    static final int STATE_SPECIAL_BEAM = 14;
    static final int STATE_SPECIAL_PILLARS = 15;
    static final int STATE_SPECIAL_RING = 16;

    /**
     * Every facing switch in paint has just these two cases, so any other value would draw nothing
     * in those states.
     */
    static final int FACE_LEFT = 0;
    static final int FACE_RIGHT = 1;

    int facing = FACE_RIGHT;
    /**
     * Current STATE_ value. paint, checkPlatformBelow and the three landing methods all rewrite
     * it, and which branch of paint runs depends on it alone.
     */
    int state;
    /**
     * Written here only during the HURT to BURST change, so it holds STATE_BURST whenever it has
     * been set.
     */
    int savedState;
    /**
     * State that STATE_HURT goes back to after four paints while health is above 0. When it equals
     * STATE_CROUCH, the hurt frame is drawn 17 pixels higher.
     */
    int pendingState;
    /**
     * Set to 2 by both resets and decremented at the end of each burst. A burst that takes it
     * below 0 switches game.screen instead of entering the player again.
     */
    int lives;
    /**
     * Refilled to 5 by every reset and re-entry. STATE_HURT only checks whether it is still above
     * 0 to choose between recovery and the burst.
     */
    int health;
    int energy;
    int energyTimer;
    int hitCount;
    int weapon;
    /**
     * Animation index whose range depends on state: 0..1 in STAND, 0..3 in WALK, 0..1 in LAND and
     * 0..8 in BURST. The special states use 0 to mean their spawn has not happened yet.
     */
    int frame;
    /**
     * Paint counter for the idle animation in STAND. The frame advances when it reaches 2 and the
     * counter goes back to 0.
     */
    int frameTick;
    /**
     * While true, STAND, WALK, CROUCH and the jump states also call drawEffects, and STAND holds
     * the fixed frame [0][2] instead of animating.
     */
    boolean showOverlay = true;
    int stepCounter;
    /**
     * Top-left of the clip rectangle the player is drawn in, in the same space as Stage.scrollX
     * and the segment coordinates.
     */
    int posX;
    int posY;
    /**
     * Position recorded when a long jump starts or a fall starts in checkPlatformBelow. The
     * long-jump states draw trailing copies at this point and halfway to posX.
     */
    int lastX;
    int lastY;
    /**
     * Zeroed on landing from LAND, on every reset and in setLevelStart. checkPlatformBelow sets it
     * to 8 when the player falls out of STATE_DEAD.
     */
    int airTime;
    /**
     * Horizontal extent used by every overlap test, from posX to posX + width. Every reset sets it
     * to 30.
     */
    int width;
    /**
     * posY + feetOffset is the feet level that every collision method compares against segment
     * tops. Every reset sets it to 34.
     */
    int feetOffset;
    /**
     * Type value of the segment last landed on by updateMovement or snapToPlatform, so 0 or 1.
     * setLevelStart sets it to 0, and landAfterEntry leaves it unchanged.
     */
    int platformType;
    /**
     * Counts paints spent in STATE_HURT.
     */
    int animCounter;
    int timer;
    // Byte lengths of the images packed one after another in /image/player.map
    static final int[] SHEET_SIZES = {
            6152, 6316, 486, 475, 322, 325, 1055
    };
    /**
     * Indexed [group][frame][field]. Fields 0 and 1 give the frame's top-left inside the sheet,
     * fields 2 and 3 its width and height, and the optional fields 4 and 5 extra x and y shifts
     * that a few draws add. Entries have four to six fields, so code may read field 4 or 5 only
     * where the entry has it. STAND frames 0 and 1 have field 4, but STAND frame 2 does not.
     */
    static final int[][][] SPRITE_FRAMES = {
            {{0, 37, 29, 36, 1}, {29, 38, 29, 37, 0}, {59, 38, 33, 38}},
            {{0, 0, 39, 36, 0, 0}, {70, 0, 39, 36, 0, 1}, {109, 0, 35, 35, 3, 1}, {39, 0, 31, 38, 8, 0}},
            {{0, 112, 33, 42}, {93, 36, 33, 42}, {125, 35, 33, 25}},
            {{0, 73, 29, 39}, {29, 76, 42, 29, 12}},
            {{72, 78, 26, 47}, {98, 78, 35, 29}},
            {{33, 105, 28, 39}},
            {{33, 148, 10, 10}, {45, 146, 17, 18}, {62, 138, 27, 26}},
            {{69, 125, 7, 13}, {78, 125, 7, 13}},
            {{132, 60, 32, 32}, {145, 0, 15, 15}},
            {{98, 107, 58, 12}, {98, 114, 58, 12}},
            {{133, 92, 15, 15}, {145, 0, 15, 15}, {148, 92, 15, 15}, {145, 15, 15, 15}},
            {{159, 110, 5, 54}, {89, 125, 26, 39}, {115, 121, 44, 43}},
            {{0, 73, 29, 29}, {0, 102, 20, 8}},
            {{20, 102, 10, 10}},
            {{0, 154, 29, 5}},
            {{0, 73, 25, 26}, {0, 99, 14, 13}, {14, 99, 10, 10}, {25, 75, 3, 20}, {0, 160, 45, 4}},
            {{141, 92, 23, 22}, {144, 0, 20, 20}, {35, 143, 16, 16}, {150, 20, 14, 14}},
            {{53, 144, 16, 16}, {69, 126, 31, 31}, {100, 127, 32, 30}, {132, 126, 32, 32}},
            {{0, 0, 47, 22}, {0, 24, 19, 23}, {19, 23, 21, 11}, {19, 34, 22, 12}}
    };
    /**
     * Three rings of eight points each, with radii 18, 54 and 90. The diagonal points use about
     * 0.7 times the radius (14, 38 and 64). drawRing picks the ring with the first index.
     */
    static final int[][][] RING_OFFSETS = {
            {{-18, 0}, {-14, 14}, {0, 18}, {14, 14}, {18, 0}, {14, -14}, {0, -18}, {-14, -14}},
            {{-54, 0}, {-38, 38}, {0, 54}, {38, 38}, {54, 0}, {38, -38}, {0, -54}, {-38, -38}},
            {{-90, 0}, {-64, 64}, {0, 90}, {64, 64}, {90, 0}, {64, -64}, {0, -90}, {-64, -64}}
    };
    /**
     * Indexed by fallStep, which must stay within 0..18. The landing tests need the current feet
     * at or below a segment top while feet + FALL_SPEEDS[fallStep] is above it, which is only
     * possible for a negative entry, so only indexes 7 and up can land. Jumps start at 2 (32),
     * long jumps at 0 (48), falls at 7 (-8) and entries at 10 (-24).
     */
    static final int[] FALL_SPEEDS = {
            48, 40, 32, 24, 16, 8, 0,
            -8, -16, -24, -32, -40, -48,
            -50, -52, -54, -56, -58, -60
    };
    /**
     * Index into FALL_SPEEDS. A value outside 0..18 makes the landing tests throw
     * ArrayIndexOutOfBoundsException.
     */
    int fallStep;

    // Loads all player images from one packed resource
    static {
        try {
            // The resource is loaded through String's class with an absolute path, so it is found
            // from the root of the application's resources. If it is absent, getResourceAsStream
            // returns null, the read below throws, and the empty catch leaves every image null.
            InputStream in = Class.forName("java.lang.String").getResourceAsStream("/image/player.map");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int data;
            // Copies one byte per read() call until read() returns -1, so the whole resource ends
            // up in memory before any image is decoded.
            while ((data = in.read()) != -1) {
                baos.write(data);
            }
            in.close();
            in = null;
            // From here on data is reused as the running byte offset into allData.
            data = 0;
            byte[] allData = baos.toByteArray();
            baos.close();
            baos = null;
            // Each image is decoded from a slice of allData that starts at the running offset.
            // With the sizes above, the offsets are 0, 6152, 12468, 12954, 13429, 13751 and 14076,
            // so the resource must hold at least 15131 bytes. An exception at any step stops the
            // chain and leaves that image and every later one null.
            spriteSheetRight = Image.createImage(allData, data, SHEET_SIZES[0]);
            data += SHEET_SIZES[0];
            spriteSheetLeft = Image.createImage(allData, data, SHEET_SIZES[1]);
            data += SHEET_SIZES[1];
            auxSheetA = Image.createImage(allData, data, SHEET_SIZES[2]);
            data += SHEET_SIZES[2];
            auxSheetB = Image.createImage(allData, data, SHEET_SIZES[3]);
            data += SHEET_SIZES[3];
            auxSheetC = Image.createImage(allData, data, SHEET_SIZES[4]);
            data += SHEET_SIZES[4];
            auxSheetD = Image.createImage(allData, data, SHEET_SIZES[5]);
            data += SHEET_SIZES[5];
            // The last slice does not advance data, because no image follows it.
            auxSheetE = Image.createImage(allData, data, SHEET_SIZES[6]);
            // Both references to the packed bytes are dropped before System.gc(), so the buffer is
            // unreachable when collection is requested.
            allData = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Puts the player at the top, 60 pixels past Stage.scrollX, in STATE_ENTER with fallStep
     * 10. It also refills lives and health.
     */
    public final void resetForEntry() {
        facing = FACE_RIGHT;
        state = STATE_ENTER;
        // FALL_SPEEDS[10] is -24, so landAfterEntry accepts a feet level that has gone up to 23
        // pixels past a segment top since the previous step.
        fallStep = 10;
        posY = 0;
        posX = Stage.scrollX + 60;
        lives = 2;
        health = 5;
        energy = 44;
        hitCount = 0;
        frame = 0;
        airTime = 0;
        frameTick = 0;
        width = 30;
        feetOffset = 34;
        timer = 0;
        showOverlay = true;
    }

    /**
     * Gives the same refills as resetForEntry but starts standing at (30, 120) instead of entering
     * from the top. Unlike resetForEntry it also clears animCounter, and it leaves fallStep, lastX
     * and lastY as they were.
     */
    public final void resetForRespawn() {
        facing = FACE_RIGHT;
        state = STATE_STAND;
        lives = 2;
        health = 5;
        energy = 44;
        hitCount = 0;
        frame = 0;
        airTime = 0;
        frameTick = 0;
        animCounter = 0;
        width = 30;
        feetOffset = 34;
        posX = 30;
        posY = 120;
        timer = 0;
        showOverlay = true;
    }

    /**
     * Unlike the two resets, this keeps lives and hitCount.
     */
    public final void setLevelStart() {
        facing = FACE_RIGHT;
        state = STATE_STAND;
        airTime = 0;
        health = 5;
        energy = 44;
        // frameTick is not reset here, so a leftover count of 1 lets the first idle toggle in
        // STAND come after one paint instead of two.
        frame = 0;
        width = 30;
        feetOffset = 34;
        platformType = 0;
        timer = 0;
        showOverlay = true;
        // Start height for each stage. x is 30 on every stage. A stageIndex outside 0..5 matches
        // no case and leaves posX and posY where they were.
        switch (Stage.stageIndex) {
            case 0:
                posX = 30;
                posY = 120;
                break;
            case 1:
                posX = 30;
                posY = 140;
                break;
            case 2:
                posX = 30;
                posY = 124;
                break;
            case 3:
                posX = 30;
                posY = 86;
                break;
            case 4:
                posX = 30;
                posY = 158;
                break;
            case 5:
                posX = 30;
                posY = 128;
                break;
        }
    }

    /**
     * Draws the current state and advances it in the same call: frame counters, timed key jumps,
     * the end of landing, hurt recovery, death and the one-time spawns of special moves all happen
     * here. Animation speed therefore follows how often paint is called. The method leaves the
     * clip set to the last rectangle it drew.
     */
    public final void paint(Graphics g, GameCanvas game) {
        switch (state) {
            case STATE_STAND:
                switch (facing) {
                    case FACE_LEFT:
                        if (showOverlay) {
                            // Each draw clips to the frame's rectangle on screen and then draws
                            // the whole sheet shifted back by the frame's sheet position, so only
                            // that frame shows. Anchor 20 is Graphics.TOP | Graphics.LEFT. For
                            // example, frame [0][2] sits at (59, 38) and is 33 by 38, so with posX
                            // 100 the sheet is drawn at x 41 under a clip from 100 to 133.
                            g.setClip(posX, posY, SPRITE_FRAMES[0][2][2], SPRITE_FRAMES[0][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[0][2][0],
                                    posY - SPRITE_FRAMES[0][2][1], 20);
                            drawEffects(g, game);
                        } else {
                            // The idle animation uses field 4 to move the clip and the image down
                            // together: 1 pixel for frame 0 and 0 pixels for frame 1.
                            g.setClip(posX, posY + SPRITE_FRAMES[0][frame][4],
                                    SPRITE_FRAMES[0][frame][2], SPRITE_FRAMES[0][frame][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[0][frame][0],
                                    posY - SPRITE_FRAMES[0][frame][1] + SPRITE_FRAMES[0][frame][4],
                                    20);
                            frameTick++;
                            if (frameTick == 2) {
                                // Trace from frame 0: frameTick goes to 1, then to 2, which sets
                                // frame to 1 and resets the count. Two paints later frame goes
                                // back to 0, so each idle frame shows for two paints.
                                frame = (frame < 1) ? (frame + 1) : 0;
                                frameTick = 0;
                            }
                        }
                        break;
                    case FACE_RIGHT:
                        if (showOverlay) {
                            g.setClip(posX, posY, SPRITE_FRAMES[0][2][2], SPRITE_FRAMES[0][2][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[0][2][0],
                                    posY - SPRITE_FRAMES[0][2][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX, posY + SPRITE_FRAMES[0][frame][4],
                                    SPRITE_FRAMES[0][frame][2], SPRITE_FRAMES[0][frame][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[0][frame][0],
                                    posY - SPRITE_FRAMES[0][frame][1] + SPRITE_FRAMES[0][frame][4],
                                    20);
                            frameTick++;
                            if (frameTick == 2) {
                                frame = (frame < 1) ? (frame + 1) : 0;
                                frameTick = 0;
                            }
                        }
                        break;
                }
                // game.lastKeyOneTime is a pending timestamp, with 0 meaning none. The transition fires on
                // the first paint more than 250 ms after it, and clearing it makes it fire once.
                // This is checked only in STAND and WALK.
                if (game.lastKeyOneTime > 0 && System.currentTimeMillis() - game.lastKeyOneTime > 250) {
                    state = STATE_LONG_JUMP;
                    frame = 0;
                    fallStep = 0;
                    lastX = posX;
                    lastY = posY;
                    game.lastKeyOneTime = 0;
                }
                // Checked after lastKeyOneTime, so when both are due on the same paint, STATE_JUMP
                // wins. lastX and lastY then keep the values the long jump branch just recorded.
                if (game.lastKeyUpTime > 0 && System.currentTimeMillis() - game.lastKeyUpTime > 250) {
                    state = STATE_JUMP;
                    frame = 0;
                    fallStep = 2;
                    game.lastKeyUpTime = 0;
                }
                break;
            case STATE_WALK:
                switch (facing) {
                    case FACE_LEFT:
                        if (showOverlay) {
                            // The left-facing walk ignores fields 4 and 5 and draws every frame
                            // with its top-left at posX, posY.
                            g.setClip(posX, posY, SPRITE_FRAMES[1][frame][2], SPRITE_FRAMES[1][frame][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[1][frame][0],
                                    posY - SPRITE_FRAMES[1][frame][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX, posY, SPRITE_FRAMES[1][frame][2], SPRITE_FRAMES[1][frame][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[1][frame][0],
                                    posY - SPRITE_FRAMES[1][frame][1], 20);
                        }
                        // Walk frames advance on every paint, cycling 0, 1, 2, 3 whether or not
                        // showOverlay is set.
                        frame = (frame < 3) ? (frame + 1) : 0;
                        break;
                    case FACE_RIGHT:
                        if (showOverlay) {
                            // The right-facing walk shifts x by field 4 minus 8 and y by field 5.
                            // Frame 2 has 3 and 1, so its clip starts at (posX - 5, posY + 1).
                            // Frame 0 has 0 and 0, so its clip starts at posX - 8.
                            g.setClip(posX + SPRITE_FRAMES[1][frame][4] - 8,
                                    posY + SPRITE_FRAMES[1][frame][5],
                                    SPRITE_FRAMES[1][frame][2], SPRITE_FRAMES[1][frame][3]);
                            g.drawImage(spriteSheetRight,
                                    posX + SPRITE_FRAMES[1][frame][4] - SPRITE_FRAMES[1][frame][0] - 8,
                                    posY + SPRITE_FRAMES[1][frame][5] - SPRITE_FRAMES[1][frame][1],
                                    20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX + SPRITE_FRAMES[1][frame][4] - 8,
                                    posY + SPRITE_FRAMES[1][frame][5],
                                    SPRITE_FRAMES[1][frame][2], SPRITE_FRAMES[1][frame][3]);
                            g.drawImage(spriteSheetRight,
                                    posX + SPRITE_FRAMES[1][frame][4] - SPRITE_FRAMES[1][frame][0] - 8,
                                    posY + SPRITE_FRAMES[1][frame][5] - SPRITE_FRAMES[1][frame][1],
                                    20);
                        }
                        frame = (frame < 3) ? (frame + 1) : 0;
                        break;
                }
                if (game.lastKeyOneTime > 0 && System.currentTimeMillis() - game.lastKeyOneTime > 250) {
                    state = STATE_LONG_JUMP;
                    frame = 0;
                    fallStep = 0;
                    lastX = posX;
                    lastY = posY;
                    game.lastKeyOneTime = 0;
                }
                if (game.lastKeyUpTime > 0 && System.currentTimeMillis() - game.lastKeyUpTime > 250) {
                    state = STATE_JUMP;
                    frame = 0;
                    fallStep = 2;
                    game.lastKeyUpTime = 0;
                }
                break;
            case STATE_CROUCH:
                switch (facing) {
                    case FACE_LEFT:
                        if (showOverlay) {
                            // Crouch is the single 33 by 25 frame [2][2], drawn with its top at
                            // posY and never animated. frame is left untouched.
                            g.setClip(posX, posY, SPRITE_FRAMES[2][2][2], SPRITE_FRAMES[2][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[2][2][0],
                                    posY - SPRITE_FRAMES[2][2][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][2][2], SPRITE_FRAMES[2][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[2][2][0],
                                    posY - SPRITE_FRAMES[2][2][1], 20);
                        }
                        break;
                    case FACE_RIGHT:
                        if (showOverlay) {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][2][2], SPRITE_FRAMES[2][2][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[2][2][0],
                                    posY - SPRITE_FRAMES[2][2][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][2][2], SPRITE_FRAMES[2][2][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[2][2][0],
                                    posY - SPRITE_FRAMES[2][2][1], 20);
                        }
                        break;
                }
                break;
            case STATE_DIAGONAL_JUMP:
            case STATE_JUMP:
            case STATE_DROP:
                // The three airborne states share the one frame [2][0] and never advance frame.
                switch (facing) {
                    case FACE_LEFT:
                        if (showOverlay) {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                        }
                        break;
                    case FACE_RIGHT:
                        if (showOverlay) {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                        }
                        break;
                }
                break;
            case STATE_LONG_JUMP:
            case STATE_LONG_DIAGONAL_JUMP:
                switch (facing) {
                    case FACE_LEFT:
                        if (showOverlay) {
                            // A long jump draws three images in order: frame [2][1] at the
                            // take-off point lastX, lastY, the same frame at the midpoint, and
                            // [2][0] at the current position, so the current pose is drawn last.
                            // For example, lastX 40 and posX 60 give a midpoint x of 50. The shift
                            // by one rounds toward negative infinity when the sum is negative.
                            g.setClip(lastX, lastY, SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetLeft, lastX - SPRITE_FRAMES[2][1][0],
                                    lastY - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip((lastX + posX) >> 1, (lastY + posY) >> 1,
                                    SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetLeft,
                                    ((lastX + posX) >> 1) - SPRITE_FRAMES[2][1][0],
                                    ((lastY + posY) >> 1) - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(lastX, lastY, SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetLeft, lastX - SPRITE_FRAMES[2][1][0],
                                    lastY - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip((lastX + posX) >> 1, (lastY + posY) >> 1,
                                    SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetLeft,
                                    ((lastX + posX) >> 1) - SPRITE_FRAMES[2][1][0],
                                    ((lastY + posY) >> 1) - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                        }
                        break;
                    case FACE_RIGHT:
                        if (showOverlay) {
                            g.setClip(lastX, lastY, SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetRight, lastX - SPRITE_FRAMES[2][1][0],
                                    lastY - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip((lastX + posX) >> 1, (lastY + posY) >> 1,
                                    SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetRight,
                                    ((lastX + posX) >> 1) - SPRITE_FRAMES[2][1][0],
                                    ((lastY + posY) >> 1) - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                            drawEffects(g, game);
                        } else {
                            g.setClip(lastX, lastY, SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetRight, lastX - SPRITE_FRAMES[2][1][0],
                                    lastY - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip((lastX + posX) >> 1, (lastY + posY) >> 1,
                                    SPRITE_FRAMES[2][1][2], SPRITE_FRAMES[2][1][3]);
                            g.drawImage(spriteSheetRight,
                                    ((lastX + posX) >> 1) - SPRITE_FRAMES[2][1][0],
                                    ((lastY + posY) >> 1) - SPRITE_FRAMES[2][1][1], 20);
                            g.setClip(posX, posY, SPRITE_FRAMES[2][0][2], SPRITE_FRAMES[2][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[2][0][0],
                                    posY - SPRITE_FRAMES[2][0][1], 20);
                        }
                        break;
                }
                break;
            case STATE_ENTER:
                // Draws the tall 5 by 54 frame [11][0] 14 pixels right of posX, with no animation.
                // The change to STATE_LAND happens in landAfterEntry, not here.
                g.setClip(posX + 14, posY, SPRITE_FRAMES[11][0][2], SPRITE_FRAMES[11][0][3]);
                g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[11][0][0] + 14, posY - SPRITE_FRAMES[11][0][1], 20);
                break;
            case STATE_LAND:
                switch (frame) {
                    case 0:
                        // Landing frame 0 uses [11][1] shifted 2 pixels right, and frame 1 uses
                        // the wider [11][2] shifted 5 pixels left, both from the right-facing
                        // sheet whatever the facing.
                        g.setClip(posX + 2, posY, SPRITE_FRAMES[11][1][2], SPRITE_FRAMES[11][1][3]);
                        g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[11][1][0] + 2, posY - SPRITE_FRAMES[11][1][1], 20);
                        break;
                    case 1:
                        g.setClip(posX - 5, posY, SPRITE_FRAMES[11][2][2], SPRITE_FRAMES[11][2][3]);
                        g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[11][2][0] - 5, posY - SPRITE_FRAMES[11][2][1], 20);
                        break;
                }
                // Plays frames 0 and 1 once, then returns to STAND. frame must be 0 on entry,
                // which landAfterEntry ensures.
                frame++;
                if (frame == 2) {
                    state = STATE_STAND;
                    timer = 0;
                    frame = 0;
                    airTime = 0;
                }
                break;
            case STATE_HURT:
                // Both branches draw the same frame [5][0]. Only the vertical position changes
                // with pendingState.
                if (pendingState != STATE_CROUCH) {
                    switch (facing) {
                        case FACE_LEFT:
                            g.setClip(posX, posY, SPRITE_FRAMES[5][0][2], SPRITE_FRAMES[5][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[5][0][0],
                                    posY - SPRITE_FRAMES[5][0][1], 20);
                            break;
                        case FACE_RIGHT:
                            g.setClip(posX, posY, SPRITE_FRAMES[5][0][2], SPRITE_FRAMES[5][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[5][0][0],
                                    posY - SPRITE_FRAMES[5][0][1], 20);
                            break;
                    }
                } else {
                    switch (facing) {
                        case FACE_LEFT:
                            g.setClip(posX, posY - 17, SPRITE_FRAMES[5][0][2], SPRITE_FRAMES[5][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[5][0][0],
                                    posY - 17 - SPRITE_FRAMES[5][0][1], 20);
                            break;
                        case FACE_RIGHT:
                            g.setClip(posX, posY - 17, SPRITE_FRAMES[5][0][2], SPRITE_FRAMES[5][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[5][0][0],
                                    posY - 17 - SPRITE_FRAMES[5][0][1], 20);
                            break;
                    }
                }
                // The hurt pose shows for four paints. animCounter goes back to 0 either way, so
                // the next hurt again lasts four paints.
                if (++animCounter >= 4) {
                    animCounter = 0;
                    if (health > 0) {
                        // Returns to pendingState without resetting frame, so the resumed state
                        // continues from whatever frame value is left.
                        state = pendingState;
                        timer = 0;
                    } else {
                        frame = 0;
                        state = STATE_BURST;
                        // Assigned after state, so savedState holds STATE_BURST, not STATE_HURT.
                        savedState = state;
                        // On death, every enemy whose type is nonzero and below 8 and whose phase
                        // is not already 10 is put in phase 10 at frame 0. Type 0 and types 8 and
                        // above are left alone.
                        for (int i = 0; i < game.enemies.length; i++) {
                            if (game.enemies[i].type != 0
                                    && game.enemies[i].type < 8
                                    && game.enemies[i].phase != 10) {
                                game.enemies[i].phase = 10;
                                game.enemies[i].frame = 0;
                            }
                        }
                    }
                }
                break;
            case STATE_BURST:
                switch (frame) {
                    case 0:
                        // Frame 0 draws [6][0], [6][1] and [6][2] together. The shifts 5, 9 and 13
                        // are about half of each frame's size (10 by 10, 17 by 18, 27 by 26), so
                        // all three are centred near (posX + 16, posY + 15).
                        g.setClip(posX - 5 + 16, posY - 5 + 15,
                                SPRITE_FRAMES[6][0][2], SPRITE_FRAMES[6][0][3]);
                        g.drawImage(spriteSheetRight,
                                posX - 5 - SPRITE_FRAMES[6][0][0] + 16,
                                posY - 5 - SPRITE_FRAMES[6][0][1] + 15, 20);
                        g.setClip(posX - 9 + 16, posY - 9 + 15,
                                SPRITE_FRAMES[6][1][2], SPRITE_FRAMES[6][1][3]);
                        g.drawImage(spriteSheetRight,
                                posX - 9 - SPRITE_FRAMES[6][1][0] + 16,
                                posY - 9 - SPRITE_FRAMES[6][1][1] + 15, 20);
                        g.setClip(posX - 13 + 16, posY - 13 + 15,
                                SPRITE_FRAMES[6][2][2], SPRITE_FRAMES[6][2][3]);
                        g.drawImage(spriteSheetRight,
                                posX - 13 - SPRITE_FRAMES[6][2][0] + 16,
                                posY - 13 - SPRITE_FRAMES[6][2][1] + 15, 20);
                        break;
                    case 1:
                        // Frames 1 to 8 spread copies outward. Ring 0 is drawn with frame sizes 0
                        // and 1, and rings 1 and 2 with sizes 0, 1 and 2. Each call passes the
                        // half-size that matches the frame as radius.
                        drawRing(g, 0, 0, 5);
                        break;
                    case 2:
                        drawRing(g, 0, 1, 9);
                        break;
                    case 3:
                        drawRing(g, 1, 0, 5);
                        break;
                    case 4:
                        drawRing(g, 1, 1, 9);
                        break;
                    case 5:
                        drawRing(g, 1, 2, 13);
                        break;
                    case 6:
                        drawRing(g, 2, 0, 5);
                        break;
                    case 7:
                        drawRing(g, 2, 1, 9);
                        break;
                    case 8:
                        drawRing(g, 2, 2, 13);
                        break;
                }
                // frame runs 0 to 8 and wraps to 0 after nine paints, and that wrap is what ends
                // the burst.
                frame = (frame < 8) ? (frame + 1) : 0;
                if (frame == 0) {
                    // Pre-decrement test. Starting from 2, the first two bursts re-enter the
                    // player (lives 1 and 0), and the third drops to -1 and changes the screen.
                    if (--lives >= 0) {
                        health = 5;
                        energy = 44;
                        state = STATE_ENTER;
                        feetOffset = 34;
                        fallStep = 10;
                        // lastY keeps the height where the player burst, while posY restarts at 0
                        // for the new entry. fallStep 10 is the same value resetForEntry uses.
                        lastY = posY;
                        posY = 0;
                        posX = Stage.scrollX + 60;
                    } else {
                        // With no lives left, this switches game.screen and starts music, and
                        // state is left as STATE_BURST.
                        game.screen = 10;
                        game.playMusic(6, -1);
                    }
                }
                break;
            case STATE_SPECIAL_WAVE:
                switch (facing) {
                    case FACE_LEFT:
                        g.setClip(posX, posY, SPRITE_FRAMES[3][1][2], SPRITE_FRAMES[3][1][3]);
                        g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[3][1][0],
                                posY - SPRITE_FRAMES[3][1][1], 20);
                        // Bullet pool: freePlayerBulletSlots lists indexes into playerBullets,
                        // freePlayerBulletCount is the next unused position, and -1 marks a
                        // position with no bullet to hand out. A spawn fills that bullet and
                        // advances the count. Once the count reaches the array length or lands on
                        // -1, spawns are skipped without notice. Only frame 0 spawns here, and
                        // frame rises on every paint, so each entry into this state fires one
                        // wave.
                        if (frame == 0 && game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 7;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 10;
                            // The left wave starts 40 pixels left of posX with phase -20, and the
                            // right wave at posX + 4 with phase 20, both 12 pixels below posY.
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 40;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 12;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = -20;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 47;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 22;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                            game.freePlayerBulletCount++;
                        }
                        break;
                    case FACE_RIGHT:
                        // The right-facing pose is shifted 12 pixels left by field 4 of [3][1],
                        // while the left-facing pose is drawn at posX.
                        g.setClip(posX - SPRITE_FRAMES[3][1][4], posY,
                                SPRITE_FRAMES[3][1][2], SPRITE_FRAMES[3][1][3]);
                        g.drawImage(spriteSheetRight,
                                posX - SPRITE_FRAMES[3][1][0] - SPRITE_FRAMES[3][1][4],
                                posY - SPRITE_FRAMES[3][1][1], 20);
                        if (frame == 0 && game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 7;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 1;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 10;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 4;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 12;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 20;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 47;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 22;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                            game.freePlayerBulletCount++;
                        }
                        break;
                }
                // frame is never reset in this state, so after frame 0 it only guards against
                // spawning a second wave.
                frame++;
                break;
            case STATE_SPECIAL_BEAM:
                if (facing == FACE_LEFT) {
                    g.setClip(posX, posY, SPRITE_FRAMES[0][2][2], SPRITE_FRAMES[0][2][3]);
                    g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[0][2][0],
                            posY - SPRITE_FRAMES[0][2][1], 20);
                } else {
                    g.setClip(posX, posY, SPRITE_FRAMES[0][2][2], SPRITE_FRAMES[0][2][3]);
                    g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[0][2][0],
                            posY - SPRITE_FRAMES[0][2][1], 20);
                }
                // frame 0 marks the spawn as not yet done. After the pool is cleared and the beam
                // spawned, frame is set to 1, so later paints only draw the pose.
                if (frame == 0) {
                    // Sets every player bullet's kind to 0 and rebuilds the slot list as 0, 1, 2,
                    // … with the count at 0, so spawning restarts from index 0. Each slot value is
                    // used to index playerBullets, so the slot list must not be longer than
                    // playerBullets.
                    for (int i = 0; i < game.playerBullets.length; i++) {
                        game.playerBullets[i].kind = 0;
                    }
                    for (int i = 0; i < game.freePlayerBulletSlots.length; i++) {
                        game.freePlayerBulletSlots[i] = i;
                    }
                    game.freePlayerBulletCount = 0;
                    switch (facing) {
                        case FACE_LEFT:
                            if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                    && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 8;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 10;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 15;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 11;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                                // The width spans from the spawn point to Stage.scrollX on the
                                // left. The right-facing case spans to Stage.scrollX + 176.
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = posX - Stage.scrollX;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 2;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                                game.freePlayerBulletCount++;
                            }
                            break;
                        case FACE_RIGHT:
                            if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                    && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 8;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 10;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 33;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 11;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                                // Example: with scrollX 40 and posX 100, a right-facing beam
                                // starts at x 133 with width 116, and a left-facing one starts at
                                // x 85 with width 60.
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = Stage.scrollX + 176 - posX;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 2;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                                game.freePlayerBulletCount++;
                            }
                            break;
                    }
                    frame = 1;
                }
                break;
            case STATE_SPECIAL_PILLARS:
                switch (facing) {
                    case FACE_LEFT:
                        // The pose [4][1] is drawn 8 pixels down, with the small frame [12][1] 20
                        // pixels below it. That frame comes from the right-facing sheet even when
                        // facing left.
                        g.setClip(posX, posY + 8, SPRITE_FRAMES[4][1][2], SPRITE_FRAMES[4][1][3]);
                        g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[4][1][0],
                                posY - SPRITE_FRAMES[4][1][1] + 8, 20);
                        g.setClip(posX + 3, posY + 8 + 20,
                                SPRITE_FRAMES[12][1][2], SPRITE_FRAMES[12][1][3]);
                        g.drawImage(spriteSheetRight,
                                posX + 3 - SPRITE_FRAMES[12][1][0],
                                posY - SPRITE_FRAMES[12][1][1] + 8 + 20, 20);
                        break;
                    case FACE_RIGHT:
                        g.setClip(posX - 4, posY + 8, SPRITE_FRAMES[4][1][2], SPRITE_FRAMES[4][1][3]);
                        g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[4][1][0] - 4,
                                posY - SPRITE_FRAMES[4][1][1] + 8, 20);
                        g.setClip(posX - 4 + 10, posY + 8 + 20,
                                SPRITE_FRAMES[12][1][2], SPRITE_FRAMES[12][1][3]);
                        g.drawImage(spriteSheetRight,
                                posX - 4 + 10 - SPRITE_FRAMES[12][1][0],
                                posY - SPRITE_FRAMES[12][1][1] + 8 + 20, 20);
                        break;
                }
                if (frame == 0) {
                    for (int i = 0; i < game.playerBullets.length; i++) {
                        game.playerBullets[i].kind = 0;
                    }
                    for (int i = 0; i < game.freePlayerBulletSlots.length; i++) {
                        game.freePlayerBulletSlots[i] = i;
                    }
                    game.freePlayerBulletCount = 0;
                    for (int i = 0; i < 3; i++) {
                        if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 9;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 2;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x =
                                    (Stage.scrollX + 23) + (i << 5) + (i << 4) + (i << 2);
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 10;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = 0;
                            game.freePlayerBulletCount++;
                        }
                    }
                    // Each pillar checks the pool on its own, but the pool was just emptied, so
                    // all three spawn unless the slot list is shorter than three.
                    frame = 1;
                }
                break;
            case STATE_SPECIAL_RING:
                switch (facing) {
                    case FACE_LEFT:
                        // The ring pose [4][0] is drawn 9 pixels above posY, and the small frame
                        // [12][0] 13 pixels above that and 2 pixels to the left.
                        g.setClip(posX, posY - 9, SPRITE_FRAMES[4][0][2], SPRITE_FRAMES[4][0][3]);
                        g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[4][0][0],
                                posY - SPRITE_FRAMES[4][0][1] - 9, 20);
                        g.setClip(posX - 2, posY - 9 - 13,
                                SPRITE_FRAMES[12][0][2], SPRITE_FRAMES[12][0][3]);
                        g.drawImage(spriteSheetRight,
                                posX - 2 - SPRITE_FRAMES[12][0][0],
                                posY - SPRITE_FRAMES[12][0][1] - 9 - 13, 20);
                        break;
                    case FACE_RIGHT:
                        g.setClip(posX, posY - 9, SPRITE_FRAMES[4][0][2], SPRITE_FRAMES[4][0][3]);
                        g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[4][0][0],
                                posY - SPRITE_FRAMES[4][0][1] - 9, 20);
                        g.setClip(posX - 2, posY - 9 - 13,
                                SPRITE_FRAMES[12][0][2], SPRITE_FRAMES[12][0][3]);
                        g.drawImage(spriteSheetRight,
                                posX - 2 - SPRITE_FRAMES[12][0][0],
                                posY - SPRITE_FRAMES[12][0][1] - 9 - 13, 20);
                        break;
                }
                if (frame == 0) {
                    for (int i = 0; i < game.playerBullets.length; i++) {
                        game.playerBullets[i].kind = 0;
                    }
                    for (int i = 0; i < game.freePlayerBulletSlots.length; i++) {
                        game.freePlayerBulletSlots[i] = i;
                    }
                    game.freePlayerBulletCount = 0;
                    for (int i = 0; i < 8; i++) {
                        if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 10;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            // Each of the eight bullets gets its own ring point in facing, 0..7, and
                            // all eight start at the same point.
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = i;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 15;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY - 7;
                            // These eight bullets use slot 3 and a 27 by 26 size, and unlike the
                            // wave and beam they set no originX or originY here.
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 3;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 27;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 26;
                            game.freePlayerBulletCount++;
                        }
                    }
                    frame = 1;
                }
                break;
        }
    }

    /**
     * Draws one burst frame size at each of the eight points of one ring around (posX + 16, posY +
     * 15). Each point is moved up and left by radius, and callers pass about half the frame's
     * size, so each copy is centred on its point. Example: sizeIndex 1, frameIndex 1, radius 9 and
     * first point (-54, 0) give a clip at (posX - 47, posY + 6), 17 by 18.
     */
    public final void drawRing(Graphics g, int sizeIndex, int frameIndex, int radius) {
        for (int i = 0; i < RING_OFFSETS[sizeIndex].length; i++) {
            g.setClip(posX + RING_OFFSETS[sizeIndex][i][0] - radius + 16,
                    posY + RING_OFFSETS[sizeIndex][i][1] - radius + 15,
                    SPRITE_FRAMES[6][frameIndex][2], SPRITE_FRAMES[6][frameIndex][3]);
            g.drawImage(spriteSheetRight,
                    posX + RING_OFFSETS[sizeIndex][i][0] - radius
                            - SPRITE_FRAMES[6][frameIndex][0] + 16,
                    posY + RING_OFFSETS[sizeIndex][i][1] - radius
                            - SPRITE_FRAMES[6][frameIndex][1] + 15,
                    20);
        }
    }

    /**
     * weapon selects one of four firing patterns, 0..3. stepCounter is pre-incremented on every
     * call and returned to 0 only in each pattern's last case, so it must not be above that case
     * when weapon changes, or the pattern never matches again. facing 0 here is FACE_LEFT.
     */
    public final void drawEffects(Graphics g, GameCanvas game) {
        switch (weapon) {
            case 0:
                // Weapon 0 runs a three-call cycle. Call 1 draws the muzzle frame and fires one
                // forward shot, calls 2 and 3 draw frame [8][1] above and below the muzzle with
                // the pair spreading from 20 to 40 pixels apart, and call 3 also fires one shot up
                // and one down before resetting.
                switch (++stepCounter) {
                    case 1:
                        if (facing == 0) {
                            // The muzzle frame [8][0] is 32 by 32, drawn 18 pixels left of posX
                            // from the left sheet or 20 pixels right of it from the right sheet.
                            g.setClip(posX - 18, posY - 5, SPRITE_FRAMES[8][0][2], SPRITE_FRAMES[8][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[8][0][0] - 18,
                                    posY - SPRITE_FRAMES[8][0][1] - 5, 20);
                        } else {
                            g.setClip(posX + 20, posY - 5, SPRITE_FRAMES[8][0][2], SPRITE_FRAMES[8][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][0][0] + 20,
                                    posY - SPRITE_FRAMES[8][0][1] - 5, 20);
                        }
                        if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 6;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 29;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 5;
                            if (facing == 0) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 0;
                                // The sign of phase follows facing, -30 to the left and 30 to the
                                // right. The 29 by 5 shot starts at posX - 32 or posX + 25, 10
                                // pixels below posY.
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = -30;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 32;
                            } else {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 30;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 25;
                            }
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 10;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 2;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                            game.freePlayerBulletCount++;
                        }
                        break;
                    case 2:
                        if (facing == 0) {
                            g.setClip(posX - 5, posY - 5, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] - 5, 20);
                            g.setClip(posX - 5, posY + 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] + 15, 20);
                        } else {
                            g.setClip(posX + 25, posY - 5, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] - 5, 20);
                            g.setClip(posX + 25, posY + 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] + 15, 20);
                        }
                        break;
                    case 3:
                        if (facing == 0) {
                            g.setClip(posX - 5, posY - 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] - 15, 20);
                            g.setClip(posX - 5, posY + 25, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] + 25, 20);
                        } else {
                            g.setClip(posX + 25, posY - 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] - 15, 20);
                            g.setClip(posX + 25, posY + 25, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] + 25, 20);
                        }
                        // Two vertical shots start from the front edge. i = 0 goes up with speed
                        // -30 from posY - 28 and facing 2, and i = 1 goes down with speed 30 from
                        // posY + 42 and facing 3. Each checks the pool separately, so a nearly
                        // full pool may spawn only the first.
                        for (int i = 0; i < 2; i++) {
                            if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                    && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 4;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 7;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 13;
                                if (facing == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 1;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 29;
                                }
                                if (i == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 2;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = -30;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY - 28;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 3;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 30;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 42;
                                }
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                                game.freePlayerBulletCount++;
                            }
                        }
                        // The reset comes after the spawns, so the next call pre-increments to 1
                        // and the cycle starts again at the muzzle step.
                        stepCounter = 0;
                        break;
                }
                break;
            case 1:
                // Weapon 1 does nothing on calls 1 and 2, so its cycle is five calls long. Call 3
                // fires a wider 58 by 12 shot, and calls 4 and 5 repeat weapon 0's spreading
                // frames and vertical pair.
                switch (++stepCounter) {
                    case 3:
                        if (facing == 0) {
                            g.setClip(posX - 18, posY - 5, SPRITE_FRAMES[8][0][2], SPRITE_FRAMES[8][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[8][0][0] - 18,
                                    posY - SPRITE_FRAMES[8][0][1] - 5, 20);
                        } else {
                            g.setClip(posX + 20, posY - 5, SPRITE_FRAMES[8][0][2], SPRITE_FRAMES[8][0][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][0][0] + 20,
                                    posY - SPRITE_FRAMES[8][0][1] - 5, 20);
                        }
                        if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 1;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 58;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 12;
                            if (facing == 0) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = -20;
                                // The wide shot starts at posX - 61 on the left or posX + 54 on
                                // the right, so it begins farther ahead than weapon 0's shot.
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 61;
                            } else {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 20;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 54;
                            }
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 6;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 6;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                            game.freePlayerBulletCount++;
                        }
                        break;
                    case 4:
                        if (facing == 0) {
                            g.setClip(posX - 5, posY - 5, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] - 5, 20);
                            g.setClip(posX - 5, posY + 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] + 15, 20);
                        } else {
                            g.setClip(posX + 25, posY - 5, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] - 5, 20);
                            g.setClip(posX + 25, posY + 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] + 15, 20);
                        }
                        break;
                    case 5:
                        if (facing == 0) {
                            g.setClip(posX - 5, posY - 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] - 15, 20);
                            g.setClip(posX - 5, posY + 25, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] - 5,
                                    posY - SPRITE_FRAMES[8][1][1] + 25, 20);
                        } else {
                            g.setClip(posX + 25, posY - 15, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] - 15, 20);
                            g.setClip(posX + 25, posY + 25, SPRITE_FRAMES[8][1][2], SPRITE_FRAMES[8][1][3]);
                            g.drawImage(spriteSheetRight, posX - SPRITE_FRAMES[8][1][0] + 25,
                                    posY - SPRITE_FRAMES[8][1][1] + 25, 20);
                        }
                        for (int i = 0; i < 2; i++) {
                            if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                    && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 4;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 7;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 13;
                                if (facing == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 1;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 29;
                                }
                                if (i == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 2;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = -30;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY - 28;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 3;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 30;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 42;
                                }
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                                game.freePlayerBulletCount++;
                            }
                        }
                        stepCounter = 0;
                        break;
                }
                break;
            case 2:
                // Weapon 2 also draws nothing on call 1. Calls 2 to 4 draw frames [15][0], [15][1]
                // and [15][2] at shifting offsets, and call 5 draws nothing and fires up to three
                // bullets.
                switch (++stepCounter) {
                    case 2:
                        if (facing == 0) {
                            g.setClip(posX - 13, posY - 2, SPRITE_FRAMES[15][0][2], SPRITE_FRAMES[15][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][0][0] - 13,
                                    posY - SPRITE_FRAMES[15][0][1] - 2, 20);
                        } else {
                            g.setClip(posX + 20, posY - 2, SPRITE_FRAMES[15][0][2], SPRITE_FRAMES[15][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][0][0] + 20,
                                    posY - SPRITE_FRAMES[15][0][1] - 2, 20);
                        }
                        break;
                    case 3:
                        if (facing == 0) {
                            g.setClip(posX - 7, posY + 3, SPRITE_FRAMES[15][1][2], SPRITE_FRAMES[15][1][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][1][0] - 7,
                                    posY - SPRITE_FRAMES[15][1][1] + 3, 20);
                        } else {
                            g.setClip(posX + 23, posY + 3, SPRITE_FRAMES[15][1][2], SPRITE_FRAMES[15][1][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][1][0] + 23,
                                    posY - SPRITE_FRAMES[15][1][1] + 3, 20);
                        }
                        break;
                    case 4:
                        if (facing == 0) {
                            g.setClip(posX - 5, posY + 5, SPRITE_FRAMES[15][2][2], SPRITE_FRAMES[15][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][2][0] - 5,
                                    posY - SPRITE_FRAMES[15][2][1] + 5, 20);
                        } else {
                            g.setClip(posX + 27, posY + 5, SPRITE_FRAMES[15][2][2], SPRITE_FRAMES[15][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][2][0] + 27,
                                    posY - SPRITE_FRAMES[15][2][1] + 5, 20);
                        }
                        break;
                    case 5:
                        // The forward 45 by 4 shot uses slot 3 and starts at posX - 48 or posX +
                        // 41, 10 pixels below posY.
                        if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 2;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 45;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 4;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 10;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 0;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 3;
                            if (facing == 0) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = -20;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 48;
                            } else {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 20;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 41;
                            }
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                            game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                            game.freePlayerBulletCount++;
                        }
                        // The pair of thin 3 by 20 vertical shots matches weapon 0's pair in
                        // speeds and facings but starts at posY - 25 and posY + 40.
                        for (int i = 0; i < 2; i++) {
                            if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                    && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 1;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 5;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 3;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 20;
                                if (facing == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 1;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 29;
                                }
                                if (i == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 2;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = -30;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY - 25;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 3;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 30;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 40;
                                }
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                                game.freePlayerBulletCount++;
                            }
                        }
                        stepCounter = 0;
                        break;
                }
                break;
            case 3:
                // Weapon 3 repeats weapon 2's lead-in on calls 2 to 4, and on call 5 fires five 10
                // by 10 shots instead of weapon 2's three.
                switch (++stepCounter) {
                    case 2:
                        if (facing == 0) {
                            g.setClip(posX - 13, posY - 2, SPRITE_FRAMES[15][0][2], SPRITE_FRAMES[15][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][0][0] - 13,
                                    posY - SPRITE_FRAMES[15][0][1] - 2, 20);
                        } else {
                            g.setClip(posX + 20, posY - 2, SPRITE_FRAMES[15][0][2], SPRITE_FRAMES[15][0][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][0][0] + 20,
                                    posY - SPRITE_FRAMES[15][0][1] - 2, 20);
                        }
                        break;
                    case 3:
                        if (facing == 0) {
                            g.setClip(posX - 7, posY + 3, SPRITE_FRAMES[15][1][2], SPRITE_FRAMES[15][1][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][1][0] - 7,
                                    posY - SPRITE_FRAMES[15][1][1] + 3, 20);
                        } else {
                            g.setClip(posX + 23, posY + 3, SPRITE_FRAMES[15][1][2], SPRITE_FRAMES[15][1][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][1][0] + 23,
                                    posY - SPRITE_FRAMES[15][1][1] + 3, 20);
                        }
                        break;
                    case 4:
                        if (facing == 0) {
                            g.setClip(posX - 5, posY + 5, SPRITE_FRAMES[15][2][2], SPRITE_FRAMES[15][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][2][0] - 5,
                                    posY - SPRITE_FRAMES[15][2][1] + 5, 20);
                        } else {
                            g.setClip(posX + 27, posY + 5, SPRITE_FRAMES[15][2][2], SPRITE_FRAMES[15][2][3]);
                            g.drawImage(spriteSheetLeft, posX - SPRITE_FRAMES[15][2][0] + 27,
                                    posY - SPRITE_FRAMES[15][2][1] + 5, 20);
                        }
                        break;
                    case 5:
                        // All five start at the same point, 7 pixels below posY at the front edge,
                        // and differ only in speed. A full pool cuts the fan short from the last
                        // shot backwards.
                        for (int i = 0; i < 5; i++) {
                            if (game.freePlayerBulletCount < game.freePlayerBulletSlots.length
                                    && game.freePlayerBulletSlots[game.freePlayerBulletCount] != -1) {
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].state = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].frame = 0;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].slot = 2;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].kind = 3;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].width = 10;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].height = 10;
                                if (facing == 0) {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 0;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX - 3;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = -20;
                                } else {
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].facing = 1;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x = posX + 29;
                                    game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].phase = 20;
                                }
                                // speed works out to (i - 2) times 4, giving -8, -4, 0, 4 and 8
                                // for i from 0 to 4.
                                switch (i) {
                                    case 0:
                                        game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = -8;
                                        break;
                                    case 1:
                                        game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = -4;
                                        break;
                                    case 2:
                                        game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 0;
                                        break;
                                    case 3:
                                        game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 4;
                                        break;
                                    case 4:
                                        game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].speed = 8;
                                        break;
                                }
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y = posY + 7;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originX = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].x;
                                game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].originY = game.playerBullets[game.freePlayerBulletSlots[game.freePlayerBulletCount]].y;
                                game.freePlayerBulletCount++;
                            }
                        }
                        stepCounter = 0;
                        break;
                }
                break;
        }
    }

    /**
     * For a player standing or walking, checks whether anything is under the feet. onSolid starts
     * true and is cleared by any segment whose top equals posY + feetOffset exactly and that
     * overlaps posX..posX + width. A type-0 segment whose top is above the feet and that overlaps
     * pushes the player out sideways instead and stops the scan. If nothing cleared onSolid and no
     * push happened, the player starts to fall.
     */
    public final void checkPlatformBelow() {
        boolean onSolid = true;
        boolean foundPlatform = false;
        int platformIdx = 0;
        for (int i = 0; i < Stage.segments.length; i++) {
            if (Stage.segments[i][4] == 0) {
                // Equality is exact, so a feet level one pixel off every top counts as unsupported
                // and starts a fall.
                if (posY + feetOffset == Stage.segments[i][1]) {
                    // The overlap test is strict on both sides, so a player whose right edge posX
                    // + width equals the segment's left edge does not count as over it.
                    if (posX + width > Stage.segments[i][0]
                            && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                        onSolid = false;
                    }
                } else if (posY + feetOffset > Stage.segments[i][1]) {
                    if (posX + width > Stage.segments[i][0]
                            && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                        foundPlatform = true;
                        platformIdx = i;
                        break;
                    }
                }
            } else {
                if (posY + feetOffset == Stage.segments[i][1]
                        && posX + width > Stage.segments[i][0]
                        && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                    onSolid = false;
                }
            }
        }
        if (foundPlatform) {
            // The push depends on facing. Facing left puts posX at the segment's right edge, and
            // facing right puts the player's right edge at the segment's left edge. With a segment
            // at x 100 and width 40, facing left gives posX 140, and facing right with width 30
            // gives posX 70.
            if (facing == FACE_LEFT) {
                posX = Stage.segments[platformIdx][0] + Stage.segments[platformIdx][2];
            } else {
                posX = Stage.segments[platformIdx][0] - width;
            }
        } else if (onSolid) {
            // Falling out of STATE_DEAD also lifts the player 5 pixels and restores feetOffset 34
            // and airTime 8 before the fall starts.
            if (state == STATE_DEAD) {
                posY -= 5;
                feetOffset = 34;
                airTime = 8;
            }
            // fallStep 7 is the first downward entry, -8, so the landing tests can catch the fall
            // on the first step. lastX and lastY record where the fall began.
            state = STATE_JUMP;
            fallStep = 7;
            frame = 0;
            lastX = posX;
            lastY = posY;
        }
    }

    /**
     * Collision for one movement step, chosen by fallStep. Below 7 the player is rising and only
     * type-0 walls and type-2 ceilings are checked. From 7 on it looks for a type-0 or type-1
     * segment whose top the feet have just crossed, lands on it, and pushes out of type-0 segments
     * the feet are already deep below. It never adds FALL_SPEEDS to posY itself and only corrects
     * posX, posY, fallStep and state.
     */
    public final void updateMovement(GameCanvas game) {
        boolean wallHit = false;
        boolean ceilingHit = false;
        int wallIdx = 0;
        int ceilIdx = 0;
        if (fallStep < 7) {
            // There is no break in this loop, so when several segments match, the last one in
            // array order wins for both the wall and the ceiling.
            for (int i = 0; i < Stage.segments.length; i++) {
                switch (Stage.segments[i][4]) {
                    case 0:
                        // Any overlapping type-0 segment whose top is above the feet counts as a
                        // wall while rising, however deep the overlap.
                        if (posY + feetOffset > Stage.segments[i][1]
                                && posX + width > Stage.segments[i][0]
                                && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                            wallHit = true;
                            wallIdx = i;
                        }
                        break;
                    case 2:
                        // The ceiling test uses inclusive comparisons and checks only that the
                        // player's top is at or above the segment's bottom edge, at y plus height.
                        if (posY <= Stage.segments[i][1] + Stage.segments[i][3]) {
                            if (posX + width >= Stage.segments[i][0]
                                    && posX <= Stage.segments[i][0] + Stage.segments[i][2]) {
                                ceilingHit = true;
                                ceilIdx = i;
                            }
                        }
                        break;
                }
            }
            if (ceilingHit) {
                // Snaps the player's top to the ceiling's bottom and sets fallStep to 7, the first
                // downward entry, which ends the rise.
                posY = Stage.segments[ceilIdx][1] + Stage.segments[ceilIdx][3];
                fallStep = 7;
            }
            // The wall push runs after the ceiling snap, and both paths return, so the falling
            // scan below never runs on a rising step.
            if (wallHit) {
                if (facing == FACE_LEFT) {
                    posX = Stage.segments[wallIdx][0] + Stage.segments[wallIdx][2];
                } else {
                    posX = Stage.segments[wallIdx][0] - width;
                }
                return;
            }
            return;
        }
        // Stop scanning as soon as the player lands on a segment
        scan:
        for (int i = 0; i < Stage.segments.length; i++) {
            switch (Stage.segments[i][4]) {
                case 0:
                    // Landing requires the feet to be strictly below the top now while feet +
                    // FALL_SPEEDS[fallStep] was above it. Example: top 150, feetOffset 34 and
                    // fallStep 9 (-24). posY 120 gives feet 154, and 154 - 24 = 130 is below 150,
                    // so posY snaps to 116.
                    if (posY + feetOffset + FALL_SPEEDS[fallStep] < Stage.segments[i][1]
                            && posY + feetOffset > Stage.segments[i][1]) {
                        if (posX + width > Stage.segments[i][0]
                                && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                            posY = Stage.segments[i][1] - feetOffset;
                            fallStep = 0;
                            platformType = Stage.segments[i][4];
                            // game.lastKeyCode picks whether a landing leaves the player standing or
                            // walking.
                            if (game.lastKeyCode == 0) {
                                state = STATE_STAND;
                            } else {
                                state = STATE_WALK;
                            }
                            airTime = 0;
                            break scan;
                        }
                    } else if (posY + feetOffset + FALL_SPEEDS[fallStep] > Stage.segments[i][1]) {
                        if (posX + width > Stage.segments[i][0]
                                && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                            wallHit = true;
                            wallIdx = i;
                        }
                    }
                    break;
                case 1:
                    // Type 1 uses >= on the current feet, so feet exactly at the top also land. It
                    // never acts as a wall.
                    if (posY + feetOffset + FALL_SPEEDS[fallStep] < Stage.segments[i][1]
                            && posY + feetOffset >= Stage.segments[i][1]) {
                        if (posX + width > Stage.segments[i][0]
                                && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                            posY = Stage.segments[i][1] - feetOffset;
                            fallStep = 0;
                            platformType = Stage.segments[i][4];
                            if (game.lastKeyCode == 0) {
                                state = STATE_STAND;
                            } else {
                                state = STATE_WALK;
                            }
                            airTime = 0;
                            break scan;
                        }
                    }
                    break;
            }
        }
        // A wall found before the landing segment in array order is still applied after the
        // landing.
        if (wallHit) {
            if (facing == FACE_LEFT) {
                posX = Stage.segments[wallIdx][0] + Stage.segments[wallIdx][2];
            } else {
                posX = Stage.segments[wallIdx][0] - width;
            }
        }
    }

    /**
     * Runs the same landing and wall test as updateMovement's falling branch, but only for type-0
     * segments and with the >= landing comparison that updateMovement uses for type 1. It does not
     * check fallStep, so with fallStep 0 to 6 no landing can match and only the wall push can
     * happen.
     */
    public final void snapToPlatform(GameCanvas game) {
        boolean wallHit = false;
        int wallIdx = 0;
        for (int i = 0; i < Stage.segments.length; i++) {
            if (Stage.segments[i][4] == 0) {
                if (posY + feetOffset + FALL_SPEEDS[fallStep] < Stage.segments[i][1]
                        && posY + feetOffset >= Stage.segments[i][1]) {
                    if (posX + width > Stage.segments[i][0]
                            && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                        posY = Stage.segments[i][1] - feetOffset;
                        fallStep = 0;
                        platformType = Stage.segments[i][4];
                        if (game.lastKeyCode == 0) {
                            state = STATE_STAND;
                        } else {
                            state = STATE_WALK;
                        }
                        airTime = 0;
                        // A plain break leaves the loop after the first landing. A wall found
                        // earlier in array order is still applied below.
                        break;
                    }
                } else if (posY + feetOffset + FALL_SPEEDS[fallStep] > Stage.segments[i][1]) {
                    if (posX + width > Stage.segments[i][0]
                            && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                        wallHit = true;
                        wallIdx = i;
                    }
                }
            }
        }
        if (wallHit) {
            if (facing == FACE_LEFT) {
                posX = Stage.segments[wallIdx][0] + Stage.segments[wallIdx][2];
            } else {
                posX = Stage.segments[wallIdx][0] - width;
            }
        }
    }

    /**
     * Lands on a segment of any type and moves straight into STATE_LAND at frame 0. No wall push
     * is done here.
     */
    public final void landAfterEntry() {
        for (int i = 0; i < Stage.segments.length; i++) {
            // Uses the same crossing test as snapToPlatform but ignores segment type, so any
            // segment can catch the entering player. The first match in array order wins.
            if (posY + feetOffset + FALL_SPEEDS[fallStep] < Stage.segments[i][1]
                    && posY + feetOffset >= Stage.segments[i][1]) {
                if (posX + width > Stage.segments[i][0]
                        && posX < Stage.segments[i][0] + Stage.segments[i][2]) {
                    posY = Stage.segments[i][1] - feetOffset;
                    fallStep = 0;
                    state = STATE_LAND;
                    frame = 0;
                    return;
                }
            }
        }
    }
}
