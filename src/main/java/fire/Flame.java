/*
 * Holds the data for one moving or impacting visual effect and draws it with MIDP Graphics.
 * `paint` first chooses a branch by `state`, then by `kind`, clips to a sprite-sheet cell and
 * draws the sheet shifted so that cell lands at the clip origin. Several kinds also change
 * `frame`, `x`, `y`, `width`, `height` or `originX`/`originY` while drawing, so the next call's
 * result depends on the last one. An impacting `KIND_02` writes new bullets into the `GameCanvas`
 * bullet pool by taking indices from its free-slot list. Sprite geometry comes from the static
 * tables and images of `PlayerSprite`, `EffectRenderer` and `Stage`, which must be loaded before
 * `paint` runs.
 */
package fire;

import javax.microedition.lcdui.Graphics;

/**
 * All fields are package-private, so other classes in the package can set them directly, just as
 * `paint` does on the bullets it spawns.
 */
public class Flame {

    /**
     * `paint` handles only these two `state` values; any other value draws nothing and leaves
     * `frame` untouched.
     */
    static final int STATE_FLYING = 0;
    static final int STATE_IMPACT = 1;

    static final int PHASE_NONE  = 0;
    static final int PHASE_ONE   = 1;
    static final int PHASE_TWO   = 2;
    static final int PHASE_THREE = 3;

    /**
     * `paint` dispatches on these values, and a `kind` with no matching case draws nothing.
     * `KIND_05` is the kind `paint` gives to bullets created by an impacting `KIND_02`.
     */
    static final int KIND_01 = 1;
    static final int KIND_02 = 2;
    static final int KIND_03 = 3;
    static final int KIND_04 = 4;
    static final int KIND_05 = 5;
    static final int KIND_06 = 6;
    static final int KIND_07 = 7;
    static final int KIND_08 = 8;
    static final int KIND_09 = 9;
    static final int KIND_10 = 10;
    static final int KIND_11 = 11;
    static final int KIND_12 = 12;
    static final int KIND_13 = 13;
    static final int KIND_14 = 14;
    static final int KIND_15 = 15;
    static final int KIND_16 = 16;
    static final int KIND_17 = 17;
    static final int KIND_18 = 18;
    static final int KIND_19 = 19;
    static final int KIND_20 = 20;
    static final int KIND_21 = 21;
    static final int KIND_22 = 22;
    static final int KIND_23 = 23;

    /**
     * Chooses the drawing branch inside each state.
     */
    int kind;

    /**
     * In the flying state, `width` and `height` give the size of the clip set before any kind is
     * drawn. `KIND_08`, `KIND_09` and `KIND_10` overwrite them while drawing, so the next call
     * clips to the new size.
     */
    int width;

    int height;

    /**
     * Set to 0 on spawned bullets; `paint` itself never reads it.
     */
    int phase;

    /**
     * Given as -10, 10, -30 or 30 to spawned bullets, and not read by `paint`.
     */
    int speed;

    /**
     * Top-left of the flying-state clip. `KIND_10` moves it on each frame from 1 to 8, and
     * `KIND_08` shifts `y` upward.
     */
    int x;

    int y;

    /**
     * Most kinds leave `originX`/`originY` alone. `KIND_10` copies the position here before
     * moving, and an impacting `KIND_02` reads `originX` as a selector. Spawned bullets get their
     * start position here.
     */
    int originX;

    int originY;

    /**
     * In state 1, KIND_02 uses this as an index into canvas.enemies or Stage.segments.
     */
    int slot;

    /**
     * Set to 0 (flying) on spawned bullets.
     */
    int state;

    /**
     * Animation step. Some branches increment it with no upper bound, so values past their last
     * case draw nothing. Others flip it between 0 and 1.
     */
    int frame;

    int timer;

    /**
     * Picks left or right sheets and source cells, tested against 0, 2 or 3 depending on kind.
     * `KIND_10` also uses it as an index into `PlayerSprite.RING_OFFSETS`.
     */
    int facing;

