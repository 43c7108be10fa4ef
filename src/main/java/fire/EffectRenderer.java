/*
 * Animates enemies and bosses one frame per call. Each draw method clips to a small window and
 * draws a whole sprite sheet offset so that one cell lands in it, then advances its own frame or
 * subFrame counter and changes phase when a sequence ends. Drawing and stepping therefore happen
 * in the same call. Several methods also fill free entries of GameCanvas.enemyShots, reached
 * through freeEnemyBulletSlots at freeEnemyBulletCount, and drawLaser fills a gameCanvas.enemies
 * entry. Phase 10 leads most methods to drawDust, which shares the frame counter; the boss methods
 * then paint a label bar along the bottom.
 */
package fire;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance carries the state of one animated enemy between calls. Every draw method reads
 * only the fields its own animation needs, so the same field can mean different things in
 * different methods (targetX is a part position in drawCoreRobot and a landing column in
 * drawBioNinja).
 */
public class EffectRenderer {
    /**
     * Several shot kind literals below equal these values: 0xb is kindSlash, 0xc kindDrill, 0xd
     * kindCannonball, 0xe kindMortar, 0xf kindBomb and 0x10 kindShell. Within this class kindNone
     * is also used as a plain 0: as a switch label, as the black colour of the label bar and as a
     * zero width or height.
     */
    static final int kindNone = 0;
    static final int kindSwing = 1;
    static final int kindFlash = 1;
    static final int kindBeam = 2;
    static final int kindBlast = 3;
    static final int kindOrb = 4;
    static final int kindLunge = 5;
    static final int kindWave = 6;
    static final int kindStrike = 7;
    static final int kindPulse = 8;
    static final int kindRocket = 9;
    static final int kindSpark = 0xa;
    static final int kindSlash = 0xb;
    static final int kindDrill = 0xc;
    static final int kindCannonball = 0xd;
    static final int kindMortar = 0xe;
    static final int kindBomb = 0xf;
    static final int kindShell = 0x10;
    /**
     * The draw methods switch on phase. Besides these names they use the literals 3 and 4 for
     * further boss steps and 10, the value of phaseHit, for the hit or dust state. phaseRecover is
     * one of the three phases drawThrust loops in, and it is also written into the enemy that
     * drawLaser spawns.
     */
    static final int phaseIdle = 0;
    static final int phaseActive = 1;
    static final int phaseCharge = 2;
    static final int phaseRecover = 5;
    static final int phaseHit = 0xa;
    /**
     * Either 0 or 1. Most methods use it to pick between two sheet rows or mirrored offsets, and
     * spawned shots copy it, with phase taking a matching sign. drawBioNinja sets it from the side
     * of the screen it stands on, and drawSpin flips it after each shot.
     */
    int facing;
    /**
     * Step counter of the current animation. Every method builds the next value in a local that
     * starts at 0 and takes frame + 1 only below that method's limit. The counter therefore wraps
     * to 0 after the last step, and a value already above the limit also falls to 0 on the next
     * call.
     */
    int frame;
    /**
     * State selector read by every draw method except drawIdle. Methods change it themselves when
     * a sequence ends; for example, drawBurst goes back to phaseIdle after its four firing frames.
     */
    int phase;
    /**
     * This class never reads speed or timer. drawLaser writes fields of these names on the
     * gameCanvas.enemies entry it spawns: speed ±4 toward the player and timer 16.
     */
    int speed;
    int timer;
    /**
     * Top-left of the current clip window. Boss positions are set as Stage.scrollX plus a fixed
     * offset, while their y values are absolute numbers, so only the horizontal axis follows the
     * scroll.
     */
    int posX;
    int posY;
    /**
     * Size of the enemy's box. Some methods use it as the clip size and rewrite it on each frame.
     * drawBioNinja sets it to 0 during its leap and split frames, and the boss hit states place
     * dust at corners derived from it.
     */
    int width;
    int height;
    /**
     * Cleared to 0 by drawDust on its last frame when below 12, and by drawSparks on its last
     * scatter frame. drawLaser sets type 0xb on the enemy entry it spawns.
     */
    int type;
    /**
     * Extra coordinate pairs. drawCoreRobot draws two more parts at (baseX, baseY) and (targetX,
     * targetY), and drawBioNinja keeps its landing column in targetX between phase 2 and phase 3.
     */
    int baseX;
    int baseY;
    int targetX;
    int targetY;
    int pending;
    /**
     * Second counter used alongside frame. drawLunge counts idle calls in it, and drawMissile,
     * drawCannon and drawTurret run their firing cycles on it. drawCoreRobot and drawLaser only
     * read it.
     */
    int subFrame;
    /**
     * Cleared on the enemy entry that drawLaser spawns; it is not read in this class.
     */
    boolean done;
    int hitPoints;
    /**
     * Flash and muzzle sheet shared by all instances, loaded once by the static block. It stays
     * null if loading throws IOException.
     */
    static Image effectImage;
    /**
     * Per-instance generator. drawBioNinja uses it for its sign tests, and the boss hit states use
     * it to pick a dust corner.
     */
    Random random = new Random();