    // Draws the current animation frame and advances it; some kinds also move, resize or spawn other effects.
    public final void paint (final Graphics g, final GameCanvas canvas) {
      // The impact branch draws from row 10 of `SPRITE_FRAMES`, or spawns bullets. The flying
      // branch draws one sprite per kind.
      switch (state) {
        case STATE_IMPACT:
          switch (kind) {
            case KIND_01:
            case KIND_06:
            case KIND_07:
              // Four impact frames, each placed at its own fixed offset from `x`, `y`. Frame 3
              // reuses frame 0's offset (-11, -8) with a different cell.
              switch (frame) {
                case 0:
                  // Each `SPRITE_FRAMES` entry is read as source x, source y, width, height.
                  // Clipping to width by height and drawing the sheet at minus the source corner
                  // shows only that cell. For a cell at (40, 12), the clip starts at x-11 and the
                  // sheet is drawn at x-51, so sheet column 40 falls on x-11. Anchor 20 is
                  // `TOP|LEFT`.
                  g.setClip (x - 11, y - 8, PlayerSprite.SPRITE_FRAMES[10][0][2], PlayerSprite.SPRITE_FRAMES[10][0][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 11 - PlayerSprite.SPRITE_FRAMES[10][0][0], y - 8 - PlayerSprite.SPRITE_FRAMES[10][0][1], 20);
                  break;

                case 1:
                  g.setClip (x - 2, y - 5, PlayerSprite.SPRITE_FRAMES[10][1][2], PlayerSprite.SPRITE_FRAMES[10][1][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 2 - PlayerSprite.SPRITE_FRAMES[10][1][0], y - 5 - PlayerSprite.SPRITE_FRAMES[10][1][1], 20);
                  break;

                case 2:
                  g.setClip (x - 4, y - 15, PlayerSprite.SPRITE_FRAMES[10][2][2], PlayerSprite.SPRITE_FRAMES[10][2][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 4 - PlayerSprite.SPRITE_FRAMES[10][2][0], y - 15 - PlayerSprite.SPRITE_FRAMES[10][2][1], 20);
                  break;

                case 3:
                  g.setClip (x - 11, y - 8, PlayerSprite.SPRITE_FRAMES[10][3][2], PlayerSprite.SPRITE_FRAMES[10][3][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 11 - PlayerSprite.SPRITE_FRAMES[10][3][0], y - 8 - PlayerSprite.SPRITE_FRAMES[10][3][1], 20);
                  break;
              }

              // Frames 4 and later fall through the switch and draw nothing, but the counter keeps
              // rising.
              frame++;
              break;

            case KIND_02:
              // Each call in this state tries to create two bullets: i = 0 goes up (`facing` 2,
              // negative `speed`, start y-20) and i = 1 goes down (`facing` 3, positive `speed`,
              // start y+3). `frame` is incremented below but not tested, so a second call spawns
              // another pair.
              for (int i = 0; i < 2; i++) {
                // `freePlayerBulletCount` is the next unread position in the free-slot list; the
                // bounds check comes before the array read. When the list is used up, that bullet
                // is skipped and the count stays put.
                if (canvas.freePlayerBulletCount < canvas.freePlayerBulletSlots.length) {
                  // An entry of -1 means there is no free bullet at this position. The bullet is
                  // then skipped without consuming the entry.
                  if (canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount] != -1) {
                    // The reused bullet is reset to flying with `frame` and `phase` 0 and a 3 by
                    // 20 box. With `kind` 5 it is later drawn by the `KIND_05` branch below.
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].state = 0;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].frame = 0;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].phase = 0;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].slot = 1;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].kind = 5;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].width = 3;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].height = 20;

                    // Here originX is a selector, not a position. Zero takes the bullet x from
                    // canvas.enemies[slot], and non-zero takes it from Stage.segments[slot].
                    // The non-zero path also triples the speed, 10 against 30.
                    if (originX == 0) {
                      // `facing` 0 puts the bullet at the enemy's right edge (`posX + width`); any
                      // other value puts it at `posX`.
                      if (facing == 0) {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].x = canvas.enemies[slot].posX + canvas.enemies[slot].width;

                      } else {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].x = canvas.enemies[slot].posX;
                      }

                      if (i == 0) {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].facing = 2;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].speed = -10;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].y = y - 20;

                      } else {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].facing = 3;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].speed = 10;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].y = y + 3;
                      }

                    } else {
                      if (facing == 0) {
                        // Segment entries are read as [0] = left x and [2] = length. With [0] =
                        // 100 and [2] = 20, `facing` 0 gives x = 121, one pixel past the end, and
                        // otherwise x = 96. A 3-wide bullet at 96 ends one pixel before 100.
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].x = Stage.segments[slot][0] + Stage.segments[slot][2] + 1;

                      } else {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].x = Stage.segments[slot][0] - 4;
                      }

                      if (i == 0) {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].facing = 2;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].speed = -30;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].y = y - 20;

                      } else {
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].facing = 3;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].speed = 30;
                        canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].y = y + 3;
                      }
                    }

                    // The new bullet's start position is recorded only after x and y are final.
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].originX = canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].x;
                    canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].originY = canvas.playerBullets[canvas.freePlayerBulletSlots[canvas.freePlayerBulletCount]].y;
                    // Moves past the consumed free-slot entry, so the next bullet reads the
                    // following one.
                    canvas.freePlayerBulletCount++;
                  }
                }
              }

              frame++;
              break;

            case KIND_03:
            case KIND_04:
            case KIND_05:
              // Frame 0 uses row 10 cell 2 and frame 1 uses cell 3, anchored at `x`, `y` itself.
              // Nothing here bounds `frame`, so the cell index grows by one on each call.
              g.setClip (x, y, PlayerSprite.SPRITE_FRAMES[10][2 + frame][2], PlayerSprite.SPRITE_FRAMES[10][2 + frame][3]);
              g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[10][2 + frame][0], y - PlayerSprite.SPRITE_FRAMES[10][2 + frame][1], 20);
              frame++;
              break;
          }
          break;

        case STATE_FLYING:
          // This default clip uses the stored box. Kinds that set their own clip below replace it.
          g.setClip (x, y, width, height);

          switch (kind) {
            case KIND_01:
              // Flying sprites of this kind do not animate. `facing` 0 takes cell 1 of row 9 from
              // the left sheet; other values take cell 0 from the right sheet.
              if (facing == 0) {
                g.drawImage (PlayerSprite.spriteSheetLeft, x - PlayerSprite.SPRITE_FRAMES[9][1][0], y - PlayerSprite.SPRITE_FRAMES[9][1][1], 20);

              } else {
                g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[9][0][0], y - PlayerSprite.SPRITE_FRAMES[9][0][1], 20);
              }
              break;

            case KIND_02:
              g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[15][4][0], y - PlayerSprite.SPRITE_FRAMES[15][4][1], 20);
              break;

            case KIND_03:
              g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[13][0][0], y - PlayerSprite.SPRITE_FRAMES[13][0][1], 20);
              break;

            case KIND_04:
              // `facing` 2 selects cell 0 of row 7 and any other value selects cell 1. Both come
              // from the right sheet.
              if (facing == 2) {
                g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[7][0][0], y - PlayerSprite.SPRITE_FRAMES[7][0][1], 20);

              } else {
                g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[7][1][0], y - PlayerSprite.SPRITE_FRAMES[7][1][1], 20);
              }
              break;

            case KIND_05:
              g.drawImage (PlayerSprite.spriteSheetLeft, x - PlayerSprite.SPRITE_FRAMES[15][3][0], y - PlayerSprite.SPRITE_FRAMES[15][3][1], 20);
              break;

            case KIND_06:
              // The same cell, row 14 cell 0, is drawn from the left sheet for `facing` 0 and from
              // the right sheet otherwise.
              if (facing == 0) {
                g.drawImage (PlayerSprite.spriteSheetLeft, x - PlayerSprite.SPRITE_FRAMES[14][0][0], y - PlayerSprite.SPRITE_FRAMES[14][0][1], 20);

              } else {
                g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[14][0][0], y - PlayerSprite.SPRITE_FRAMES[14][0][1], 20);
              }
              break;

            case KIND_07:
              // Two frames alternate on every call: 0 draws and sets 1, and 1 draws and sets 0.
              // The clip is resized to the cell each time. `facing` 0 draws from `auxSheetB` and
              // other values from `auxSheetA`.
              if (facing == 0) {
                switch (frame) {
                  case 0:
                    g.setClip (x, y, PlayerSprite.SPRITE_FRAMES[18][frame][2], PlayerSprite.SPRITE_FRAMES[18][frame][3]);
                    g.drawImage (PlayerSprite.auxSheetB, x - PlayerSprite.SPRITE_FRAMES[18][frame][0], y - PlayerSprite.SPRITE_FRAMES[18][frame][1], 20);

                    frame = 1;
                    break;

                  case 1:
                    g.setClip (x, y, PlayerSprite.SPRITE_FRAMES[18][frame][2], PlayerSprite.SPRITE_FRAMES[18][frame][3]);
                    g.drawImage (PlayerSprite.auxSheetB, x - PlayerSprite.SPRITE_FRAMES[18][frame][0], y - PlayerSprite.SPRITE_FRAMES[18][frame][1], 20);

                    frame = 0;
                    break;
                }

              } else {
                switch (frame) {
                  case 0:
                    g.setClip (x, y, PlayerSprite.SPRITE_FRAMES[18][frame][2], PlayerSprite.SPRITE_FRAMES[18][frame][3]);
                    g.drawImage (PlayerSprite.auxSheetA, x - PlayerSprite.SPRITE_FRAMES[18][frame][0], y - PlayerSprite.SPRITE_FRAMES[18][frame][1], 20);

                    frame = 1;
                    break;

                  case 1:
                    // In this facing, frame 1 is moved 28 pixels right. Both the clip and the
                    // image move by the same amount, so the same cell shows, only shifted.
                    g.setClip (x + 28, y, PlayerSprite.SPRITE_FRAMES[18][frame][2], PlayerSprite.SPRITE_FRAMES[18][frame][3]);
                    g.drawImage (PlayerSprite.auxSheetA, x - PlayerSprite.SPRITE_FRAMES[18][frame][0] + 28, y - PlayerSprite.SPRITE_FRAMES[18][frame][1], 20);

                    frame = 0;
                    break;
                }
              }
              break;

            case KIND_08:
              // `frame` counts 0 to 5 here and later frames draw nothing. `facing` 0 lays 16- or
              // 32-pixel tiles leftward from `x`; other values lay them rightward.
              if (facing == 0) {
                switch (frame) {
                  case 0:
                    // Frame 0 draws 32-wide, 2-high strips. For `width` 100, the limit is 100>>5 =
                    // 3, giving tiles at x-32, x-64 and x-96, so the strip spans x-96 to x.
                    int limit = (width >> 5);

                    for (int i = 0; i < limit; i++) {
                      g.setClip (x - (i << 5) - 32, y, 32, 2);
                      g.drawImage (PlayerSprite.auxSheetC, x - (i << 5) - 32, y - 50, 20);
                    }
                    break;

                  case 1:
                    // From frame 1 on, the tiles are 16 wide. For `width` 100, the limit is 100>>4
                    // + 2 = 8: one tile at `x` and seven more at x-16 down to x-112.
                    limit = (width >> 4) + 2;

                    // These writes persist. `height` grows to 10 and `y` moves up 4, so the stored
                    // box and the next call's default clip follow the taller shape.
                    height = 10;
                    y -= 4;

                    g.setClip (x, y, 16, 10);
                    g.drawImage (PlayerSprite.auxSheetC, x - 16, y - 40, 20);

                    for (int i = 1; i < limit; i++) {
                      g.setClip (x - (i << 4), y, 16, 10);
                      g.drawImage (PlayerSprite.auxSheetC, x - (i << 4), y - 40, 20);
                    }
                    break;

                  case 2:
                  case 4:
                    // Only frame 2 moves `y` a further 6, putting it 10 above its frame-0 value.
                    // Frame 4 shares this drawing without moving again.
                    if (frame == 2) {
                      y -= 6;
                    }

                    limit = (width >> 4) + 2;

                    height = 22;

                    // The lead tile is clipped 18 high starting 2 below `y`, while the body tiles
                    // use the full 22. Frames 2/4 and 3/5 differ by 16 in their source column, so
                    // the two pairs alternate.
                    g.setClip (x, y + 2, 16, 18);
                    g.drawImage (PlayerSprite.auxSheetC, x - 16, y + 2, 20);

                    for (int i = 1; i < limit; i++) {
                      g.setClip (x - (i << 4), y, 16, 22);
                      g.drawImage (PlayerSprite.auxSheetC, x - (i << 4) - 16, y - 18, 20);
                    }
                    break;

                  case 3:
                  case 5:
                    limit = (width >> 4) + 2;

                    height = 22;

                    g.setClip (x, y + 2, 16, 18);
                    g.drawImage (PlayerSprite.auxSheetC, x, y + 2, 20);

                    for (int i = 1; i < limit; i++) {
                      g.setClip (x - (i << 4), y, 16, 22);
                      g.drawImage (PlayerSprite.auxSheetC, x - (i << 4), y - 18, 20);
                    }
                    break;
                }

              } else {
                switch (frame) {
                  case 0:
                    // Unlike `facing` 0, this side adds one: `width` 100 gives 4 strips of 32, at
                    // x, x+32, x+64 and x+96.
                    int limit = (width >> 5) + 1;

                    for (int i = 0; i < limit; i++) {
                      g.setClip (x + (i << 5), y, 32, 2);
                      g.drawImage (PlayerSprite.auxSheetD, x + (i << 5), y - 50, 20);
                    }
                    break;

                  case 1:
                    // For `width` 100, the limit is 100>>4 + 1 = 7 tiles, from `x` up to x+96.
                    limit = (width >> 4) + 1;

                    height = 10;
                    y -= 4;

                    g.setClip (x, y, 16, 10);
                    g.drawImage (PlayerSprite.auxSheetD, x, y - 40, 20);

                    for (int i = 1; i < limit; i++) {
                      g.setClip (x + (i << 4), y, 16, 10);
                      g.drawImage (PlayerSprite.auxSheetD, x + (i << 4) - 16, y - 40, 20);
                    }
                    break;

                  case 2:
                  case 4:
                    if (frame == 2) {
                      // As on the left-facing side, only frame 2 lifts `y` the extra 6.
                      y -= 6;
                    }

                    limit = (width >> 4) + 1;

                    height = 22;

                    g.setClip (x, y + 2, 16, 18);
                    g.drawImage (PlayerSprite.auxSheetD, x, y + 2, 20);

                    for (int i = 1; i < limit; i++) {
                      g.setClip (x + (i << 4), y, 16, 22);
                      g.drawImage (PlayerSprite.auxSheetD, x + (i << 4), y - 18, 20);
                    }
                    break;

                  case 3:
                  case 5:
                    limit = (width >> 4) + 1;

                    height = 22;

                    g.setClip (x, y + 2, 16, 18);
                    // Frames 3/5 take the lead tile 16 pixels further left in `auxSheetD` than
                    // frames 2/4, which is what alternates the look.
                    g.drawImage (PlayerSprite.auxSheetD, x - 16, y + 2, 20);

                    for (int i = 1; i < limit; i++) {
                      g.setClip (x + (i << 4), y, 16, 22);
                      g.drawImage (PlayerSprite.auxSheetD, x + (i << 4) - 16, y - 18, 20);
                    }
                    break;
                }
              }

              frame++;
              break;

            case KIND_09:
              // Every frame is placed from `Stage.scrollX` and fixed screen rows, not from
              // `x`/`y`. Frames 0 to 3 are drawn and later ones draw nothing.
              switch (frame) {
                case 0:
                  for (int i = 0; i < 3; i++) {
                    // These are placed from Stage.scrollX, not from x and y. The three columns
                    // are 52 pixels apart, since (i<<5)+(i<<4)+(i<<2) = 52i, giving scrollX + 14,
                    // + 66 and + 118.
                    g.setClip (Stage.scrollX + 14 + (i << 5) + (i << 4) + (i << 2), 180, 45, 18);
                    g.drawImage (PlayerSprite.auxSheetE, Stage.scrollX + 14 + (i << 5) + (i << 4) + (i << 2), 180, 20);
                  }
                  break;

                case 1:
                  // Frame 1 stores a 26 by 180 box. It then draws a 4 by 3 grid. Since
                  // ((i+1)<<5)+((i+1)<<4)+(i+1) = 49(i+1), the rows start at y 149, 100, 51 and 2.
                  // The columns sit at scrollX + 23 + 52j, and the sheet is drawn 18 higher than
                  // the clip.
                  width = 26;
                  height = 180;

                  for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                      g.setClip (Stage.scrollX + 7 + 16 + (j << 5) + (j << 4) + (j << 2), 198 - ((i + 1) << 5) - ((i + 1) << 4) - (i + 1), 26, 49);
                      g.drawImage (PlayerSprite.auxSheetE, Stage.scrollX + 7 + 16 + (j << 5) + (j << 4) + (j << 2), 198 - ((i + 1) << 5) - ((i + 1) << 4) - (i + 1) - 18, 20);
                    }
                  }
                  break;

                case 2:
                  // Rows here step by 48 instead, at 150, 102, 54 and 6. The clip is 5 wide at
                  // scrollX + 33 + 52j, with the sheet shifted 40 left to choose its source
                  // column.
                  for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                      g.setClip (Stage.scrollX + 7 + 26 + (j << 5) + (j << 4) + (j << 2), 198 - ((i + 1) << 5) - ((i + 1) << 4), 5, 48);
                      g.drawImage (PlayerSprite.auxSheetE, Stage.scrollX + 7 + 26 + (j << 5) + (j << 4) + (j << 2) - 40, 198 - ((i + 1) << 5) - ((i + 1) << 4) - 18, 20);
                    }
                  }
                  break;

                case 3:
                  // Same rows as frame 2. The 14-wide clip sits at scrollX + 31 + 52j and the
                  // sheet shifts by 26.
                  for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                      g.setClip (Stage.scrollX + 7 + 24 + (j << 5) + (j << 4) + (j << 2), 198 - ((i + 1) << 5) - ((i + 1) << 4), 14, 48);
                      g.drawImage (PlayerSprite.auxSheetE, Stage.scrollX + 7 + 24 + (j << 5) + (j << 4) + (j << 2) - 26, 198 - ((i + 1) << 5) - ((i + 1) << 4) - 18, 20);
                    }
                  }
                  break;
              }

              frame++;
              break;

            case KIND_10:
              // Saved before this call's move, so `originX`/`originY` always hold the position
              // from before the current frame's step.
              originX = x;
              originY = y;

              switch (frame) {
                case 0:
                  // Frame 0 draws cells 0, 1 and 2 of row 6 at offsets -5, -9 and -13 around `x`,
                  // `y`, three sizes drawn on the same spot, and moves nothing.
                  g.setClip (x - 5, y - 5, PlayerSprite.SPRITE_FRAMES[6][0][2], PlayerSprite.SPRITE_FRAMES[6][0][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 5 - PlayerSprite.SPRITE_FRAMES[6][0][0], y - 5 - PlayerSprite.SPRITE_FRAMES[6][0][1], 20);

                  g.setClip (x - 9, y - 9, PlayerSprite.SPRITE_FRAMES[6][1][2], PlayerSprite.SPRITE_FRAMES[6][1][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 9 - PlayerSprite.SPRITE_FRAMES[6][1][0], y - 9 - PlayerSprite.SPRITE_FRAMES[6][1][1], 20);

                  g.setClip (x - 13, y - 13, PlayerSprite.SPRITE_FRAMES[6][2][2], PlayerSprite.SPRITE_FRAMES[6][2][3]);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - 13 - PlayerSprite.SPRITE_FRAMES[6][2][0], y - 13 - PlayerSprite.SPRITE_FRAMES[6][2][1], 20);
                  break;

                case 1:
                  // Frames 1 to 8 add a `RING_OFFSETS` step for the current `facing`: row 0 for
                  // frames 1–2, row 1 for 3–5 and row 2 for 6–8. They subtract half the new box to
                  // re-centre. Each step starts from the already-moved `x`, so offsets and the -5,
                  // -9 or -13 shifts add up across frames.
                  x = x + PlayerSprite.RING_OFFSETS[0][facing][0] - 5;
                  y = y + PlayerSprite.RING_OFFSETS[0][facing][1] - 5;
                  width = 10;
                  height = 10;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][0][0], y - PlayerSprite.SPRITE_FRAMES[6][0][1], 20);
                  break;

                case 2:
                  x = x + PlayerSprite.RING_OFFSETS[0][facing][0] - 9;
                  y = y + PlayerSprite.RING_OFFSETS[0][facing][1] - 9;
                  width = 17;
                  height = 18;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][1][0], y - PlayerSprite.SPRITE_FRAMES[6][1][1], 20);
                  break;

                case 3:
                  x = x + PlayerSprite.RING_OFFSETS[1][facing][0] - 5;
                  y = y + PlayerSprite.RING_OFFSETS[1][facing][1] - 5;
                  width = 10;
                  height = 10;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][0][0], y - PlayerSprite.SPRITE_FRAMES[6][0][1], 20);
                  break;

                case 4:
                  x = x + PlayerSprite.RING_OFFSETS[1][facing][0] - 9;
                  y = y + PlayerSprite.RING_OFFSETS[1][facing][1] - 9;
                  width = 17;
                  height = 18;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][1][0], y - PlayerSprite.SPRITE_FRAMES[6][1][1], 20);
                  break;

                case 5:
                  x = x + PlayerSprite.RING_OFFSETS[1][facing][0] - 13;
                  y = y + PlayerSprite.RING_OFFSETS[1][facing][1] - 13;
                  width = 27;
                  height = 26;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][2][0], y - PlayerSprite.SPRITE_FRAMES[6][2][1], 20);
                  break;

                case 6:
                  x = x + PlayerSprite.RING_OFFSETS[2][facing][0] - 5;
                  y = y + PlayerSprite.RING_OFFSETS[2][facing][1] - 5;
                  width = 10;
                  height = 10;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][0][0], y - PlayerSprite.SPRITE_FRAMES[6][0][1], 20);
                  break;

                case 7:
                  x = x + PlayerSprite.RING_OFFSETS[2][facing][0] - 9;
                  y = y + PlayerSprite.RING_OFFSETS[2][facing][1] - 9;
                  width = 17;
                  height = 18;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][1][0], y - PlayerSprite.SPRITE_FRAMES[6][1][1], 20);
                  break;

                case 8:
                  x = x + PlayerSprite.RING_OFFSETS[2][facing][0] - 13;
                  y = y + PlayerSprite.RING_OFFSETS[2][facing][1] - 13;
                  width = 27;
                  height = 26;

                  g.setClip (x, y, width, height);
                  g.drawImage (PlayerSprite.spriteSheetRight, x - PlayerSprite.SPRITE_FRAMES[6][2][0], y - PlayerSprite.SPRITE_FRAMES[6][2][1], 20);
                  break;
              }

              frame++;
              break;

            case KIND_11:
              // Drawn under the default clip of `width` by `height`, taking `effectImage` from
              // source corner (16, 20).
              g.drawImage (EffectRenderer.effectImage, x - 16, y - 20, 20);
              break;

            case KIND_12:
              // A fixed 11 by 12 cell from column 11. `facing` 0 reads source row 24; other values
              // read row 36.
              g.setClip (x, y, 11, 12);

              if (facing == 0) {
                g.drawImage (EffectRenderer.effectImage, x - 11, y - 24, 20);

              } else {
                g.drawImage (EffectRenderer.effectImage, x - 11, y - 36, 20);
              }
              break;

            case KIND_13:
              g.drawImage (EffectRenderer.effectImage, x, y - 30, 20);
              break;

            case KIND_14:
              // Alternates source columns 34 and 50. `++frame` assigns the incremented value, so 0
              // becomes 1, while 1 or anything larger becomes 0.
              g.setClip (x, y, width, height);

              switch (frame) {
                case 0:
                  g.drawImage (Stage.images[11], x - 34, y, 20);
                  break;

                case 1:
                  g.drawImage (Stage.images[11], x - 50, y, 20);
                  break;
              }

              frame = (frame < 1) ? ++frame : 0;
              break;

            case KIND_15:
              g.setClip (x, y, width, height);
              // A single static cell from `Stage.images[11]` at source (66, 8).
              g.drawImage (Stage.images[11], x - 66, y - 8, 20);
              break;

            case KIND_16:
              switch (frame) {
                case 0:
                  // Frame 0 clips edges at x and x+35 (5 wide) and middles at x+5 and x+20 (15
                  // wide), one contiguous band from x to x+40.
                  g.setClip (x, y, 5, 58);
                  g.drawImage (Stage.images[12], x - 32, y - 52, 20);

                  g.setClip (x + 35, y, 5, 58);
                  g.drawImage (Stage.images[12], x - 52 + 35, y - 52, 20);

                  for (int i = 0; i < 2; i++) {
                    g.setClip (x + 5 + (i << 4) - i, y, 15, 58);
                    g.drawImage (Stage.images[12], x + 5 + (i << 4) - i - 37, y - 52, 20);
                  }
                  break;

                case 1:
                  // Frame 1 widens the band: edges at x-3 and x+38, with 18-wide middles at x+2
                  // and x+20. That covers x-3 to x+43, three pixels more on each side, so
                  // alternating the frames pulses the width.
                  g.setClip (x - 3, y, 5, 58);
                  g.drawImage (Stage.images[12], x - 57 - 3, y - 52, 20);

                  g.setClip (x + 38, y, 5, 58);
                  g.drawImage (Stage.images[12], x - 80 + 38, y - 52, 20);

                  for (int i = 0; i < 2; i++) {
                    g.setClip (x + 2 + (i << 4) + (i << 1), y, 18, 58);
                    g.drawImage (Stage.images[12], x + 2 + (i << 4) + (i << 1) - 62, y - 52, 20);
                  }
                  break;
              }

              frame = (frame < 1) ? ++frame : 0;
              break;

            case KIND_17:
              // A 16 by 16 cell in column 0 of `Stage.images[12]`. `facing` 3 takes source row 0
              // and other values row 16. `KIND_18` below maps `facing` 2 to row 16 instead.
              if (facing == 3) {
                g.setClip (x, y, 16, 16);
                g.drawImage (Stage.images[12], x, y, 20);

              } else {
                g.setClip (x, y, 16, 16);
                g.drawImage (Stage.images[12], x, y - 16, 20);
              }
              break;

            case KIND_18:
              if (facing == 2) {
                g.setClip (x, y, 16, 16);
                g.drawImage (Stage.images[12], x, y - 16, 20);

              } else {
                g.setClip (x, y, 16, 16);
                g.drawImage (Stage.images[12], x, y, 20);
              }
              break;

            case KIND_19:
              // The clip is inset one pixel inside a 16 by 16 box. Drawing the sheet at x-1, y-31
              // puts source (2, 32) at the clip corner, showing a 14 by 14 cell.
              g.setClip (x + 1, y + 1, 14, 14);
              g.drawImage (Stage.images[12], x - 2 + 1, y - 32 + 1, 20);
              break;

            case KIND_20:
              if (facing == 3) {
                // An 8 by 8 cell inset 4 pixels, centred in a 16 by 16 box. The source column is
                // 22, with row 106 for `facing` 3 and row 114, the next cell down, otherwise.
                g.setClip (x + 4, y + 4, 8, 8);
                g.drawImage (Stage.images[12], x - 22 + 4, y - 106 + 4, 20);

              } else {
                g.setClip (x + 4, y + 4, 8, 8);
                g.drawImage (Stage.images[12], x - 22 + 4, y - 114 + 4, 20);
              }
              break;

            case KIND_21:
              // Alternates between source rows 84 and 68 of `Stage.images[13]`. The +16 in frame 1
              // draws the sheet lower, which shows rows 16 higher.
              switch (frame) {
                case 0:
                  g.setClip (x, y, width, height);
                  g.drawImage (Stage.images[13], x - 87, y - 84, 20);
                  break;

                case 1:
                  g.setClip (x, y, width, height);
                  g.drawImage (Stage.images[13], x - 87, y - 84 + 16, 20);
                  break;
              }

              frame = (frame < 1) ? 1 : 0;
              break;

            case KIND_22:
              // Alternates `Stage.images[14]` between source (0, 104) and (47, 104) inside the
              // stored box.
              switch (frame) {
                case 0:
                  g.setClip (x, y, width, height);
                  g.drawImage (Stage.images[14], x, y - 104, 20);
                  break;

                case 1:
                  g.setClip (x, y, width, height);
                  g.drawImage (Stage.images[14], x - 47, y - 104, 20);
                  break;
              }

              frame = (frame < 1) ? 1 : 0;
              break;

            case KIND_23:
              // Alternates `Stage.images[14]` between source (2, 0) and (2, 47).
              switch (frame) {
                case 0:
                  g.setClip (x, y, width, height);
                  g.drawImage (Stage.images[14], x - 2, y, 20);
                  break;

                case 1:
                  g.setClip (x, y, width, height);
                  g.drawImage (Stage.images[14], x - 2, y - 47, 20);
                  break;
              }

              frame = (frame < 1) ? 1 : 0;
              break;
          }
          break;
      }
    }
}