    /**
     * Phase 0 loops the three swing cells 0, 1, 2, 0 and so on. Phase 1 holds the frame-1 cell
     * without stepping, and phase 10 runs the dust burst. Facing 1 draws the sheet shifted up by
     * the cell height so the lower row shows, with a few pixels of horizontal shift in frames 1
     * and 2.
     */
    public final void drawSwipe(Graphics g) {
        switch (this.phase) {
            case phaseIdle:
                // Starts at 0, so frame 2, or any value above 2, wraps back to 0 on the next call.
                // A negative value draws nothing and climbs by one per call.
                int frameTransition = 0;
                switch (this.frame) {
                    case 0:
                        // Facing 0 takes the top sheet row. Facing 1 draws the image 25 px higher
                        // against the same clip, which brings the second row, starting at sheet y
                        // 25, into the window.
                        if (this.facing == 0) {
                            g.setClip(this.posX, this.posY, 26, 25);
                            g.drawImage(Stage.images[0], this.posX, this.posY, 20);
                        } else {
                            g.setClip(this.posX, this.posY, 26, 25);
                            g.drawImage(Stage.images[0], this.posX, this.posY - 25, 20);
                        }
                        break;
                    case 1:
                        if (this.facing == 0) {
                            // Clip and image are shifted by the same +3, so the sheet sits 26 px
                            // left of the window. The window shows sheet columns 26 to 50 and rows
                            // 0 to 28, which is the second swing cell, and the pose appears 3 px
                            // right of posX.
                            g.setClip(this.posX + 3, this.posY - 4, 25, 29);
                            g.drawImage(Stage.images[0], (this.posX - 26) + 3, this.posY - 4, 20);
                        } else {
                            g.setClip(this.posX - 2, this.posY - 4, 25, 29);
                            g.drawImage(Stage.images[0], (this.posX - 26) - 2, (this.posY - 29) - 4, 20);
                        }
                        break;
                    case 2:
                        if (this.facing == 0) {
                            g.setClip(this.posX - 1, this.posY - 2, 36, 27);
                            g.drawImage(Stage.images[0], ((this.posX - 51) - 1), this.posY - 2, 20);
                        } else {
                            g.setClip(this.posX - 9, this.posY - 2, 36, 27);
                            g.drawImage(Stage.images[0], ((this.posX - 51) - 9), (this.posY - 27) - 2, 20);
                        }
                        break;
                }
                if (this.frame < 2) {
                    frameTransition = this.frame + 1;
                }
                this.frame = frameTransition;
                break;
            // Repeats the frame-1 pose from the loop and leaves frame untouched. Returning to
            // phase 0 therefore continues the loop from wherever it stopped.
            case phaseActive:
                if (this.facing == 0) {
                    g.setClip(this.posX + 3, this.posY - 4, 25, 29);
                    g.drawImage(Stage.images[0], (this.posX - 26) + 3, this.posY - 4, 20);
                } else {
                    g.setClip(this.posX - 2, this.posY - 4, 25, 29);
                    g.drawImage(Stage.images[0], (this.posX - 26) - 2, (this.posY - 29) - 4, 20);
                }
                break;
            // drawDust advances this.frame, so the swing counter is reused by the burst and left
            // at 0 when the burst ends.
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Phases 0, 2 and 5 share one two-cell loop, and phase 1 holds the second cell. The cell a
     * frame uses depends on facing. Facing 0 shows the sheet cells at (48, 32) and then (0, 31);
     * facing 1 shows (0, 0) and then (42, 0), each given as the sheet x and y at the window's
     * top-left.
     */
    public final void drawThrust(Graphics g) {
        switch (this.phase) {
            case phaseIdle:
            case phaseCharge:
            case phaseRecover:
                int frameTransition = 0;
                switch (this.frame) {
                    case 0:
                        if (this.facing == 0) {
                            g.setClip(this.posX, this.posY, 42, 31);
                            g.drawImage(Stage.images[1], this.posX - 48, this.posY - 32, 20);
                        } else {
                            // The first facing-1 cell is drawn 6 px right of posX, with clip and
                            // image moved together so that only the screen position changes, not
                            // the cell.
                            g.setClip(this.posX + 6, this.posY, 42, 31);
                            g.drawImage(Stage.images[1], this.posX + 6, this.posY, 20);
                        }
                        break;
                    case 1:
                        if (this.facing == 0) {
                            g.setClip(this.posX, this.posY, 48, 32);
                            g.drawImage(Stage.images[1], this.posX, this.posY - 31, 20);
                        } else {
                            g.setClip(this.posX, this.posY, 48, 32);
                            g.drawImage(Stage.images[1], this.posX - 42, this.posY, 20);
                        }
                        break;
                }
                // With limit 1 the loop runs 0, 1, 0, 1, one cell per call.
                if (this.frame < 1) {
                    frameTransition = this.frame + 1;
                }
                this.frame = frameTransition;
                break;
            // Holds the second cell without stepping, as drawSwipe's phase 1 does, so frame keeps
            // whatever value the loop left.
            case phaseActive:
                if (this.facing == 0) {
                    g.setClip(this.posX, this.posY, 48, 32);
                    g.drawImage(Stage.images[1], this.posX, this.posY - 31, 20);
                } else {
                    g.setClip(this.posX, this.posY, 48, 32);
                    g.drawImage(Stage.images[1], this.posX - 42, this.posY, 20);
                }
                break;
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Phase 0 loops three wind-up cells. Phase 1 plays four firing frames, draws a flash from
     * effectImage on frames 2 and 3, spawns one shot on frame 3 and then drops back to phase 0.
     * The shot pool is reached through static GameCanvas fields, shared by every instance.
     */
    public final void drawBurst(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                int frameTransition = 0;
                if (this.facing == 0) {
                    switch (this.frame) {
                        case 0:
                            g.setClip(this.posX, this.posY, 34, 24);
                            g.drawImage(Stage.images[2], this.posX, this.posY, 20);
                            break;
                        case 1:
                            g.setClip(this.posX, this.posY, 36, 24);
                            // Frames 0, 1 and 2 take sheet columns 0, 34 and 70 with widths 34, 36
                            // and 40. Each cell starts where the previous one ends, since 0 + 34 =
                            // 34 and 34 + 36 = 70.
                            g.drawImage(Stage.images[2], this.posX - 34, this.posY, 20);
                            break;
                        case 2:
                            g.setClip(this.posX, this.posY, 40, 24);
                            g.drawImage(Stage.images[2], this.posX - 70, this.posY, 20);
                            break;
                    }
                } else {
                    switch (this.frame) {
                        case 0:
                            // Facing 1 reads the row 24 px lower. For frames 1 and 2 it widens the
                            // window leftward by 2 and 6 px, which keeps the right edge at posX +
                            // 34 in all three frames.
                            g.setClip(this.posX, this.posY, 34, 24);
                            g.drawImage(Stage.images[2], this.posX, this.posY - 24, 20);
                            break;
                        case 1:
                            g.setClip(this.posX - 2, this.posY, 36, 24);
                            g.drawImage(Stage.images[2], (this.posX - 34) - 2, this.posY - 24, 20);
                            break;
                        case 2:
                            g.setClip(this.posX - 6, this.posY, 40, 24);
                            g.drawImage(Stage.images[2], (this.posX - 70) - 6, this.posY - 24, 20);
                            break;
                    }
                }
                if (this.frame < 2) {
                    frameTransition = this.frame + 1;
                }
                this.frame = frameTransition;
                break;
            case phaseActive:
                // Firing-frame counter. It follows the same wrapping rule, with limit 3 below.
                int frameTransition2 = 0;
                if (this.facing == 0) {
                    switch (this.frame) {
                        case 0:
                            g.setClip(this.posX, this.posY, 29, 23);
                            // The firing cells continue the strip at sheet columns 110 and 139.
                            // Frames 1 to 3 reuse the 139 cell, so only the flash changes between
                            // them.
                            g.drawImage(Stage.images[2], this.posX - 110, this.posY, 20);
                            break;
                        case 1:
                            g.setClip(this.posX, this.posY, 30, 23);
                            g.drawImage(Stage.images[2], this.posX - 139, this.posY, 20);
                            break;
                        case 2:
                            g.setClip(this.posX, this.posY, 30, 23);
                            g.drawImage(Stage.images[2], this.posX - 139, this.posY, 20);
                            // Muzzle flash drawn just left of the body from effectImage column 16:
                            // an 11 by 5 cell on frame 2, then an 8 by 7 cell starting at row 5 on
                            // frame 3.
                            g.setClip(this.posX - 11, this.posY + 6, 11, 5);
                            g.drawImage(effectImage, (this.posX - 16) - 11, this.posY + 6, 20);
                            break;
                        case 3:
                            g.setClip(this.posX, this.posY, 30, 23);
                            g.drawImage(Stage.images[2], this.posX - 139, this.posY, 20);
                            g.setClip(this.posX - 10, this.posY + 5, 8, 7);
                            g.drawImage(effectImage, (this.posX - 16) - 10, (this.posY + 5) - 5, 20);
                            // The shot allocation here is repeated throughout the class.
                            // freeEnemyBulletSlots lists indexes into enemyShots, and
                            // freeEnemyBulletCount counts those already handed out, so the next
                            // shot is enemyShots[freeEnemyBulletSlots[freeEnemyBulletCount]]. It
                            // is filled only when the count is inside the array and that entry is
                            // not -1. Otherwise the frame is drawn and no shot appears. The fields
                            // listed are assigned, and then the count moves on.
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                // Kind 0xb is the value of kindSlash. The spawn point, posX - 11
                                // and posY + 6, is the top-left corner of the frame-2 flash
                                // window.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xb;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 11;
                                // On these bullets, y and originY both receive the spawn y, and
                                // x and originX both receive the spawn x.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX - 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                // phase takes the facing's sign: -20 here for facing 0, and 20
                                // in the facing-1 branch. facing and slot also differ between
                                // the two branches.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -20;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 4;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 4;
                                // Consumes the slot. The count is static, so every instance draws
                                // from one pool, and a later spawn by any instance takes the next
                                // listed index.
                                GameCanvas.freeEnemyBulletCount++;
                                break;
                            }
                            break;
                    }
                } else {
                    switch (this.frame) {
                        case 0:
                            g.setClip(this.posX, this.posY, 29, 23);
                            g.drawImage(Stage.images[2], this.posX - 110, this.posY - 24, 20);
                            break;
                        case 1:
                            g.setClip(this.posX - 1, this.posY, 30, 24);
                            g.drawImage(Stage.images[2], (this.posX - 139) - 1, this.posY - 24, 20);
                            break;
                        case 2:
                            g.setClip(this.posX - 1, this.posY, 30, 24);
                            g.drawImage(Stage.images[2], (this.posX - 139) - 1, this.posY - 24, 20);
                            g.setClip(this.posX + 29, this.posY + 6, 11, 5);
                            g.drawImage(effectImage, (this.posX - 16) + 29, this.posY + 6, 20);
                            break;
                        case 3:
                            g.setClip(this.posX - 1, this.posY, 30, 24);
                            g.drawImage(Stage.images[2], (this.posX - 139) - 1, this.posY - 24, 20);
                            g.setClip(this.posX + 31, this.posY + 5, 8, 7);
                            g.drawImage(effectImage, (this.posX - 16) + 31, (this.posY + 5) - 12, 20);
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xb;
                                // Facing 1 fires from posX + 40, just past the 11-wide flash
                                // window at posX + 29. This shot gets slot 2, where the facing-0
                                // shot gets slot 1.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 40;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX + 40;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 2;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = 20;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 4;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 4;
                                GameCanvas.freeEnemyBulletCount++;
                                break;
                            }
                            break;
                    }
                }
                // After frame 3 the counter wraps to 0 and phase returns to phaseIdle. Each entry
                // into phase 1 that starts at frame 0 therefore fires at most one shot, and firing
                // again needs phase set to 1 again.
                if (this.frame < 3) {
                    frameTransition2 = this.frame + 1;
                }
                this.frame = frameTransition2;
                if (this.frame == 0) {
                    this.phase = phaseIdle;
                    break;
                }
                break;
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Ignores facing. Phase 0 loops three cells at sheet columns 0, 23 and 62; the windows for the
     * middle and last cells are widened leftward by 8 and 3 px. Phase 1 holds cell 0 and phase 10
     * runs the dust.
     */
    public final void drawPunch(Graphics g) {
        switch (this.phase) {
            case phaseIdle:
                int frameTransition = 0;
                switch (this.frame) {
                    case 0:
                        g.setClip(this.posX, this.posY, 23, 22);
                        g.drawImage(Stage.images[3], this.posX, this.posY, 20);
                        break;
                    case 1:
                        g.setClip(this.posX - 8, this.posY, 39, 22);
                        g.drawImage(Stage.images[3], (this.posX - 23) - 8, this.posY, 20);
                        break;
                    case 2:
                        g.setClip(this.posX - 3, this.posY, 29, 22);
                        g.drawImage(Stage.images[3], (this.posX - 62) - 3, this.posY, 20);
                        break;
                }
                if (this.frame < 2) {
                    frameTransition = this.frame + 1;
                }
                this.frame = frameTransition;
                break;
            case phaseActive:
                g.setClip(this.posX, this.posY, 23, 22);
                g.drawImage(Stage.images[3], this.posX, this.posY, 20);
                break;
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Phase 0 loops two cells. Phase 1 fires on its first frame and plays a second recoil frame
     * before returning to phase 0. Its flashes appear on both sides at posY + 32, below the
     * 32-high body window.
     */
    public final void drawShotgun(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                int frameTransition = 0;
                switch (this.frame) {
                    case 0:
                        g.setClip(this.posX - 1, this.posY, 31, 32);
                        g.drawImage(Stage.images[4], this.posX - 1, this.posY, 20);
                        break;
                    case 1:
                        g.setClip(this.posX, this.posY, 29, 32);
                        g.drawImage(Stage.images[4], this.posX - 31, this.posY, 20);
                        break;
                }
                if (this.frame < 1) {
                    frameTransition = this.frame + 1;
                }
                this.frame = frameTransition;
                break;
            case phaseActive:
                int frameTransition2 = 0;
                switch (this.frame) {
                    case 0:
                        g.setClip(this.posX, this.posY, 29, 32);
                        g.drawImage(Stage.images[4], this.posX - 60, this.posY, 20);
                        // The right flash window is at posX + 29 and the left one at posX - 11,
                        // both 11 px square. They are cut from the effectImage cells at (0, 45)
                        // and (11, 48).
                        g.setClip(this.posX + 29, this.posY + 32, 11, 11);
                        g.drawImage(effectImage, this.posX + 29, (this.posY - 45) + 32, 20);
                        g.setClip(this.posX - 11, this.posY + 32, 11, 11);
                        g.drawImage(effectImage, (this.posX - 11) - 11, (this.posY - 48) + 32, 20);
                        // Two shots: i = 0 goes left and i = 1 goes right. Each pass rechecks the
                        // pool, so with only one free slot just the left shot appears.
                        for (int i = 0; i < 2; i++) {
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xc;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                if (i == 0) {
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 11;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 32;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -8;
                                } else {
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 29;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 32;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 1;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = 8;
                                }
                                // Copied after the branch, so originX and originY repeat whichever
                                // side's x and y were chosen.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                // Both sides share speed 8 and a 6 by 6 box; only x, facing and
                                // the sign of phase differ between them.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 8;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 6;
                                GameCanvas.freeEnemyBulletCount++;
                            }
                        }
                        break;
                    // The second firing frame draws smaller 10 by 9 flashes but spawns nothing.
                    case 1:
                        g.setClip(this.posX, this.posY, 29, 32);
                        g.drawImage(Stage.images[4], this.posX - 89, this.posY, 20);
                        g.setClip(this.posX + 29, this.posY + 32, 10, 9);
                        g.drawImage(effectImage, this.posX + 29, (this.posY - 36) + 32, 20);
                        g.setClip(this.posX - 10, this.posY + 32, 10, 9);
                        g.drawImage(effectImage, this.posX - 10, (this.posY - 56) + 32, 20);
                        break;
                }
                // Two-frame firing sequence: frame goes 0, 1, then wraps to 0 while phase returns
                // to phaseIdle.
                if (this.frame < 1) {
                    frameTransition2 = this.frame + 1;
                }
                this.frame = frameTransition2;
                if (this.frame == 0) {
                    this.phase = phaseIdle;
                    break;
                }
                break;
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Phase 0 walks through seven frames. Each moves posX and posY by a fixed delta and resizes
     * width and height so the box follows the pose. Phase 1 stands still, grows a flash over four
     * frames, fires on frame 4 and turns round. The enemy thus shuttles: facing 0 ends 40 px left
     * of its start, and facing 1 comes back 40 px right.
     */
    public final void drawSpin(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                int frame = 0;
                if (this.facing == 0) {
                    switch (this.frame) {
                        case 0:
                            this.width = 27;
                            this.height = 31;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX, this.posY, 20);
                            break;
                        case 1:
                            // Facing-0 deltas over frames 1 to 6 sum to x -43 and y 0. The frame-6
                            // exit adds x +3 and y -1, and phase 1's exit adds y +1, so a full
                            // cycle moves 40 px left and ends at the same height.
                            this.posX++;
                            this.posY += 11;
                            this.width = 28;
                            this.height = 20;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 112, this.posY, 20);
                            break;
                        case 2:
                            this.posX -= 6;
                            this.posY -= 8;
                            this.width = 31;
                            this.height = 27;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 27, this.posY, 20);
                            break;
                        case 3:
                            this.posX -= 26;
                            this.posY -= 22;
                            this.width = 28;
                            this.height = 39;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 84, this.posY, 20);
                            break;
                        case 4:
                            this.posX -= 5;
                            this.posY += 18;
                            this.width = 31;
                            this.height = 27;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 27, this.posY, 20);
                            break;
                        case 5:
                            this.posX -= 6;
                            this.posY += 12;
                            this.width = 28;
                            this.height = 20;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 112, this.posY, 20);
                            break;
                        case 6:
                            this.posX--;
                            this.posY -= 11;
                            this.width = 27;
                            this.height = 31;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX, this.posY, 20);
                            // The phase change and frame reset happen here, and the method returns
                            // before the frame step at the bottom, so phase 1 starts at frame 0.
                            // Letting the step run would push frame to 1 and skip the first
                            // flash-free frame.
                            this.phase = 1;
                            this.frame = 0;
                            this.posX += 3;
                            this.posY--;
                            return;
                    }
                } else {
                    // Facing 1 mirrors the deltas. Frames 1 to 6 sum to x +43, and the exit
                    // subtracts 3, for a net move of 40 px right that undoes the facing-0 pass.
                    switch (this.frame) {
                        case 0:
                            this.width = 27;
                            this.height = 31;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX, this.posY - 31, 20);
                            break;
                        case 1:
                            this.posX--;
                            this.posY += 11;
                            this.width = 28;
                            this.height = 20;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 84, this.posY - 39, 20);
                            break;
                        case 2:
                            this.posX += 6;
                            this.posY -= 8;
                            this.width = 31;
                            this.height = 27;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 53, this.posY - 32, 20);
                            break;
                        case 3:
                            this.posX += 26;
                            this.posY -= 22;
                            this.width = 28;
                            this.height = 39;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 112, this.posY - 20, 20);
                            break;
                        case 4:
                            this.posX += 5;
                            this.posY += 18;
                            this.width = 31;
                            this.height = 27;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 53, this.posY - 32, 20);
                            break;
                        case 5:
                            this.posX += 6;
                            this.posY += 12;
                            this.width = 28;
                            this.height = 20;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX - 84, this.posY - 39, 20);
                            break;
                        case 6:
                            this.posX++;
                            this.posY -= 11;
                            this.width = 27;
                            this.height = 31;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[5], this.posX, this.posY - 31, 20);
                            this.phase = 1;
                            this.frame = 0;
                            this.posX -= 3;
                            this.posY--;
                            return;
                    }
                }
                // Frame 6 always leaves through the early return, so no wrap happens here for
                // values 0 to 5. Only values above 6 fall to 0.
                if (this.frame < 6) {
                    frame = this.frame + 1;
                }
                this.frame = frame;
                break;
            // The box is fixed at 26 by 32 for this phase, while the body is clipped at 27 by 31.
            case phaseActive:
                this.width = 26;
                this.height = 32;
                int frameTransition = 0;
                if (this.facing == 0) {
                    g.setClip(this.posX, this.posY, 27, 31);
                    g.drawImage(Stage.images[5], this.posX - 58, this.posY, 20);
                    // Frame 0 draws no flash. Frames 1 to 3 use effectImage cells of 10 by 8, 14
                    // by 10 and 16 by 12 at rows 22, 12 and 0, so the flash grows before the shot.
                    switch (this.frame) {
                        case 1:
                            g.setClip(this.posX - 7, this.posY - 1, 10, 8);
                            g.drawImage(effectImage, this.posX - 7, (this.posY - 1) - 22, 20);
                            break;
                        case 2:
                            g.setClip(this.posX - 10, this.posY - 2, 14, 10);
                            g.drawImage(effectImage, this.posX - 10, (this.posY - 2) - 12, 20);
                            break;
                        case 3:
                            g.setClip(this.posX - 11, this.posY - 3, 16, 12);
                            g.drawImage(effectImage, this.posX - 11, this.posY - 3, 20);
                            break;
                        case 4:
                            g.setClip(this.posX - 7, this.posY - 1, 10, 8);
                            g.drawImage(effectImage, this.posX - 7, (this.posY - 1) - 22, 20);
                            // Kind 0xd is the value of kindCannonball. The shot leaves from posX -
                            // 3 at the body's top edge with phase -20 for facing 0.
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xd;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 3;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX - 3;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -20;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 6;
                                GameCanvas.freeEnemyBulletCount++;
                            }
                            // After firing, facing flips and phase returns to 0, so the next spin
                            // runs the other way. posY++ cancels the -1 applied when phase 1
                            // began. The early return skips the step below, leaving frame at 0.
                            this.phase = phaseIdle;
                            this.frame = 0;
                            this.facing = 1;
                            this.posY++;
                            return;
                    }
                } else {
                    g.setClip(this.posX, this.posY, 27, 31);
                    g.drawImage(Stage.images[5], this.posX - 27, this.posY - 27, 20);
                    switch (this.frame) {
                        case 1:
                            g.setClip(this.posX + 25, this.posY - 1, 10, 8);
                            g.drawImage(effectImage, this.posX + 25, (this.posY - 1) - 22, 20);
                            break;
                        case 2:
                            g.setClip(this.posX + 25, this.posY - 2, 14, 10);
                            g.drawImage(effectImage, this.posX + 25, (this.posY - 2) - 12, 20);
                            break;
                        case 3:
                            g.setClip(this.posX + 25, this.posY - 3, 16, 12);
                            g.drawImage(effectImage, this.posX + 25, this.posY - 3, 20);
                            break;
                        case 4:
                            g.setClip(this.posX + 25, this.posY - 1, 10, 8);
                            g.drawImage(effectImage, this.posX + 25, (this.posY - 1) - 22, 20);
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xd;
                                // Facing 1 launches from posX + 28, three pixels inside the flash
                                // window at posX + 25, with phase 20 and slot 2.
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = (this.posX + 3) + 25;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = (this.posX + 3) + 25;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 2;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = 20;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 6;
                                GameCanvas.freeEnemyBulletCount++;
                            }
                            this.phase = phaseIdle;
                            this.frame = 0;
                            this.facing = 0;
                            this.posY++;
                            return;
                    }
                }
                // Frames 0 to 3 step by one. Frame 4 leaves through the early return above, so the
                // wrap to 0 here is reached only by values above 4.
                if (this.frame < 4) {
                    frameTransition = this.frame + 1;
                }
                this.frame = frameTransition;
                break;
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Phase 0 waits 16 calls, counted in subFrame, while turning toward the player. Phase 1 hops
     * up, draws a growing flash, fires on frame 3 and drops back to its starting spot. facing is
     * updated after the phase test in the same call, so the lunge uses the direction taken on the
     * 16th idle call.
     */
    public final void drawLunge(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                if (this.facing == 0) {
                    g.setClip(this.posX - 5, this.posY, 22, 22);
                    g.drawImage(Stage.images[6], (this.posX - 5) - 46, this.posY, 20);
                } else {
                    g.setClip(this.posX - 5, this.posY, 22, 22);
                    g.drawImage(Stage.images[6], this.posX - 5, this.posY - 29, 20);
                }
                // Reaching 16 switches to phaseActive and resets both counters, so the lunge
                // begins at frame 0 on the next call.
                this.subFrame++;
                if (this.subFrame == 16) {
                    this.phase = phaseActive;
                    this.frame = 0;
                    this.subFrame = 0;
                }
                // turn towards the player
                if (gameCanvas.player.posX < this.posX) {
                    // A player exactly at posX counts as being to the right and gives facing 1.
                    this.facing = 0;
                    return;
                } else {
                    this.facing = 1;
                    return;
                }
            case phaseActive:
                int frame = 0;
                if (this.facing == 0) {
                    switch (this.frame) {
                        case 0:
                            // Facing 0 moves by (-5, -4) and then (-5, -3), a total of (-10, -7).
                            // The return after frame 3 adds (+10, +7), so the lunge ends where it
                            // began.
                            this.posX -= 5;
                            this.posY -= 4;
                            this.width = 22;
                            this.height = 26;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[6], this.posX - 24, this.posY, 20);
                            break;
                        case 1:
                            this.posX -= 5;
                            this.posY -= 3;
                            this.width = 24;
                            this.height = 29;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[6], this.posX, this.posY, 20);
                            g.setClip(this.posX - 7, this.posY + 11, 11, 5);
                            g.drawImage(effectImage, (this.posX - 7) - 16, this.posY + 11, 20);
                            break;
                        case 2:
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[6], this.posX, this.posY, 20);
                            g.setClip(this.posX - 8, this.posY + 10, 8, 7);
                            g.drawImage(effectImage, (this.posX - 8) - 16, (this.posY + 10) - 5, 20);
                            break;
                        case 3:
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[6], this.posX, this.posY, 20);
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xb;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 4;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX - 4;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -20;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 4;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 4;
                                GameCanvas.freeEnemyBulletCount++;
                                break;
                            }
                            break;
                    }
                    if (this.frame < 3) {
                        frame = this.frame + 1;
                    }
                    this.frame = frame;
                    // The wrap after frame 3 restores the idle 22 by 22 box and the position
                    // before the phase goes back to idle.
                    if (this.frame == 0) {
                        this.phase = phaseIdle;
                        this.width = 22;
                        this.height = 22;
                        this.posX += 10;
                        this.posY += 7;
                        return;
                    }
                    return;
                }
                // Reached only for facing 1, since the facing-0 branch always returns. Here the
                // moves are (-5, -4) and then (+3, -3), a total of (-2, -7), which the +2 and +7
                // below undo.
                switch (this.frame) {
                    case 0:
                        this.posX -= 5;
                        this.posY -= 4;
                        this.width = 22;
                        this.height = 26;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[6], this.posX - 24, this.posY - 26, 20);
                        break;
                    case 1:
                        this.posX += 3;
                        this.posY -= 3;
                        this.width = 24;
                        this.height = 29;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[6], this.posX - 46, this.posY - 22, 20);
                        g.setClip(this.posX + 21, this.posY + 11, 11, 5);
                        g.drawImage(effectImage, (this.posX - 16) + 21, this.posY + 11, 20);
                        break;
                    case 2:
                        g.setClip(this.posX, this.posY, 24, 29);
                        g.drawImage(Stage.images[6], this.posX - 46, this.posY - 22, 20);
                        g.setClip(this.posX + 24, this.posY + 10, 8, 7);
                        g.drawImage(effectImage, (this.posX - 16) + 24, (this.posY - 12) + 10, 20);
                        break;
                    case 3:
                        g.setClip(this.posX, this.posY, 24, 29);
                        g.drawImage(Stage.images[6], this.posX - 46, this.posY - 22, 20);
                        if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xb;
                            // Facing 1 fires from posX + 24, the right edge of the 24-wide body
                            // window, where facing 0 fires from posX - 4.
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 24;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 11;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX + 24;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 11;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = 20;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 4;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 4;
                            GameCanvas.freeEnemyBulletCount++;
                            break;
                        }
                        break;
                }
                if (this.frame < 3) {
                    frame = this.frame + 1;
                }
                this.frame = frame;
                if (this.frame == 0) {
                    this.phase = phaseIdle;
                    this.width = 22;
                    this.height = 22;
                    this.posX += 2;
                    this.posY += 7;
                    return;
                }
                return;
            case 10:
                drawDust(g, this.posX, this.posY);
                break;
        }
    }

    /**
     * Phases 0 and 1 draw the same 16 by 32 cell, and phase 2 draws it with a sideways shake.
     * Phase 10 plays its own five-frame scatter of fragments from the same sheet instead of
     * calling drawDust. Other phases draw nothing.
     */
    public final void drawSparks(Graphics g) {
        switch (this.phase) {
            case phaseIdle:
            case phaseActive:
                g.setClip(this.posX, this.posY, 16, 32);
                g.drawImage(Stage.images[7], this.posX, this.posY - 8, 20);
                return;
            case phaseCharge:
                // shake sideways by up to 3 pixels
                int jitter = ((int) System.currentTimeMillis()) & 3;
                g.setClip(this.posX + jitter, this.posY, 16, 32);
                g.drawImage(Stage.images[7], this.posX + jitter, this.posY - 8, 20);
                return;
            case 10:
                // Fragments come from two cells on the sheet: 8 by 8 at (0, 0) and 10 by 8 at (8,
                // 0). Frames 0 to 3 place up to four of them further from posX each frame, and
                // frame 4 leaves one.
                int frame = 0;
                switch (this.frame) {
                    case 0:
                        g.setClip(this.posX - 3, this.posY + 15, 8, 8);
                        g.drawImage(Stage.images[7], this.posX - 3, this.posY + 15, 20);
                        g.setClip(this.posX - 7, this.posY + 20, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) - 7, this.posY + 20, 20);
                        g.setClip(this.posX + 1, this.posY + 20, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) + 1, this.posY + 20, 20);
                        break;
                    case 1:
                        g.setClip(this.posX - 7, this.posY + 8, 8, 8);
                        g.drawImage(Stage.images[7], this.posX - 7, this.posY + 8, 20);
                        g.setClip(this.posX + 7, this.posY + 13, 8, 8);
                        g.drawImage(Stage.images[7], this.posX + 7, this.posY + 13, 20);
                        g.setClip(this.posX - 14, this.posY + 15, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) - 14, this.posY + 15, 20);
                        g.setClip(this.posX + 2, this.posY + 5, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) + 2, this.posY + 5, 20);
                        break;
                    case 2:
                        g.setClip(this.posX - 5, this.posY + 8, 8, 8);
                        g.drawImage(Stage.images[7], this.posX - 5, this.posY + 8, 20);
                        g.setClip(this.posX + 16, this.posY + 13, 8, 8);
                        g.drawImage(Stage.images[7], this.posX + 16, this.posY + 13, 20);
                        g.setClip(this.posX - 24, this.posY + 18, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) - 24, this.posY + 18, 20);
                        g.setClip(this.posX + 7, this.posY + 4, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) + 7, this.posY + 4, 20);
                        break;
                    case 3:
                        g.setClip(this.posX - 19, this.posY + 18, 8, 8);
                        g.drawImage(Stage.images[7], this.posX - 19, this.posY + 18, 20);
                        g.setClip(this.posX + 26, this.posY + 19, 8, 8);
                        g.drawImage(Stage.images[7], this.posX + 26, this.posY + 19, 20);
                        g.setClip(this.posX - 29, this.posY + 24, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) - 29, this.posY + 24, 20);
                        g.setClip(this.posX + 13, this.posY + 14, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) + 13, this.posY + 14, 20);
                        break;
                    case 4:
                        g.setClip(this.posX + 14, this.posY + 21, 10, 8);
                        g.drawImage(Stage.images[7], (this.posX - 8) + 14, this.posY + 21, 20);
                        // Clears type on the last scatter frame.
                        this.type = 0;
                        break;
                }
                // After frame 4 the counter wraps to 0, with type already cleared on that same
                // call.
                if (this.frame < 4) {
                    frame = this.frame + 1;
                }
                this.frame = frame;
                return;
            default:
                return;
        }
    }

    /**
     * Draws the sheet cell at its origin in a width by height window. It reads neither phase nor
     * any counter, and it steps nothing.
     */
    public final void drawIdle(Graphics g) {
        g.setClip(this.posX, this.posY, this.width, this.height);
        g.drawImage(Stage.images[8], this.posX, this.posY, 20);
    }

    /**
     * Phase 0 draws the body only. Phase 1 runs subFrame from 0 to 20, one step per call: flashes
     * on 0 to 3, one shot on 4, the plain body on 5 to 20. Then subFrame wraps to 0 and phase
     * returns to 0, so an attack lasts 21 calls.
     */
    public final void drawMissile(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                if (this.facing == 0) {
                    g.setClip(this.posX, this.posY, this.width, this.height);
                    g.drawImage(Stage.images[9], this.posX, this.posY, 20);
                    return;
                }
                g.setClip(this.posX, this.posY, this.width, this.height);
                // Facing 1 uses the sheet row 17 px lower against the same window.
                g.drawImage(Stage.images[9], this.posX, this.posY - 17, 20);
                return;
            case phaseActive:
                int subFrameTransition = 0;
                if (this.facing == 0) {
                    g.setClip(this.posX, this.posY, this.width, this.height);
                    g.drawImage(Stage.images[9], this.posX, this.posY, 20);
                    switch (this.subFrame) {
                        case 0:
                        case 3:
                            // Flash cells are 10 by 8 at row 22 on subFrames 0 and 3, 14 by 10 at
                            // row 12 on 1, and 16 by 12 at row 0 on 2, so the flash grows and
                            // shrinks once before the shot.
                            g.setClip(this.posX - 12, this.posY + 4, 10, 8);
                            g.drawImage(effectImage, this.posX - 12, (this.posY + 4) - 22, 20);
                            break;
                        case 1:
                            g.setClip(this.posX - 14, this.posY + 3, 14, 10);
                            g.drawImage(effectImage, this.posX - 14, (this.posY + 3) - 12, 20);
                            break;
                        case 2:
                            g.setClip(this.posX - 15, this.posY + 2, 16, 12);
                            g.drawImage(effectImage, this.posX - 15, this.posY + 2, 20);
                            break;
                        case 4:
                            // Fired on subFrame 4 from posX, posY + 5 with phase -12. The facing-1
                            // shot starts at posX + 31 with phase 12, on the far side of the
                            // flash.
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xd;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 5;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 5;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -12;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 6;
                                GameCanvas.freeEnemyBulletCount++;
                                break;
                            }
                            break;
                    }
                } else {
                    g.setClip(this.posX, this.posY, this.width, this.height);
                    g.drawImage(Stage.images[9], this.posX, this.posY - 17, 20);
                    switch (this.subFrame) {
                        case 0:
                        case 3:
                            g.setClip(this.posX + 33, this.posY + 4, 10, 8);
                            g.drawImage(effectImage, this.posX + 33, (this.posY + 4) - 22, 20);
                            break;
                        case 1:
                            g.setClip(this.posX + 31, this.posY + 3, 14, 10);
                            g.drawImage(effectImage, this.posX + 31, (this.posY + 3) - 12, 20);
                            break;
                        case 2:
                            g.setClip(this.posX + 30, this.posY + 2, 16, 12);
                            g.drawImage(effectImage, this.posX + 30, this.posY + 2, 20);
                            break;
                        case 4:
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xd;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 31;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 5;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX + 31;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 5;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = 12;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 6;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 6;
                                GameCanvas.freeEnemyBulletCount++;
                                break;
                            }
                            break;
                    }
                }
                // Limit 20 sets the cycle length. Raising it lengthens the pause after the shot,
                // since only subFrames 0 to 4 draw a flash or fire.
                if (this.subFrame < 20) {
                    subFrameTransition = this.subFrame + 1;
                }
                this.subFrame = subFrameTransition;
                if (this.subFrame == 0) {
                    this.phase = phaseIdle;
                    return;
                }
                return;
            case 10:
                drawDust(g, this.posX, this.posY);
                return;
            default:
                return;
        }
    }

    /**
     * The body is drawn in phases 0, 1, 2 and 10. Phase 1 can add one escort enemy, and phase 10
     * adds dust at a random corner. The label bar after the switch is drawn on every call,
     * whatever the phase.
     */
    public final void drawLaser(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
            case phaseCharge:
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[10], this.posX, this.posY, 20);
                break;
            case phaseActive:
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[10], this.posX, this.posY, 20);
                // launch an escort from the next free enemy slot
                if (this.subFrame == 0 && gameCanvas.activeEnemyCount < gameCanvas.freeEnemySlots.length && gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount] != -1) {
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].type = 0xb;
                    // The escort heads toward the player: facing 0 with speed -4 when the player
                    // is left of the carrier, otherwise facing 1 with speed 4. A player at the
                    // same x counts as being to the right.
                    if (gameCanvas.player.posX < this.posX) {
                        gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].facing = 0;
                        gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].speed = -4;
                    } else {
                        gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].facing = 1;
                        gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].speed = 4;
                    }
                    // The escort starts in phase 5 with timer 16, at posX + 30 and posY + 20, with
                    // a 48 by 32 box. Its baseX, targetX and targetY get fixed values, and done is
                    // cleared.
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].phase = phaseRecover;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].timer = 16;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].posX = this.posX + 30;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].posY = this.posY + 20;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].width = 48;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].height = 32;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].baseX = this.posX - 40;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].baseY = this.posX + 40;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].targetX = 80;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].targetY = this.posY + 16;
                    gameCanvas.enemies[gameCanvas.freeEnemySlots[gameCanvas.activeEnemyCount]].done = false;
                    break;
                }
                break;
            case 10:
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[10], this.posX, this.posY, 20);
                // Picks one of four corners. Math.abs leaves Integer.MIN_VALUE negative, but that
                // value is a multiple of 4, so its remainder is 0 and the index always lies in 0
                // to 3.
                switch (Math.abs(this.random.nextInt()) % 4) {
                    case 0:
                        drawDust(g, this.posX + 20, this.posY);
                        break;
                    case 1:
                        // Corners are inset by 20 from the left edge and 40 from the right and
                        // bottom edges of the width by height box. For a box 100 wide, the
                        // right-hand dust sits at posX + 60.
                        drawDust(g, (this.posX + this.width) - 40, this.posY);
                        break;
                    case 2:
                        drawDust(g, this.posX + 20, (this.posY + this.height) - 40);
                        break;
                    case 3:
                        drawDust(g, (this.posX + this.width) - 40, (this.posY + this.height) - 40);
                        break;
                }
                break;
        }
        // boss name bar along the bottom of the screen
        g.setClip(Stage.scrollX, 192, 176, 16);
        // kindNone serves as colour 0, black, for the bar's fill.
        g.setColor(kindNone);
        g.fillRect(Stage.scrollX, 192, 176, 16);
        // 16777215 is 0xFFFFFF, white. Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the
        // label's bottom-right corner sits at scrollX + 174 and y 206, 2 px in from the bar's
        // right end.
        g.setColor(16777215);
        // Fixed label string. drawCannon, drawTurret, drawBioNinja and drawCoreRobot end with the
        // same five calls and their own text.
        g.drawString("运兵船", Stage.scrollX + 174, 206, 40);
    }

    /**
     * Phase 1 runs a 65-call cycle on subFrame. Two shots leave at 0 and two more at 32. At 64,
     * subFrame resets and frame toggles between 0 and 1, which alternates the spread of the next
     * volley. Phases 0 and 10 draw the body, and 10 also adds dust.
     */
    public final void drawCannon(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                g.setClip(this.posX, this.posY, 88, 105);
                g.drawImage(Stage.images[11], this.posX, this.posY - 16, 20);
                break;
            case phaseActive:
                g.setClip(this.posX, this.posY, 88, 105);
                g.drawImage(Stage.images[11], this.posX, this.posY - 16, 20);
                switch (this.subFrame) {
                    case kindNone:
                        // Both volley shots start from the same point, posX + 31 and posY + 14;
                        // only their speed tells them apart.
                        for (int i = kindNone; i < 2; i++) {
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xe;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 31;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 14;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX + 31;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 14;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 2;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                // frame selects the spread. Frame 0 gives phase -8 with speed
                                // 8 and 6. Frame 1 gives phase -6 with speed 10 and 12.
                                if (this.frame == 0) {
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -8;
                                    if (i == 0) {
                                        GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 8;
                                    } else {
                                        GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 6;
                                    }
                                } else {
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -6;
                                    if (i == 0) {
                                        GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 10;
                                    } else {
                                        GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 12;
                                    }
                                }
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 16;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 16;
                                GameCanvas.freeEnemyBulletCount++;
                            }
                        }
                        // Each case advances subFrame itself, because this method drives the
                        // cycle. Without the increment the cycle would stay on 0 and fire a volley
                        // on every call.
                        this.subFrame++;
                        break;
                    case 32:
                        // Second volley: two kind 0xf shots, 21 by 8, from posX - 8 and posX + 16
                        // at posY + 77, both with phase -10.
                        for (int i = kindNone; i < 2; i++) {
                            if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0xf;
                                if (i == 0) {
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 8;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 77;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX - 8;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 77;
                                } else {
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 16;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 77;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX + 16;
                                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 77;
                                }
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 2;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -10;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 21;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 8;
                                GameCanvas.freeEnemyBulletCount++;
                            }
                        }
                        this.subFrame++;
                        break;
                    case 64:
                        this.subFrame = kindNone;
                        // Toggle: 0 becomes 1, and 1 or any other value becomes 0. Here frame is
                        // not an animation step, only the volley selector read at subFrame 0.
                        this.frame = this.frame < 1 ? 1 : kindNone;
                        break;
                    // Every other subFrame value just counts up, giving 31 quiet calls from 1 to
                    // 31 and another 31 from 33 to 63.
                    default:
                        this.subFrame++;
                        break;
                }
                break;
            case 10:
                g.setClip(this.posX, this.posY, 88, 105);
                g.drawImage(Stage.images[11], this.posX, this.posY - 16, 20);
                // Dust corners here are inset by 5 and 10 horizontally and by 0 and 20 vertically.
                // They use the width and height fields, not the fixed 88 by 105 body window.
                switch (Math.abs(this.random.nextInt()) % 4) {
                    case 0:
                        drawDust(g, this.posX + 5, this.posY);
                        break;
                    case 1:
                        drawDust(g, (this.posX + this.width) - 10, this.posY);
                        break;
                    case 2:
                        drawDust(g, this.posX + 5, (this.posY + this.height) - 20);
                        break;
                    case 3:
                        drawDust(g, (this.posX + this.width) - 10, (this.posY + this.height) - 20);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        g.setClip(Stage.scrollX, 192, 176, 16);
        g.setColor(kindNone);
        g.fillRect(Stage.scrollX, 192, 176, 16);
        g.setColor(16777215);
        g.drawString("隧道机器人II", Stage.scrollX + 174, 206, 40);
    }

    /**
     * Phase 1 drives a 65-call cycle on subFrame. The arm animates on 0 and 1 and one large shot
     * leaves on 2. The arm animates again on 32 and 33, four sweep shots leave on 34 to 37 through
     * spawnHitbox, and 64 resets subFrame to 0. frame only records the sweep direction.
     */
    public final void drawTurret(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                g.setClip(this.posX, this.posY, 48, 128);
                // Body cell at sheet column 85, 48 by 128. The arm frames are drawn on top of it
                // in a 23 by 52 window at posY + 44.
                g.drawImage(Stage.images[12], this.posX - 85, this.posY, 20);
                break;
            case phaseActive:
                g.setClip(this.posX, this.posY, 48, 128);
                g.drawImage(Stage.images[12], this.posX - 85, this.posY, 20);
                switch (this.subFrame) {
                    case kindNone:
                        g.setClip(this.posX, this.posY + 44, 23, 52);
                        g.drawImage(Stage.images[12], this.posX - 39, this.posY + 44, 20);
                        this.subFrame++;
                        break;
                    case 1:
                        g.setClip(this.posX, this.posY + 44, 23, 52);
                        g.drawImage(Stage.images[12], this.posX - 62, this.posY + 44, 20);
                        this.subFrame++;
                        break;
                    case 2:
                        // Large shot of kind 0x10, 40 by 58, starting 35 px left of the body and
                        // 41 px down. subFrame advances whether or not a slot was free, so a full
                        // pool simply drops this shot.
                        if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0x10;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 35;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 41;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX - 35;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 41;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 3;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -10;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 40;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 58;
                            GameCanvas.freeEnemyBulletCount++;
                        }
                        this.subFrame++;
                        break;
                    case 32:
                        g.setClip(this.posX, this.posY + 44, 23, 52);
                        g.drawImage(Stage.images[12], this.posX - 16, this.posY + 44, 20);
                        this.subFrame++;
                        break;
                    case 33:
                        g.setClip(this.posX, this.posY + 44, 23, 52);
                        g.drawImage(Stage.images[12], this.posX - 9, (this.posY + 44) - 52, 20);
                        this.subFrame++;
                        break;
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        // subFrame - 34 maps the four calls to variants 0, 1, 2 and 3.
                        spawnHitbox(this.subFrame - 34, gameCanvas);
                        // The flip comes after variant 3 has spawned, so all four shots of one set
                        // share a direction and the next set uses the other.
                        if (this.subFrame == 37) {
                            this.frame = this.frame < 1 ? 1 : kindNone;
                        }
                        this.subFrame++;
                        break;
                    // Reset without incrementing, so the next call starts at 0 and the arm frames
                    // and large shot repeat.
                    case 64:
                        this.subFrame = kindNone;
                        break;
                    default:
                        this.subFrame++;
                        break;
                }
                break;
            case 10:
                g.setClip(this.posX, this.posY, 48, 128);
                g.drawImage(Stage.images[12], this.posX - 85, this.posY, 20);
                // Dust uses the fixed height 128 for the lower corners but the width field for the
                // right-hand ones.
                switch (Math.abs(this.random.nextInt()) % 4) {
                    case 0:
                        drawDust(g, this.posX, this.posY + 10);
                        break;
                    case 1:
                        drawDust(g, (this.posX + this.width) - 20, this.posY + 10);
                        break;
                    case 2:
                        drawDust(g, this.posX, (this.posY + 128) - 20);
                        break;
                    case 3:
                        drawDust(g, (this.posX + this.width) - 20, (this.posY + 128) - 20);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        g.setClip(Stage.scrollX, 192, 176, 16);
        g.setColor(kindNone);
        g.fillRect(Stage.scrollX, 192, 176, 16);
        g.setColor(16777215);
        g.drawString("扫荡者2000型", Stage.scrollX + 174, 206, 40);
    }

    // spawns one of the four sweep shots; variantIndex selects kind and height
    private final void spawnHitbox(int variantIndex, GameCanvas gameCanvas) {
        // Variants 0 to 3 get kinds 0x11 to 0x14 and start at posX with y offsets of 63, 63, 62
        // and 59; drawTurret passes only 0 to 3. Each shot is 8 by 8, with facing 3 and phase -8,
        // and takes its direction from the sign of speed.
        if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0x11 + variantIndex;
            switch (variantIndex) {
                case kindNone:
                case 1:
                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX;
                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 63;
                    break;
                case 2:
                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX;
                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 62;
                    break;
                case 3:
                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX;
                    GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 59;
                    break;
            }
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 3;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -8;
            // Frame 0 sends the sweep with speed 8 and frame 1 with -8. drawTurret flips frame
            // after each set of four.
            if (this.frame == 0) {
                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 8;
            } else {
                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = -8;
            }
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 8;
            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 8;
            GameCanvas.freeEnemyBulletCount++;
        }
    }

    /**
     * phaseIdle stands for 11 draws and then chooses the next move. phaseActive dashes from the
     * right side to the left. phaseCharge crouches, leaps and picks a landing column. Phase 3
     * falls onto that column and stands, then returns to phaseIdle at a random side post. Phase 4
     * throws one shot and then leads to phaseCharge, as phaseActive does. All positions are fixed
     * offsets from Stage.scrollX.
     */
    public final void drawBioNinja(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                int frame = 0;
                // Frames 0 to 2 draw the pose as two 23 by 41 halves, the left shifted out by 12,
                // 9 and 6 px and the right by 11, 8 and 5 px, so they close in. Frames 3 to 10
                // draw the joined pose and set the 23 by 41 box.
                switch (this.frame) {
                    case 0:
                        g.setClip(this.posX - 12, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 126) - 12, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX + 11, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 149) + 11, this.posY - 59, 20);
                        break;
                    case 1:
                        g.setClip(this.posX - 9, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 126) - 6, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX + 8, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 149) - 5, this.posY - 59, 20);
                        break;
                    case 2:
                        g.setClip(this.posX - 6, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 126) - 6, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX + 5, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 149) - 5, this.posY - 59, 20);
                        break;
                    default:
                        this.width = 23;
                        this.height = 41;
                        g.setClip(this.posX, this.posY - 1, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 126, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 149, this.posY - 59, 20);
                        break;
                }
                // Eleven frames, 0 to 10. On the wrap the boss picks its next move.
                if (this.frame < 10) {
                    frame = this.frame + 1;
                }
                this.frame = frame;
                if (this.frame == 0) {
                    // Only at the right post, posX equal to Stage.scrollX + 148, can it dash. A
                    // positive nextInt() picks the dash, and zero or a negative value picks the
                    // throw in phase 4. From any other position it always throws.
                    if (this.posX == Stage.scrollX + 148) {
                        if (this.random.nextInt() > 0) {
                            this.phase = phaseActive;
                            break;
                        } else {
                            this.phase = 4;
                            break;
                        }
                    }
                    this.phase = 4;
                    break;
                }
                break;
            case phaseActive:
                int frame2 = 0;
                switch (this.frame) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // The dash sets posX outright on each frame: scrollX + 128 for frames 0 to
                        // 4, then 131, 76, 60, 43, 27 and 18 for frames 5 to 10, and 16 for frames
                        // 11 to 13. It crosses to the left post in six frames and stays there.
                        this.posX = Stage.scrollX + 128;
                        this.posY = 163;
                        this.width = 42;
                        this.height = 30;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX, this.posY, 20);
                        break;
                    case 5:
                        this.width = 43;
                        this.height = 32;
                        this.posX = Stage.scrollX + 131;
                        this.posY = 161;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 43, this.posY - 50, 20);
                        break;
                    case 6:
                        this.posX = Stage.scrollX + 76;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 43, this.posY - 50, 20);
                        break;
                    case 7:
                        this.posX = Stage.scrollX + 60;
                        this.posY = 157;
                        this.width = 45;
                        this.height = 50;
                        // Frames 7 and 8 add a 39 by 31 trail cell 20 px left of the body. Frame 9
                        // swaps it for a smaller 28 by 18 piece, and frame 10 shows no trail.
                        g.setClip(this.posX, this.posY, 45, 50);
                        g.drawImage(Stage.images[13], this.posX - 42, this.posY, 20);
                        g.setClip(this.posX - 20, this.posY + 18, 39, 31);
                        g.drawImage(Stage.images[13], (this.posX - 87) - 20, (this.posY - 37) + 18, 20);
                        break;
                    case 8:
                        this.posX = Stage.scrollX + 43;
                        g.setClip(this.posX, this.posY, 45, 50);
                        g.drawImage(Stage.images[13], this.posX - 42, this.posY, 20);
                        g.setClip(this.posX - 20, this.posY + 18, 39, 31);
                        g.drawImage(Stage.images[13], (this.posX - 87) - 20, (this.posY - 37) + 18, 20);
                        break;
                    case 9:
                        this.posX = Stage.scrollX + 27;
                        g.setClip(this.posX, this.posY, 45, 50);
                        g.drawImage(Stage.images[13], this.posX - 42, this.posY, 20);
                        g.setClip(this.posX - 11, this.posY + 34, 28, 18);
                        g.drawImage(Stage.images[13], (this.posX - 42) - 11, (this.posY - 119) + 34, 20);
                        break;
                    case 10:
                        this.posX = Stage.scrollX + 18;
                        g.setClip(this.posX, this.posY, 45, 50);
                        g.drawImage(Stage.images[13], this.posX - 42, this.posY, 20);
                        break;
                    case 11:
                    case 12:
                    case 13:
                        this.posX = Stage.scrollX + 16;
                        this.posY = 163;
                        this.width = 42;
                        this.height = 30;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX, this.posY, 20);
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        // Frames 14 to 17 stand in the joined pose at y 152 with the 23 by 41 box,
                        // leaving posX at scrollX + 16.
                        this.width = 23;
                        this.height = 41;
                        this.posY = 152;
                        g.setClip(this.posX, this.posY - 1, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 126, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 149, this.posY - 59, 20);
                        break;
                }
                // Eighteen frames, 0 to 17. On the wrap, the facing for the leap comes from
                // position, where right of scrollX + 88 means facing 0. After a dash posX is
                // scrollX + 16, so facing becomes 1.
                if (this.frame < 17) {
                    frame2 = this.frame + 1;
                }
                this.frame = frame2;
                if (this.frame == 0) {
                    this.phase = phaseCharge;
                    if (this.posX > Stage.scrollX + 88) {
                        this.facing = 0;
                        break;
                    } else {
                        this.facing = 1;
                        break;
                    }
                }
                break;
            case phaseCharge:
                int frame3 = 0;
                switch (this.frame) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Crouches at the post given by facing, scrollX + 17 for facing 1 or
                        // scrollX + 118 for facing 0, at y 155 with a 41 by 38 box.
                        this.posY = 155;
                        this.width = 41;
                        this.height = 38;
                        if (this.facing == 1) {
                            this.posX = Stage.scrollX + 17;
                        } else {
                            this.posX = Stage.scrollX + 118;
                        }
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 116, this.posY - 100, 20);
                        break;
                    case 6:
                        // Take-off frame at y 74. The box becomes zero and stays zero for the rest
                        // of this phase.
                        this.posY = 74;
                        this.width = kindNone;
                        this.height = kindNone;
                        if (this.facing == 1) {
                            this.posX = Stage.scrollX + 24;
                        } else {
                            this.posX = Stage.scrollX + 127;
                        }
                        g.setClip(this.posX, this.posY, 25, 39);
                        g.drawImage(Stage.images[13], this.posX - 87, this.posY - 100, 20);
                        break;
                    case 7:
                        // pick the landing column: screen centre or the player's x
                        if (gameCanvas.player.state == 12) {
                            // width is still 0 from frame 6, so the centre column works out as
                            // scrollX + ((176 - 0) >> 1), which is scrollX + 88.
                            this.targetX = Stage.scrollX + ((176 - this.width) >> 1);
                        } else {
                            this.targetX = gameCanvas.player.posX;
                        }
                        this.posY = 44;
                        g.setClip(this.posX, this.posY, 25, 39);
                        g.drawImage(Stage.images[13], this.posX - 87, this.posY - 100, 20);
                        break;
                }
                // Thirteen frames. Frames 8 to 12 have no case and draw nothing, so the boss is
                // absent before the fall. The wrap sets phase 3 with a 29 by 42 box.
                if (this.frame < 12) {
                    frame3 = this.frame + 1;
                }
                this.frame = frame3;
                if (this.frame == 0) {
                    this.phase = 3;
                    this.width = 29;
                    this.height = 42;
                    break;
                }
                break;
            case 3:
                int frame4 = 0;
                switch (this.frame) {
                    case 0:
                        // posX snaps to the chosen column, and the fall runs through y 18, 60, 104
                        // and 121 over frames 0 to 3.
                        this.posX = this.targetX;
                        this.posY = 18;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 132, this.posY, 20);
                        break;
                    case 1:
                        this.posY = 60;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 132, this.posY, 20);
                        break;
                    case 2:
                        this.posY = 104;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 132, this.posY, 20);
                        break;
                    case 3:
                        this.posY = 121;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 132, this.posY, 20);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        // Landing crouch on frames 4 to 6 at y 155, then the standing pose on
                        // frames 7 to 9 at y 152, both at targetX.
                        this.width = 41;
                        this.height = 38;
                        this.posY = 155;
                        this.posX = this.targetX;
                        g.setClip(this.posX, this.posY, this.width, this.height);
                        g.drawImage(Stage.images[13], this.posX - 116, this.posY - 100, 20);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.width = 23;
                        this.height = 41;
                        this.posY = 152;
                        this.posX = this.targetX;
                        g.setClip(this.posX, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], this.posX - 126, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], this.posX - 149, this.posY - 59, 20);
                        break;
                    case 10:
                        // Frames 10 to 12 split the pose into halves moving apart by 6, 9 and 12
                        // px with a zero box, the reverse of phase 0's opening. Frames 13 to 16
                        // draw nothing.
                        this.width = kindNone;
                        this.height = kindNone;
                        g.setClip(this.posX - 6, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 126) - 6, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX + 6, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 149) + 6, this.posY - 59, 20);
                        break;
                    case 11:
                        g.setClip(this.posX - 9, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 126) - 12, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX + 9, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 149) + 12, this.posY - 59, 20);
                        break;
                    case 12:
                        g.setClip(this.posX - 12, this.posY - 1, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 126) - 12, (this.posY - 59) - 1, 20);
                        g.setClip(this.posX + 12, this.posY, 23, 41);
                        g.drawImage(Stage.images[13], (this.posX - 149) + 12, this.posY - 59, 20);
                        break;
                }
                // Seventeen frames, 0 to 16.
                if (this.frame < 16) {
                    frame4 = this.frame + 1;
                }
                this.frame = frame4;
                // On the wrap the boss reappears at a random post: the right one (scrollX + 148,
                // facing 0) for a positive nextInt(), else the left one (scrollX + 23, facing 1).
                // The box stays zero until phase 0 reaches frame 3.
                if (this.frame == 0) {
                    this.phase = phaseIdle;
                    if (this.random.nextInt() > 0) {
                        this.posX = Stage.scrollX + 148;
                        this.facing = 0;
                    } else {
                        this.posX = Stage.scrollX + 23;
                        this.facing = 1;
                    }
                    this.width = kindNone;
                    this.height = kindNone;
                    break;
                }
                break;
            case 4:
                int frame5 = 0;
                switch (this.frame) {
                    case 0:
                    case 1:
                    case 2:
                        // Throw wind-up on frames 0 to 2 at the side given by facing: scrollX +
                        // 134 for facing 0, or scrollX itself for facing 1, as 42 by 45 at y 148.
                        // Frame 3 repeats the cell without moving.
                        this.width = 42;
                        this.height = 45;
                        this.posY = 148;
                        if (this.facing == 0) {
                            this.posX = Stage.scrollX + 134;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX, this.posY - 30, 20);
                            break;
                        } else {
                            this.posX = Stage.scrollX;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX, this.posY - 82, 20);
                            break;
                        }
                    case 3:
                        if (this.facing == 0) {
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX, this.posY - 30, 20);
                            break;
                        } else {
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX, this.posY - 82, 20);
                            break;
                        }
                    case 4:
                        // Throw frame: a 45 by 37 pose at y 156, at scrollX + 119 or scrollX + 12,
                        // together with the single kind 0x15 shot, 33 by 16.
                        this.width = 45;
                        this.height = 37;
                        this.posY = 156;
                        if (this.facing == 0) {
                            this.posX = Stage.scrollX + 119;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 87, this.posY, 20);
                        } else {
                            this.posX = Stage.scrollX + 12;
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 42, this.posY - 82, 20);
                        }
                        if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0x15;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                            // posX was just set from facing, so this is a facing test: offsetX +
                            // 119 means facing 0. Facing 0 gets shot facing 0 and phase -31, and
                            // facing 1 gets shot facing 1 and 31.
                            if (this.posX == Stage.scrollX + 119) {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX - 27;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX - 27;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 0;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -31;
                            } else {
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.posX + 45;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.posY + 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.posX + 45;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.posY + 11;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 1;
                                GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = 31;
                            }
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 33;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 16;
                            GameCanvas.freeEnemyBulletCount++;
                            break;
                        }
                        break;
                    case 5:
                        if (this.facing == 0) {
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 87, this.posY, 20);
                            break;
                        } else {
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 42, this.posY - 82, 20);
                            break;
                        }
                    case 6:
                    case 7:
                    case 8:
                        // Frames 6 to 8 stand at scrollX + 148 or scrollX + 5. facing is left as
                        // it was, so the phase 2 that follows crouches on the same side.
                        this.width = 23;
                        this.height = 41;
                        this.posY = 152;
                        if (this.facing == 0) {
                            this.posX = Stage.scrollX + 148;
                            g.setClip(this.posX, this.posY - 1, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 126, (this.posY - 59) - 1, 20);
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 149, this.posY - 59, 20);
                            break;
                        } else {
                            this.posX = Stage.scrollX + 5;
                            g.setClip(this.posX, this.posY - 1, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 126, (this.posY - 59) - 1, 20);
                            g.setClip(this.posX, this.posY, this.width, this.height);
                            g.drawImage(Stage.images[13], this.posX - 149, this.posY - 59, 20);
                            break;
                        }
                }
                // Nine frames, 0 to 8, then phase 2.
                if (this.frame < 8) {
                    frame5 = this.frame + 1;
                }
                this.frame = frame5;
                if (this.frame == 0) {
                    this.phase = phaseCharge;
                    break;
                }
                break;
            case 10:
                // The hit state draws the split pose of phase 0 frame 2 and one dust burst at a
                // random corner of the width by height box. With a zero box the corners fall at
                // posX + 5 and posX - 10.
                g.setClip(this.posX - 6, this.posY - 1, 23, 41);
                g.drawImage(Stage.images[13], (this.posX - 126) - 6, (this.posY - 59) - 1, 20);
                g.setClip(this.posX + 5, this.posY, 23, 41);
                g.drawImage(Stage.images[13], (this.posX - 149) - 5, this.posY - 59, 20);
                switch (Math.abs(this.random.nextInt()) % 4) {
                    case 0:
                        drawDust(g, this.posX + 5, this.posY);
                        break;
                    case 1:
                        drawDust(g, (this.posX + this.width) - 10, this.posY);
                        break;
                    case 2:
                        drawDust(g, this.posX + 5, (this.posY + this.height) - 10);
                        break;
                    case 3:
                        drawDust(g, (this.posX + this.width) - 10, (this.posY + this.height) - 10);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        g.setClip(Stage.scrollX, 192, 176, 16);
        g.setColor(kindNone);
        g.fillRect(Stage.scrollX, 192, 176, 16);
        g.setColor(16777215);
        g.drawString("生化忍者", Stage.scrollX + 174, 206, 40);
    }

    /**
     * Three separate parts share one sheet: the body at posX, posY sized by width and height, one
     * part at baseX, baseY and one at targetX, targetY. Phase 0 shows both parts in one pose, and
     * phases 1 to 4 and 10 in another. Phase 3 blinks and fires from the base part, and phase 4
     * from the target part. This method never changes subFrame or phase.
     */
    public final void drawCoreRobot(Graphics g, GameCanvas gameCanvas) {
        switch (this.phase) {
            case phaseIdle:
                // Phase 0 cells are 35 by 56 at column 79 for the base part and 20 by 56 at (94,
                // 56) for the target part. The body always uses column 114.
                g.setClip(this.baseX, this.baseY, 35, 56);
                g.drawImage(Stage.images[14], this.baseX - 79, this.baseY, 20);
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[14], this.posX - 114, this.posY, 20);
                g.setClip(this.targetX, this.targetY, 20, 56);
                g.drawImage(Stage.images[14], this.targetX - 94, this.targetY - 56, 20);
                break;
            case phaseActive:
            case phaseCharge:
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[14], this.posX - 114, this.posY, 20);
                g.setClip(this.baseX, this.baseY, 45, 59);
                g.drawImage(Stage.images[14], this.baseX - 34, this.baseY, 20);
                g.setClip(this.targetX, this.targetY, 59, 45);
                g.drawImage(Stage.images[14], this.targetX - 35, this.targetY - 59, 20);
                break;
            case 3:
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[14], this.posX - 114, this.posY, 20);
                g.setClip(this.baseX, this.baseY, 45, 59);
                g.drawImage(Stage.images[14], this.baseX - 34, this.baseY, 20);
                g.setClip(this.targetX, this.targetY, 59, 45);
                g.drawImage(Stage.images[14], this.targetX - 35, this.targetY - 59, 20);
                // The indicator blinks between two 15 by 15 cells at sheet (99, 112) and (99,
                // 127): subFrames 0 and 2 use the first, 1 and 3 the second.
                switch (this.subFrame) {
                    case kindNone:
                    case 2:
                        g.setClip(this.baseX + 19, this.baseY + 35, 15, 15);
                        g.drawImage(Stage.images[14], (this.baseX - 99) + 19, (this.baseY - 112) + 35, 20);
                        break;
                    case 1:
                    case 3:
                        g.setClip(this.baseX + 19, this.baseY + 35, 15, 15);
                        g.drawImage(Stage.images[14], (this.baseX - 99) + 19, (this.baseY - 127) + 35, 20);
                        break;
                    case 4:
                        // On subFrame 4, a 47 by 32 shot of kind 0x16 leaves from baseX - 1 and
                        // baseY + 49, with facing 3 and speed 6. subFrame values above 4 draw no
                        // indicator and fire nothing.
                        if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0x16;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.baseX - 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.baseY + 49;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.baseX - 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.baseY + 49;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = 3;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].speed = 6;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 47;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 32;
                            GameCanvas.freeEnemyBulletCount++;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[14], this.posX - 114, this.posY, 20);
                g.setClip(this.baseX, this.baseY, 45, 59);
                g.drawImage(Stage.images[14], this.baseX - 34, this.baseY, 20);
                g.setClip(this.targetX, this.targetY, 59, 45);
                g.drawImage(Stage.images[14], this.targetX - 35, this.targetY - 59, 20);
                // Same blink on the target part, placed 9 px right and 12 px down inside it, using
                // the same two cells.
                switch (this.subFrame) {
                    case kindNone:
                    case 2:
                        g.setClip(this.targetX + 9, this.targetY + 12, 15, 15);
                        g.drawImage(Stage.images[14], (this.targetX - 99) + 9, (this.targetY - 112) + 12, 20);
                        break;
                    case 1:
                    case 3:
                        g.setClip(this.targetX + 9, this.targetY + 12, 15, 15);
                        g.drawImage(Stage.images[14], (this.targetX - 99) + 9, (this.targetY - 127) + 12, 20);
                        break;
                    case 4:
                        if (GameCanvas.freeEnemyBulletCount < GameCanvas.freeEnemyBulletSlots.length && GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount] != -1) {
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].kind = 0x17;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].slot = 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].state = 0;
                            // The shot starts 32 left of targetX and 1 above targetY. Its width
                            // and height (32 and 47) are the phase-3 shot's 47 and 32 swapped.
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].x = this.targetX - 32;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].y = this.targetY - 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originX = this.targetX - 32;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].originY = this.targetY - 1;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].facing = kindNone;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].phase = -8;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].frame = 0;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].width = 32;
                            GameCanvas.enemyShots[GameCanvas.freeEnemyBulletSlots[GameCanvas.freeEnemyBulletCount]].height = 47;
                            GameCanvas.freeEnemyBulletCount++;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                // The hit state shows all three parts in the phase-1 pose, plus dust at a random
                // corner of the body box.
                g.setClip(this.posX, this.posY, this.width, this.height);
                g.drawImage(Stage.images[14], this.posX - 114, this.posY, 20);
                g.setClip(this.baseX, this.baseY, 45, 59);
                g.drawImage(Stage.images[14], this.baseX - 34, this.baseY, 20);
                g.setClip(this.targetX, this.targetY, 59, 45);
                g.drawImage(Stage.images[14], this.targetX - 35, this.targetY - 59, 20);
                switch (Math.abs(this.random.nextInt()) % 4) {
                    case 0:
                        drawDust(g, this.posX + 5, this.posY);
                        break;
                    case 1:
                        drawDust(g, (this.posX + this.width) - 10, this.posY);
                        break;
                    case 2:
                        drawDust(g, this.posX + 5, (this.posY + this.height) - 10);
                        break;
                    case 3:
                        drawDust(g, (this.posX + this.width) - 10, (this.posY + this.height) - 10);
                        break;
                }
                break;
        }
        g.setClip(Stage.scrollX, 192, 176, 16);
        g.setColor(kindNone);
        g.fillRect(Stage.scrollX, 192, 176, 16);
        g.setColor(16777215);
        g.drawString("RX核心机器人", Stage.scrollX + 174, 206, 40);
    }

    // four-frame burst animation at (x, y), stepped by the shared frame counter
    private final void drawDust(Graphics g, int x, int y) {
        // Cells come from PlayerSprite.spriteSheetLeft. Frame 0 is a 16 by 16 cell at (53, 144)
        // drawn 8 px in from (x, y). Frames 1 to 3 are cells of about 30 px at columns 70, 99 and
        // 132. The burst repeats for as long as the caller stays in phase 10.
        int frameTransition = 0;
        switch (this.frame) {
            case kindNone:
                g.setClip(x + 8, y + 8, 16, 16);
                g.drawImage(PlayerSprite.spriteSheetLeft, (x - 53) + 8, (y - 144) + 8, 20);
                break;
            case 1:
                g.setClip(x, y, 29, 31);
                g.drawImage(PlayerSprite.spriteSheetLeft, x - 70, y - 126, 20);
                break;
            case 2:
                g.setClip(x, y, 33, 30);
                g.drawImage(PlayerSprite.spriteSheetLeft, x - 99, y - 127, 20);
                break;
            case 3:
                g.setClip(x, y, 32, 32);
                g.drawImage(PlayerSprite.spriteSheetLeft, x - 132, y - 126, 20);
                // On the last dust frame, a type below 12 is cleared and a type of 12 or more is
                // kept.
                if (this.type < 12) {
                    this.type = kindNone;
                    break;
                }
                break;
        }
        // this.frame is the caller's own counter. Entering phase 10 with frame above 3 therefore
        // draws nothing on the first call and resets frame to 0. For example, drawBioNinja
        // arriving with frame 12 starts its dust one call late.
        if (this.frame < 3) {
            frameTransition = this.frame + 1;
        }
        this.frame = frameTransition;
    }

    static {
        // Runs once when the class is initialised, before any draw method. An IOException is
        // swallowed, leaving effectImage null.
        try {
            effectImage = Image.createImage("/image/effect.png");
        } catch (IOException e) {
        }
    }
}
