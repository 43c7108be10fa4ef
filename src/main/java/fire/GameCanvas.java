/*
 * Runs a side-scrolling shooter on a fixed 176x208 full-screen canvas: two splash logos, a main
 * menu and a pause menu, scrolling help, about and credits text, a score table, a game-over screen
 * and the game itself. A worker thread (run) repaints the animated screens about every 125 ms. For
 * the game screen, paint both draws and advances the simulation: it spawns enemies from the
 * stage's block list, draws and moves shots, enemies and the player, then handles stage
 * transitions. Key handlers only change state (screen, menu selection, player state) that the next
 * paint acts on. The five best scores persist in a record store as ten records, five names then
 * five values.
 */
package fire;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable, CommandListener {

	/**
	 * Key codes are the values the key handlers test (-1 up, -2 down, -3 left, -4 right, -5
	 * centre, -6 and -7 soft keys). Screen codes are the values of screen tested by paint,
	 * keyPressed and run. Anchors are sums of Graphics flags: 36 is BOTTOM|LEFT (32+4), 40 is
	 * BOTTOM|RIGHT (32+8), 20 is TOP|LEFT (16+4) and 17 is TOP|HCENTER (16+1). The methods in this
	 * class write these numbers as literals rather than using the names, so changing a value here
	 * does not reach them.
	 */
	static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_SOFT_LEFT = -6,
			KEY_SOFT_RIGHT = -7, KEY_FIRE = -5, SCREEN_MOBILE_LOGO = 1, SCREEN_PUBLISHER_LOGO = 2, SCREEN_MAIN_MENU = 3,
			SCREEN_RESERVED_4 = 4, SCREEN_HELP = 5, SCREEN_ABOUT = 6, SCREEN_SCORES = 7, SCREEN_GAME = 8,
			SCREEN_PAUSE_MENU = 9, SCREEN_GAME_OVER = 10, SCREEN_CREDITS = 11, SCREEN_RESERVED_12 = 12,
			SCREEN_EXIT = 13, SCREEN_WIDTH = 176, SCREEN_HEIGHT = 208, ANCHOR_BOTTOM_LEFT = 36,
			ANCHOR_BOTTOM_RIGHT = 40, ANCHOR_TOP_LEFT = 20, ANCHOR_TOP_HCENTER = 17;
	/**
	 * Set on the Graphics at the start of every paint, so each screen draws text in the same small
	 * system font.
	 */
	static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Six main-menu labels whose order matches the menuSelection cases 0 to 5 in
	 * handleMainMenuKey. drawMainMenu appends an on or off suffix to entry 2, which is the sound
	 * toggle.
	 */
	static final String[] menuItems = { "\u5f00  \u59cb", "\u5e2e  \u52a9", "\u97f3\u6548", "\u6392  \u884c",
			"\u5173  \u4e8e", "\u9000  \u51fa" };
	/**
	 * Four pause-menu labels whose order matches the menuSelection cases 0 to 3 in
	 * handlePauseMenuKey. Entry 2 is the sound toggle and gets the same on or off suffix as in the
	 * main menu.
	 */
	static final String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u97f3\u6548",
			"\u56de\u4e3b\u83dc\u5355" };
	/**
	 * Shown ten lines at a time, starting at scrollOffset. handleHelpKey keeps scrollOffset
	 * between 0 and length - 10, so every drawn index stays in range. drawHud also reads one entry
	 * from this array, indexed by menuSelection, when showDescription is set.
	 */
	static final String[] helpText = { "^^^^\u6e38\u620f\u7b80\u4ecb^^^^",
			"\u7231\u5fb7\u534e\u672c\u662f\u4e00\u4e2a\u666e\u901a\u7684\u5b66\u751f",
			"\uff0c\u4f46\u662f\u4e00\u6b21\u610f\u5916\u4f7f\u4ed6\u6210\u4e3a\u4e86",
			"\u4e00\u4e2a\u653f\u5e9c\u7684\u795e\u79d8\u673a\u6784\u201c\u5b88\u62a4",
			"\u8005\u201d\u4e2d\u7684\u4e00\u5458--\u4ee3\u53f7\u201c\u706b\u5f71\u201d",
			"\u3002\u5168\u8eab\u7ecf\u8fc7\u751f\u7269\u6539\u9020\u7684\u4ed6\uff0c",
			"\u73b0\u5728\u5404\u9879\u80fd\u529b\u5747\u662f\u51e1\u4eba\u7684\u6570",
			"\u5341\u500d\uff0c\u914d\u5907\u7740\u8d85\u73b0\u4ee3\u7684\u6b66\u5668",
			"\uff0c\u53bb\u6d88\u706d\u6563\u5e03\u5728\u4e16\u754c\u5404\u5730\u7684",
			"\u9690\u85cf\u90aa\u6076\u52bf\u529b\u3002",
			"\u8fd9\u6b21\u7684\u4efb\u52a1\u76ee\u7684\u5730\u662f\u6708\u7403\u80cc",
			"\u9762\u7684\u4e00\u4e2a\u6050\u6016\u4efd\u5b50\u57fa\u5730\uff0c\u8fd9",
			"\u4f19\u6050\u6016\u4efd\u5b50\u5728\u6b64\u5730\u8fdb\u884c\u6050\u6016",
			"\u7684\u6b66\u5668\u7814\u7a76\u3002\u800c\u5b88\u62a4\u8005\u7684\u60c5",
			"\u62a5\u90e8\u95e8\u5f97\u5230\u6d88\u606f\uff0c\u4ed6\u4eec\u7814\u5236",
			"\u4e86\u4e00\u79cd\u975e\u5e38\u5f3a\u5927\u7684\u6218\u672f\u673a\u5668",
			"\u4eba\uff0c\u5e76\u6253\u7b97\u91cf\u4ea7\u8fd9\u79cd\u673a\u5668\u4eba",
			"\uff0c\u7528\u4ee5\u7edf\u6cbb\u5730\u7403\u3002\u800c\u7231\u5fb7\u534e",
			"\u7684\u4efb\u52a1\u5c31\u662f\u8981\u6467\u6bc1\u6218\u7565\u673a\u5668",
			"\u4eba\u7684\u539f\u578b\u3002", "", "^^^^\u6e38\u620f\u89c4\u5219^^^^",
			"\u6e38\u620f\u5171\u5206\u4e94\u5927\u5173\u5361\uff0c\u6bcf\u5173\u9700",
			"\u8981\u5b8c\u6210\u4e00\u4e2a\u76f8\u5e94\u7684\u4efb\u52a1\uff1a\u6253",
			"\u8d25\u4e00\u4e2a\u8001\u602a\u624d\u80fd\u7ee7\u7eed\u4e0b\u4e00\u5173",
			"\u3002\u6e38\u620f\u5f00\u59cb\u65f6\u73a9\u5bb6\u62e5\u6709\u4e09\u6761",
			"\u751f\u547d\uff0c\u5f53\u751f\u547d\u6761\u6570\u4e3a\u96f6\uff0c\u5219",
			"\u6e38\u620f\u7ed3\u675f\uff0c\u73a9\u5bb6\u53ef\u4ee5\u9009\u62e9\u9000",
			"\u51fa\u4e5f\u53ef\u4ee5\u6295\u5e01\u7ee7\u7eed\u3002\u73a9\u5bb6\u62e5",
			"\u6709\u591a\u4e2a\u5fc5\u6740\u62db\u6570\uff0c\u4f7f\u7528\u4efb\u4e00",
			"\u5fc5\u6740\u62db\u6570\uff0c\u4f1a\u6d88\u8017\u4e00\u5b9a\u80fd\u91cf",
			"\uff0c\u4f46\u6d88\u8017\u7684\u80fd\u91cf\u4f1a\u968f\u7740\u65f6\u95f4",
			"\u7684\u6d41\u52a8\u800c\u6162\u6162\u6062\u590d\u3002\u73a9\u5bb6\u6740",
			"\u7684\u654c\u4eba\u8d8a\u591a\uff0c\u5f97\u5230\u7684\u5206\u6570\u4e5f",
			"\u5c31\u8d8a\u591a\uff0c\u5219\u5728\u6392\u884c\u699c\u4e0a\u7684\u540d",
			"\u6b21\u4e5f\u8d8a\u9760\u524d\u3002", "", "^^^^\u64cd\u4f5c\u65b9\u6cd5^^^^",
			"**\u5728\u83dc\u5355\u4e2d\u65f6\uff1a**", "\u5de6\u8f6f\u952e/5\u952e/\u4e2d\u952e\uff1a",
			"\u786e\u8ba4/\u9009\u62e9", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u53d6\u6d88",
			"\u4e0a\u952e/2\u952e\uff1a\u4e0a\u7ffb\u83dc\u5355", "\u4e0b\u952e/8\u952e\uff1a\u4e0b\u7ffb\u83dc\u5355",
			"", "**\u5728\u6e38\u620f\u4e2d\u65f6\uff1a**", "\u5de6\u8f6f\u952e/5\u952e/\u4e2d\u952e\uff1a",
			"\u8c03\u51fa\u6e38\u620f\u526f\u83dc\u5355", "\u5355\u51fb\u4e0a\u952e/2\u952e\uff1a\u4e0a\u8df3",
			"\u53cc\u51fb\u4e0a\u952e/2\u952e\uff1a\u4e0a\u659c\u8df3", "\u5355\u51fb1\u952e\uff1a\u957f\u8df3",
			"\u53cc\u51fb1\u952e\uff1a\u957f\u659c\u8df3", "\u5de6\u952e/4\u952e\uff1a\u5411\u5de6\u8dd1",
			"\u53f3\u952e/6\u952e\uff1a\u5411\u53f3\u8dd1",
			"3\u952e\uff1a\u91ca\u653e\u6b66\u5668\u7684\u5fc5\u6740\u6280",
			"*\u952e\uff1a\u53ef\u4ee5\u5207\u6362\u5b50\u5f39", "0\u952e\uff1a\u5b50\u5f39\u5f00\u5173" };
	/**
	 * Fifteen lines, so the help-style scrolling in handleAboutKey allows scrollOffset from 0 to
	 * 5.
	 */
	static final String[] aboutText = { "\u5e94\u7528\u540d\u79f0\uff1a\u706b\u5f71\u67aa\u624b",
			"\u7248\u672c\u53f7\uff1av1.0.0", "\u53d1\u884c\u5546\uff1a",
			"\u793a\u4f8b\u53d1\u884c", "\u96c6\u56e2",
			"\u6e38\u620f\u653b\u7565\u7f51\u5740\uff1a", "games.example ", "\u5ba2\u670d\u7535\u8bdd\uff1a",
			"4000000000", "\u5ba2\u6237\u4fe1\u7bb1:", "support@publisher.example", "\u5f00\u53d1\u5546\uff1a",
			"\u793a\u4f8b\u6e38\u620f", "\u8054\u7cfb\u7535\u8bdd:", "000-00000000" };
	/**
	 * Frame count for the game-screen transitions. The stage-in sequence runs from 0 to 18. The
	 * fade-out first waits until the count reaches 40 and then runs bars from 40 to 48. Both reset
	 * it to 0 when they finish.
	 */
	int frameCounter = 0;
	/**
	 * Holds one of the screen codes. paint, keyPressed and run each switch on it, so a new screen
	 * needs a case in all three.
	 */
	int screen;
	/**
	 * Return target for help and about, set just before entering them. The value is 3 from the
	 * main menu or 9 from the pause menu.
	 */
	int previousScreen;
	/**
	 * The key that is currently held, or 0 after any release. updatePlayer reads it each frame, so
	 * holding a direction keeps a run or an air drift accelerating.
	 */
	int lastKeyCode = 0;
	boolean soundOn = true;
	/**
	 * Starts true, so the first game frame runs the stage-in sequence. While it is set,
	 * spawnEnemies does nothing and handleGameKey ignores input.
	 */
	boolean transitionIn = true;
	/**
	 * Set when a stage is finished. paint then counts frameCounter up to the closing bars and
	 * finally sets transitionIn, which loads the next stage.
	 */
	boolean fadingOut;
	/**
	 * When true, drawHud writes the helpText line indexed by menuSelection in the middle of the
	 * game screen.
	 */
	boolean showDescription;
	/**
	 * Shared by the main menu and the pause menu. The pause and exit paths set it back to 0, so
	 * each menu opens on its first entry.
	 */
	int menuSelection;
	/**
	 * Shared by the help, about and credits screens. Every exit path from them resets it to 0.
	 */
	int scrollOffset;
	/**
	 * Reused for the current splash image, the main-menu logo and the in-game HUD frame. It is
	 * nulled before each reload so that the old image can be collected first.
	 */
	Image backgroundImage;
	/**
	 * Loaded once in the constructor. The pause menu and score table cut 16x16 tiles and frame
	 * pieces out of it through clipping rectangles.
	 */
	Image spriteSheet;
	/**
	 * Highlight bar drawn behind the selected main-menu row. It is loaded when the second splash
	 * screen ends.
	 */
	Image selectImage;
	/**
	 * Digit strips loaded when a game starts and released when returning to the menu. Index 0
	 * draws the score, 1 the lives and 2 the energy. drawHudNumbers shows one digit by clipping
	 * the strip and shifting it left by the digit times the glyph pitch.
	 */
	Image[] numberImages = new Image[3];
	Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	PlayerSprite player;
	Stage world;
	/**
	 * Fixed pools of 15. An enemy slot is empty when type is 0, a shot slot when kind is 0. The
	 * free-slot lists are rebuilt every frame and end at the first -1.
	 */
	EffectRenderer[] enemies = new EffectRenderer[15];
	/**
	 * Player shot pool. updatePlayerBullets gives the Flame fields the meanings listed above that
	 * method.
	 */
	Flame[] playerBullets = new Flame[15];
	/**
	 * Enemy shot pool. Like its free list and count, it is static, so there is one pool for the
	 * whole class.
	 */
	static Flame[] enemyShots = new Flame[15];
	/**
	 * Rebuilt by each updatePlayerBullets pass: free slot indices in ascending order, then -1
	 * padding.
	 */
	int[] freePlayerBulletSlots = new int[15];
	/**
	 * Reset to 0 at the end of every updatePlayerBullets pass. Nothing in this class increments
	 * it.
	 */
	int freePlayerBulletCount = 0;
	/**
	 * Counts paints of the current splash screen. It is set back to 0 when moving to the next
	 * screen, so the load on frame 0 runs again.
	 */
	int splashFrame;
	/**
	 * Sixteen lines, scrolled like the help text, so scrollOffset runs from 0 to 6.
	 */
	static String[] creditsText = { "**\u606d\u559c\u60a8\u7206\u673a\u4e86**",
			"\u611f\u8c22\u4f60\u4f7f\u7528\u793a\u4f8b\u6e38\u620f\u7684",
			"\u4ea7\u54c1\uff0c\u672c\u5de5\u4f5c\u81ea\u6210\u7acb\u4ee5\u6765\uff0c",
			"\u4e00\u76f4\u4ee5\u79ef\u6781\u7684\u5de5\u4f5c\u6001\u5ea6\uff0c\u52e4",
			"\u6073\u7684\u5de5\u4f5c\u4f5c\u98ce\uff0c\u672c\u7740\u4e00\u9897\u670d",
			"\u52a1\u7684\u5fc3\u4e3a\u5e7f\u5927\u7528\u6237\u63d0\u4f9b\u5404\u7c7b",
			"\u5a31\u4e50\u4ea7\u54c1\u3002",
			"\u672c\u5de5\u4f5c\u5ba4\u8fd1\u671f\u4e0a\u7ebf\u4e0a\u54c1\u5982\u4e0b",
			"\u300a\u94c2\u91d1\u5f39\u5934\u300b\u300a\u5973\u795e\u8f6c\u751f\u300b",
			"\u300a\u5927\u5185\u5bc6\u63a2\u300b\u300a\u9b54\u5e7b\u4e16\u754c\u300b",
			"\u8fd8\u6709\u4e00\u6b3e\u7684\u514d\u8d39\u7f51\u7edc\u4ea7\u54c1",
			"\u300aCIE\u300b\uff0c\u96c6\u6210\u4e86\u56fe\u6587\u804a\u5929\uff0c",
			"\u65b0\u95fb\uff0c\u5c0f\u8bf4\uff0c\u8bba\u8c08\u7b49\u529f\u80fd\uff0c", "\u4e0b\u8f7d\u5730\u5740:",
			"http://download.example", "\u656c\u8bf7\u5927\u5bb6\u4e0b\u8f7d\u8bd5\u7528!" };
	/**
	 * Name-entry form built after the credits or after giving up, but only when the score
	 * qualifies. commandAction tears it down and releases these references.
	 */
	Form inputForm;
	TextField nameField;
	Command confirmCommand;
	Command cancelCommand;
	/**
	 * Five names and five values, kept in descending order of value by insertScore. The arrays are
	 * static, so loadScores fills them only once per run.
	 */
	static String[] scoreNames;
	static int[] scoreValues;
	/**
	 * Table index that the current score reaches, or -1 for none. findScoreRank sets it. The exits
	 * after name entry or from the menu path set it back to -1.
	 */
	static int newScoreRank = -1;
	/**
	 * Reused by drawHudNumbers to turn numbers into digit characters without allocating a new
	 * buffer each frame. It is emptied after each use.
	 */
	static StringBuffer scoreDigitBuffer = new StringBuffer();
	/**
	 * Incremented once per spawn and reset to 0 at the end of updateEnemies, so it counts only the
	 * spawns since the last update pass.
	 */
	int activeEnemyCount = 0;
	/**
	 * Rebuilt by updateEnemies like the player-shot list: free slot indices, then -1. spawnEnemies
	 * reads it from index 0.
	 */
	int[] freeEnemySlots = new int[15];
	static int[] freeEnemyBulletSlots = new int[15];
	static int freeEnemyBulletCount = 0;
	// time of the first press of a double tap on key 1 and on the up key
	long lastKeyOneTime;
	long lastKeyUpTime;
	/**
	 * The one MIDI player in use. playMusic and hideNotify close it before dropping it, and it
	 * stays null between hideNotify and the next showNotify or playMusic call.
	 */
	static Player music;
	/**
	 * Cleared only when the exit screen is reached, which ends the loop in run.
	 */
	boolean running = true;

	/**
	 * Builds all pool objects once, so the game only flags slots as used or free and never
	 * allocates enemies or shots during play. If ui.png fails to load, the exception is swallowed
	 * and spriteSheet stays null.
	 */
	public GameCanvas() {
		try {
			spriteSheet = Image.createImage("/image/ui.png");
		} catch(IOException _ex) {
		}
		// initScores must run before loadScores. On the first run it creates the store and fills
		// the static arrays with defaults, and loadScores then returns at once because scoreNames
		// is already set.
		initScores();
		loadScores();
		player = new PlayerSprite();
		world = new Stage();
		for(int i = 0; i < enemies.length; i++)
			enemies[i] = new EffectRenderer();

		for(int i = 0; i < playerBullets.length; i++)
			playerBullets[i] = new Flame();

		for(int i = 0; i < enemyShots.length; i++)
			enemyShots[i] = new Flame();

	}

	/**
	 * Marks every enemy and shot slot empty and sets each free list to 0, 1, ..., 14. This lets
	 * spawnEnemies use all 15 enemy slots on the very next frame, before any update pass has
	 * rebuilt the lists. It runs when a game starts and when a stage advances.
	 */
	private final void resetSlots() {
		for(int i = 0; i < enemies.length; i++)
			enemies[i].type = 0;

		for(int i = 0; i < freeEnemySlots.length; i++)
			freeEnemySlots[i] = i;

		for(int i = 0; i < playerBullets.length; i++)
			playerBullets[i].kind = 0;

		for(int i = 0; i < freePlayerBulletSlots.length; i++)
			freePlayerBulletSlots[i] = i;

		for(int i = 0; i < enemyShots.length; i++)
			enemyShots[i].kind = 0;

		for(int i = 0; i < freeEnemyBulletSlots.length; i++)
			freeEnemyBulletSlots[i] = i;

	}

	/**
	 * Moves, collides and retires player shots. On Flame, x and y are the position now, and
	 * originX and originY the position at the end of the last frame. width is the shot's
	 * horizontal length and height its vertical size. slot is the damage dealt. facing is the
	 * travel direction (0 left, 1 right, 2 up, 3 down) and decides which edges are compared.
	 */
	public final void updatePlayerBullets() {
		// Collects free slot indices in scan order. A slot freed during this pass is added at the
		// point where it is freed, so the list stays in ascending order.
		int freeCount = 0;
		for(int slot = 0; slot < playerBullets.length; slot++) {
			if(playerBullets[slot].kind == 0) {
				freePlayerBulletSlots[freeCount] = slot;
				freeCount++;
				continue;
			}
			switch(playerBullets[slot].kind) {
			// Kinds 7 to 10 are the special attacks started by key 3. Each one ends by restoring
			// player.state from savedState and zeroing player.frame, which takes the player out of
			// the attack state 13 to 16 that handleGameKey set.
			case 7:
				// Kind 7 travels sideways by phase each frame and damages everything it overlaps,
				// through applyBulletDamage. It ends as soon as it no longer overlaps the
				// 176-pixel view.
				if(playerBullets[slot].x < world.scrollX + 176
						&& playerBullets[slot].x + playerBullets[slot].width > world.scrollX) {
					applyBulletDamage(slot);
					playerBullets[slot].x += playerBullets[slot].phase;
				} else {
					playerBullets[slot].kind = 0;
					freePlayerBulletSlots[freeCount] = slot;
					freeCount++;
					player.state = player.savedState;
					player.frame = 0;
				}
				continue;

			// Kinds 8, 9 and 10 stay alive until their animation frame reaches 6, 4 and 9
			// respectively. Nothing in this method advances frame, so the shot must be animated
			// elsewhere or it never ends.
			case 8:
				if(playerBullets[slot].frame == 6) {
					playerBullets[slot].kind = 0;
					freePlayerBulletSlots[freeCount] = slot;
					freeCount++;
					player.state = player.savedState;
					player.frame = 0;
				} else {
					applyBulletDamage(slot);
				}
				continue;

			case 9:
				if(playerBullets[slot].frame == 4) {
					playerBullets[slot].kind = 0;
					freePlayerBulletSlots[freeCount] = slot;
					freeCount++;
					player.state = player.savedState;
					player.frame = 0;
				} else {
					applyBulletDamage(slot);
				}
				continue;

			case 10:
				if(playerBullets[slot].frame == 9) {
					playerBullets[slot].kind = 0;
					freePlayerBulletSlots[freeCount] = slot;
					freeCount++;
					player.state = player.savedState;
					player.frame = 0;
				} else {
					applyBulletDamage(slot);
					// Kind 10 is put back at its origin every frame, so whatever moves it
					// elsewhere cannot carry it away from its spawn point.
					playerBullets[slot].x = playerBullets[slot].originX;
					playerBullets[slot].y = playerBullets[slot].originY;
				}
				continue;

			// Ordinary shots: state 0 is in flight and state 1 is the impact animation. Any other
			// state leaves the slot untouched.
			default:
				switch(playerBullets[slot].state) {
				case 0: {
					boolean hit = false;
					// The labelled break stops the scan at the first enemy hit, so one shot
					// damages at most one enemy per frame. Only enemies that overlap the view
					// horizontally are tested.
					enemyLoop: for(int enemy = 0; enemy < enemies.length; enemy++) {
						if(enemies[enemy].posX < world.scrollX + 176
								&& enemies[enemy].posX + enemies[enemy].width > world.scrollX) {
							switch(enemies[enemy].type) {
							// These are the enemy types a flying shot can damage. Types 8 and 9
							// fall to the default and are never hit. Type 14 has its own case
							// below because its hit box is offset.
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 12:
							case 13:
							case 15:
							case 16:
								// Phase 10 marks an enemy that is already dying. It is skipped, so
								// a dead enemy never absorbs a second shot.
								if(enemies[enemy].phase != 10) {
									switch(playerBullets[slot].facing) {
									// For a shot moving left, the test spans from the new left
									// edge x to the old right edge originX + width, so a fast shot
									// cannot pass through a thin enemy between frames. Example:
									// originX 100, x 80 and width 10 cover 80 to 110.
									case 0:
										if(playerBullets[slot].x < enemies[enemy].posX + enemies[enemy].width
												&& playerBullets[slot].originX + playerBullets[slot].width > enemies[enemy].posX) {
											// A rising shot (negative speed) is tested vertically
											// from its new top y to its old bottom originY +
											// height. The break after the failed test moves on to
											// the next enemy without trying the non-rising test.
											if(playerBullets[slot].speed < 0) {
												if(playerBullets[slot].originY + playerBullets[slot].height > enemies[enemy].posY
														&& playerBullets[slot].y < enemies[enemy].posY + enemies[enemy].height) {
													// The shot's slot field holds the damage it deals.
													// Subtracting it can push hitPoints below zero, and
													// the kill check below accepts any value of 0 or
													// less.
													enemies[enemy].hitPoints -= playerBullets[slot].slot;
													if(enemies[enemy].hitPoints <= 0) {
														// A kill of type 12 or higher adds 50 to hitCount
														// and sets world.loaded. On later stages, paint
														// reads that flag to start the fade-out. Other kills
														// add 1.
														if(enemies[enemy].type >= 12) {
															world.loaded = true;
															player.hitCount += 50;
															player.showOverlay = false;
														} else {
															player.hitCount++;
														}
														enemies[enemy].phase = 10;
														enemies[enemy].frame = 0;
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
													} else {
														// Types 12 and 15 leave the shot where it is. Every
														// other type moves the shot to its own left edge, so
														// the impact effect is drawn there.
														switch(enemies[enemy].type) {
														case 12:
														case 15:
															break;

														default:
															playerBullets[slot].x = enemies[enemy].posX;
															break;
														}
														onBulletHit(slot, enemy, 0);
													}
													hit = true;
													break enemyLoop;
												}
												break;
											}
											// A non-rising shot is tested vertically from its old
											// top to its new bottom, covering both falling and
											// level shots.
											if(playerBullets[slot].y + playerBullets[slot].height > enemies[enemy].posY
													&& playerBullets[slot].originY < enemies[enemy].posY + enemies[enemy].height) {
												enemies[enemy].hitPoints -= playerBullets[slot].slot;
												if(enemies[enemy].hitPoints <= 0) {
													if(enemies[enemy].type >= 12) {
														world.loaded = true;
														player.hitCount += 50;
														player.showOverlay = false;
													} else {
														player.hitCount++;
													}
													enemies[enemy].phase = 10;
													enemies[enemy].frame = 0;
													// On a kill, kind 2 is not freed. It switches to its
													// impact state with timer 1, stores the enemy index
													// in slot and stores 0 in originX (the enemy mode
													// used by onBulletHit). Every other kind is freed at
													// once.
													switch(playerBullets[slot].kind) {
													case 2:
														playerBullets[slot].state = 1;
														playerBullets[slot].frame = 0;
														playerBullets[slot].slot = enemy;
														playerBullets[slot].originX = 0;
														playerBullets[slot].timer = 1;
														break;

													default:
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
														break;
													}
												} else {
													switch(enemies[enemy].type) {
													case 12:
													case 15:
														break;

													default:
														playerBullets[slot].x = enemies[enemy].posX;
														break;
													}
													onBulletHit(slot, enemy, 0);
												}
												hit = true;
												break enemyLoop;
											}
										}
										break;

									// The right-moving mirror of facing 0: the span runs from the
									// old left edge originX to the new right edge x + width.
									case 1:
										if(playerBullets[slot].originX < enemies[enemy].posX + enemies[enemy].width
												&& playerBullets[slot].x + playerBullets[slot].width > enemies[enemy].posX) {
											if(playerBullets[slot].speed < 0) {
												if(playerBullets[slot].originY + playerBullets[slot].height > enemies[enemy].posY
														&& playerBullets[slot].y < enemies[enemy].posY + enemies[enemy].height) {
													enemies[enemy].hitPoints -= playerBullets[slot].slot;
													if(enemies[enemy].hitPoints <= 0) {
														if(enemies[enemy].type >= 12) {
															world.loaded = true;
															player.hitCount += 50;
															player.showOverlay = false;
														} else {
															player.hitCount++;
														}
														enemies[enemy].phase = 10;
														enemies[enemy].frame = 0;
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
													} else {
														switch(enemies[enemy].type) {
														case 12:
														case 15:
															break;

														default:
															playerBullets[slot].x = enemies[enemy].posX;
															break;
														}
														onBulletHit(slot, enemy, 0);
													}
													hit = true;
													break enemyLoop;
												}
												break;
											}
											if(playerBullets[slot].y + playerBullets[slot].height > enemies[enemy].posY
													&& playerBullets[slot].originY < enemies[enemy].posY + enemies[enemy].height) {
												enemies[enemy].hitPoints -= playerBullets[slot].slot;
												if(enemies[enemy].hitPoints <= 0) {
													if(enemies[enemy].type >= 12) {
														world.loaded = true;
														player.hitCount += 50;
														player.showOverlay = false;
													} else {
														player.hitCount++;
													}
													enemies[enemy].phase = 10;
													enemies[enemy].frame = 0;
													switch(playerBullets[slot].kind) {
													case 2:
														playerBullets[slot].state = 1;
														playerBullets[slot].frame = 0;
														playerBullets[slot].slot = enemy;
														playerBullets[slot].originX = 0;
														playerBullets[slot].timer = 1;
														break;

													default:
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
														break;
													}
												} else {
													switch(enemies[enemy].type) {
													case 12:
													case 15:
														break;

													default:
														playerBullets[slot].x = enemies[enemy].posX;
														break;
													}
													onBulletHit(slot, enemy, 0);
												}
												hit = true;
												break enemyLoop;
											}
										}
										break;

									// For an upward shot, the vertical span runs from the new top
									// y to the old bottom. The horizontal test uses only the
									// current x, because vertical shots do not change x.
									case 2:
										if(playerBullets[slot].originY + playerBullets[slot].height > enemies[enemy].posY
												&& playerBullets[slot].y < enemies[enemy].posY + enemies[enemy].height
												&& playerBullets[slot].x + playerBullets[slot].width > enemies[enemy].posX
												&& playerBullets[slot].x < enemies[enemy].posX + enemies[enemy].width) {
											enemies[enemy].hitPoints -= playerBullets[slot].slot;
											if(enemies[enemy].hitPoints <= 0) {
												if(enemies[enemy].type >= 12) {
													world.loaded = true;
													player.hitCount += 50;
													player.showOverlay = false;
												} else {
													player.hitCount++;
												}
												enemies[enemy].phase = 10;
												enemies[enemy].frame = 0;
												playerBullets[slot].kind = 0;
												freePlayerBulletSlots[freeCount] = slot;
												freeCount++;
											} else {
												onBulletHit(slot, enemy, 0);
											}
											hit = true;
											break enemyLoop;
										}
										break;

									// For a downward shot, the vertical span runs from the old top
									// to the new bottom.
									case 3:
										if(playerBullets[slot].y + playerBullets[slot].height > enemies[enemy].posY
												&& playerBullets[slot].originY < enemies[enemy].posY + enemies[enemy].height
												&& playerBullets[slot].x + playerBullets[slot].width > enemies[enemy].posX
												&& playerBullets[slot].x < enemies[enemy].posX + enemies[enemy].width) {
											enemies[enemy].hitPoints -= playerBullets[slot].slot;
											if(enemies[enemy].hitPoints <= 0) {
												if(enemies[enemy].type >= 12) {
													world.loaded = true;
													player.hitCount += 50;
													player.showOverlay = false;
												} else {
													player.hitCount++;
												}
												enemies[enemy].phase = 10;
												enemies[enemy].frame = 0;
												playerBullets[slot].kind = 0;
												freePlayerBulletSlots[freeCount] = slot;
												freeCount++;
											} else {
												onBulletHit(slot, enemy, 0);
											}
											hit = true;
											break enemyLoop;
										}
										break;

									default:
										break;
									}
								}
								break;

							case 14:
								if(enemies[enemy].phase != 10) {
									// this enemy's hit box starts 34 pixels right of its position
									enemies[enemy].posX += 34;
									switch(playerBullets[slot].facing) {
									case 0:
										if(playerBullets[slot].x < enemies[enemy].posX + enemies[enemy].width
												&& playerBullets[slot].originX + playerBullets[slot].width > enemies[enemy].posX) {
											// The 34 added above is subtracted again on each
											// facing 0 to 3 exit, so posX is unchanged after the
											// test. Any new branch in this case needs the same
											// undo, or the enemy would drift 34 pixels per shot.
											enemies[enemy].posX -= 34;
											if(playerBullets[slot].speed < 0) {
												if(playerBullets[slot].originY + playerBullets[slot].height > enemies[enemy].posY
														&& playerBullets[slot].y < enemies[enemy].posY + enemies[enemy].height) {
													enemies[enemy].hitPoints -= playerBullets[slot].slot;
													if(enemies[enemy].hitPoints <= 0) {
														world.loaded = true;
														player.hitCount += 50;
														player.showOverlay = false;
														enemies[enemy].phase = 10;
														enemies[enemy].frame = 0;
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
													} else {
														// The shot is snapped to the left edge of the offset
														// hit box, not to posX.
														playerBullets[slot].x = enemies[enemy].posX + 34;
														onBulletHit(slot, enemy, 0);
													}
													hit = true;
													break enemyLoop;
												}
												break;
											}
											if(playerBullets[slot].y + playerBullets[slot].height > enemies[enemy].posY
													&& playerBullets[slot].originY < enemies[enemy].posY + enemies[enemy].height) {
												enemies[enemy].hitPoints -= playerBullets[slot].slot;
												if(enemies[enemy].hitPoints <= 0) {
													world.loaded = true;
													player.hitCount += 50;
													player.showOverlay = false;
													enemies[enemy].phase = 10;
													enemies[enemy].frame = 0;
													switch(playerBullets[slot].kind) {
													case 2:
														playerBullets[slot].state = 1;
														playerBullets[slot].frame = 0;
														playerBullets[slot].slot = enemy;
														playerBullets[slot].originX = 0;
														playerBullets[slot].timer = 1;
														break;

													default:
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
														break;
													}
												} else {
													playerBullets[slot].x = enemies[enemy].posX + 34;
													onBulletHit(slot, enemy, 0);
												}
												hit = true;
												break enemyLoop;
											}
											break;
										}
										enemies[enemy].posX -= 34;
										break;

									case 1:
										if(playerBullets[slot].originX < enemies[enemy].posX + enemies[enemy].width
												&& playerBullets[slot].x + playerBullets[slot].width > enemies[enemy].posX) {
											enemies[enemy].posX -= 34;
											if(playerBullets[slot].speed < 0) {
												if(playerBullets[slot].originY + playerBullets[slot].height > enemies[enemy].posY
														&& playerBullets[slot].y < enemies[enemy].posY + enemies[enemy].height) {
													enemies[enemy].hitPoints -= playerBullets[slot].slot;
													if(enemies[enemy].hitPoints <= 0) {
														world.loaded = true;
														player.hitCount += 50;
														player.showOverlay = false;
														enemies[enemy].phase = 10;
														enemies[enemy].frame = 0;
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
													} else {
														playerBullets[slot].x = enemies[enemy].posX + 34;
														onBulletHit(slot, enemy, 0);
													}
													hit = true;
													break enemyLoop;
												}
												break;
											}
											if(playerBullets[slot].y + playerBullets[slot].height > enemies[enemy].posY
													&& playerBullets[slot].originY < enemies[enemy].posY + enemies[enemy].height) {
												enemies[enemy].hitPoints -= playerBullets[slot].slot;
												if(enemies[enemy].hitPoints <= 0) {
													world.loaded = true;
													player.hitCount += 50;
													player.showOverlay = false;
													enemies[enemy].phase = 10;
													enemies[enemy].frame = 0;
													switch(playerBullets[slot].kind) {
													case 2:
														playerBullets[slot].state = 1;
														playerBullets[slot].frame = 0;
														playerBullets[slot].slot = enemy;
														playerBullets[slot].originX = 0;
														playerBullets[slot].timer = 1;
														break;

													default:
														playerBullets[slot].kind = 0;
														freePlayerBulletSlots[freeCount] = slot;
														freeCount++;
														break;
													}
												} else {
													playerBullets[slot].x = enemies[enemy].posX + 34;
													onBulletHit(slot, enemy, 0);
												}
												hit = true;
												break enemyLoop;
											}
											break;
										}
										enemies[enemy].posX -= 34;
										break;

									case 2:
										if(playerBullets[slot].originY + playerBullets[slot].height > enemies[enemy].posY
												&& playerBullets[slot].y < enemies[enemy].posY + enemies[enemy].height) {
											if(playerBullets[slot].x + playerBullets[slot].width > enemies[enemy].posX
													&& playerBullets[slot].x < enemies[enemy].posX + enemies[enemy].width) {
												enemies[enemy].posX -= 34;
												enemies[enemy].hitPoints -= playerBullets[slot].slot;
												if(enemies[enemy].hitPoints <= 0) {
													world.loaded = true;
													player.hitCount += 50;
													player.showOverlay = false;
													enemies[enemy].phase = 10;
													enemies[enemy].frame = 0;
													playerBullets[slot].kind = 0;
													freePlayerBulletSlots[freeCount] = slot;
													freeCount++;
												} else {
													onBulletHit(slot, enemy, 0);
												}
												hit = true;
												break enemyLoop;
											}
											enemies[enemy].posX -= 34;
											break;
										}
										enemies[enemy].posX -= 34;
										break;

									case 3:
										if(playerBullets[slot].y + playerBullets[slot].height > enemies[enemy].posY
												&& playerBullets[slot].originY < enemies[enemy].posY + enemies[enemy].height) {
											if(playerBullets[slot].x + playerBullets[slot].width > enemies[enemy].posX
													&& playerBullets[slot].x < enemies[enemy].posX + enemies[enemy].width) {
												enemies[enemy].posX -= 34;
												enemies[enemy].hitPoints -= playerBullets[slot].slot;
												if(enemies[enemy].hitPoints <= 0) {
													world.loaded = true;
													player.hitCount += 50;
													player.showOverlay = false;
													enemies[enemy].phase = 10;
													enemies[enemy].frame = 0;
													playerBullets[slot].kind = 0;
													freePlayerBulletSlots[freeCount] = slot;
													freeCount++;
												} else {
													onBulletHit(slot, enemy, 0);
												}
												hit = true;
												break enemyLoop;
											}
											enemies[enemy].posX -= 34;
											break;
										}
										enemies[enemy].posX -= 34;
										break;

									default:
										break;
									}
								}
								break;

							default:
								break;
							}
						}
					}
					// If no enemy was hit, the shot advances by phase on x and speed on y before
					// it is tested against the stage.
					if(!hit) {
						playerBullets[slot].x += playerBullets[slot].phase;
						playerBullets[slot].y += playerBullets[slot].speed;
						// Kind 3 passes through stage geometry. Only enemies and the screen edge
						// stop it.
						if(playerBullets[slot].kind != 3) {
							// Each world.segments row is read as x, y, width, height. Only
							// horizontally moving shots (facing 0 and 1) are tested against it.
							segLoop: for(int seg = 0; seg < world.segments.length; seg++) {
								switch(playerBullets[slot].facing) {
								case 0:
									if(playerBullets[slot].x < world.segments[seg][0] + world.segments[seg][2]
											&& playerBullets[slot].originX + playerBullets[slot].width > world.segments[seg][0]) {
										if(playerBullets[slot].speed < 0) {
											if(playerBullets[slot].originY + playerBullets[slot].height > world.segments[seg][1]
													&& playerBullets[slot].y < world.segments[seg][1] + world.segments[seg][3]) {
												// The impact is placed halfway between the old and
												// new y. Example: y 40 and originY 60 give (40 + 60)
												// >> 1 = 50.
												playerBullets[slot].y = playerBullets[slot].y + playerBullets[slot].originY >> 1;
												hit = true;
												onBulletHit(slot, seg, 1);
												break segLoop;
											}
											break;
										}
										if(playerBullets[slot].y + playerBullets[slot].height > world.segments[seg][1]
												&& playerBullets[slot].originY < world.segments[seg][1] + world.segments[seg][3]) {
											// A left-moving shot is placed at the segment's right
											// edge, so the impact appears on the face it struck.
											if(playerBullets[slot].kind != 3)
												playerBullets[slot].x = world.segments[seg][0] + world.segments[seg][2];
											else
												playerBullets[slot].y = playerBullets[slot].y + playerBullets[slot].originY >> 1;
											hit = true;
											onBulletHit(slot, seg, 1);
											break segLoop;
										}
									}
									break;

								case 1:
									if(playerBullets[slot].originX < world.segments[seg][0] + world.segments[seg][2]
											&& playerBullets[slot].x + playerBullets[slot].width > world.segments[seg][0]) {
										if(playerBullets[slot].speed < 0) {
											if(playerBullets[slot].originY + playerBullets[slot].height > world.segments[seg][1]
													&& playerBullets[slot].y < world.segments[seg][1] + world.segments[seg][3]) {
												playerBullets[slot].y = playerBullets[slot].y + playerBullets[slot].originY >> 1;
												hit = true;
												onBulletHit(slot, seg, 1);
												break segLoop;
											}
											break;
										}
										if(playerBullets[slot].y + playerBullets[slot].height > world.segments[seg][1]
												&& playerBullets[slot].originY < world.segments[seg][1] + world.segments[seg][3]) {
											if(playerBullets[slot].kind != 3)
												playerBullets[slot].x = world.segments[seg][0] + 15;
											else
												playerBullets[slot].y = playerBullets[slot].y + playerBullets[slot].originY >> 1;
											hit = true;
											onBulletHit(slot, seg, 1);
											break segLoop;
										}
									}
									break;

								default:
									break;
								}
							}
						}
						// A shot that hit nothing is freed once it leaves the view: left or right
						// movers when outside the 176-pixel width, up or down movers when outside
						// the 208-pixel height measured from scrollY.
						if(!hit) {
							switch(playerBullets[slot].facing) {
							case 0:
							case 1:
								if(playerBullets[slot].x + playerBullets[slot].width > world.scrollX
										&& playerBullets[slot].x < world.scrollX + 176)
									break;
								playerBullets[slot].kind = 0;
								freePlayerBulletSlots[freeCount] = slot;
								freeCount++;
								hit = true;
								break;

							case 2:
							case 3:
								if(playerBullets[slot].y + playerBullets[slot].height > world.scrollY
										&& playerBullets[slot].y < world.scrollY + 208)
									break;
								playerBullets[slot].kind = 0;
								freePlayerBulletSlots[freeCount] = slot;
								freeCount++;
								hit = true;
								break;

							default:
								break;
							}
							// Only a surviving shot records its position as the origin for next
							// frame's swept test. A freed or impacting shot keeps its old origin.
							if(!hit) {
								playerBullets[slot].originX = playerBullets[slot].x;
								playerBullets[slot].originY = playerBullets[slot].y;
							}
						}
					}
					continue;
				}

				case 1:
					// The impact ends when frame reaches the timer that onBulletHit set: 4 for
					// kinds 1 and 6, 1 for kind 2 and 2 for kinds 3 to 5.
					if(playerBullets[slot].frame == playerBullets[slot].timer) {
						playerBullets[slot].kind = 0;
						freePlayerBulletSlots[freeCount] = slot;
						freeCount++;
					}
					continue;

				default:
					continue;
				}
			}
		}

		// Example: if only slots 2 and 9 are free, the list becomes 2, 9, then thirteen -1
		// entries.
		for(int fillIdx = freeCount; fillIdx < freePlayerBulletSlots.length; fillIdx++)
			freePlayerBulletSlots[fillIdx] = -1;

		freePlayerBulletCount = 0;
	}

	/**
	 * Area damage for the special attacks. It runs a plain rectangle test against every live,
	 * non-dying enemy of a damageable type, and type 14 is tested without its 34-pixel offset. It
	 * runs on every frame the overlap lasts, so an enemy loses the shot's slot value once per
	 * frame. Only kills of type 12 or higher change hitCount or world.loaded here.
	 */
	private final void applyBulletDamage(int bullet) {
		for(int enemy = 0; enemy < enemies.length; enemy++)
			switch(enemies[enemy].type) {
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
			case 7: // '\007'
			case 10: // '\n'
			case 11: // '\013'
			case 12: // '\f'
			case 13: // '\r'
			case 14: // '\016'
			case 15: // '\017'
			case 16: // '\020'
				if(enemies[enemy].phase != 10
						&& playerBullets[bullet].x < enemies[enemy].posX + enemies[enemy].width
						&& playerBullets[bullet].x + playerBullets[bullet].width > enemies[enemy].posX
						&& playerBullets[bullet].y < enemies[enemy].posY + enemies[enemy].height
						&& playerBullets[bullet].y + playerBullets[bullet].height > enemies[enemy].posY) {
					enemies[enemy].hitPoints -= playerBullets[bullet].slot;
					if(enemies[enemy].hitPoints <= 0) {
						if(enemies[enemy].type >= 12) {
							player.showOverlay = false;
							world.loaded = true;
							player.hitCount += 50;
						}
						enemies[enemy].phase = 10;
						enemies[enemy].frame = 0;
					}
				}
				break;

			default:
				break;
			}

	}

	/**
	 * Switches a shot to its impact state, with frame restarting at 0. For kind 2, slot and
	 * originX are reused to hold the target index and mode (0 for an enemy, 1 for a segment).
	 * Kinds not listed keep their previous timer.
	 */
	public final void onBulletHit(int bullet, int enemy, int mode) {
		playerBullets[bullet].state = 1;
		playerBullets[bullet].frame = 0;
		switch(playerBullets[bullet].kind) {
		case 1: // '\001'
		case 6: // '\006'
			playerBullets[bullet].timer = 4;
			break;

		case 2: // '\002'
			playerBullets[bullet].slot = enemy;
			playerBullets[bullet].originX = mode;
			playerBullets[bullet].timer = 1;
			break;

		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
			playerBullets[bullet].timer = 2;
			break;
		}
	}

	public void paint(Graphics graphics) {
		// The font is set at the start of every paint, whichever screen is active.
		graphics.setFont(defaultFont);
		switch(screen) {
		case 1: // '\001'
			drawSplash(graphics, "/image/mobile.png");
			break;

		case 2: // '\002'
			drawSplash(graphics, "/image/sp.png");
			break;

		case 3: // '\003'
			drawMainMenu(graphics);
			break;

		case 5: // '\005'
			drawHelpScreen(graphics);
			break;

		case 6: // '\006'
			drawAboutScreen(graphics);
			break;

		case 7: // '\007'
			drawScoreTable(graphics);
			break;

		case 8: // '\b'
			// The stage is drawn in screen coordinates. The translate then shifts the origin to
			// world coordinates for the sprites, and the second translate undoes it before the
			// HUD. The order within the frame is spawn, draw, update, so enemies and enemy shots
			// appear where they stood before this frame's move. Player shots are the exception:
			// they are drawn, then updated.
			world.paint(graphics);
			graphics.translate(-world.scrollX, -world.scrollY);
			player.paint(graphics, this);
			spawnEnemies();
			drawEnemies(graphics);
			drawPlayerBullets(graphics);
			updatePlayerBullets();
			drawEnemyBullets(graphics);
			graphics.translate(world.scrollX, world.scrollY);
			// The sprite drawing can leave a narrowed clip, so the clip is reset to the full
			// screen before the HUD is drawn.
			graphics.setClip(0, 0, 176, 208);
			drawHud(graphics);
			updateEnemyBullets();
			updateEnemies();
			updatePlayer();
			// Covers blocks from about one screen behind the view to one screen ahead. A block's
			// fourth field is its spawn marker: it keeps counting while the block lies between
			// scrollX - 176 and scrollX + 264, and is reset to 0 outside that band. A reset block
			// can spawn again once it is back in spawnEnemies' range.
			world.firstVisible = world.findIndex(world.scrollX - 176 - 16, 2) + 1;
			world.lastVisible = world.findIndex(world.scrollX + 352, 2);
			for(int col = world.firstVisible; col <= world.lastVisible; col++)
				if(world.blocks[col][3] > 0)
					if(world.blocks[col][1] >= world.scrollX - 176 && world.blocks[col][1] <= world.scrollX + 176 + 88) {
						if(++world.blocks[col][3] > 250 && world.blocks[col][3] < 12)
							world.blocks[col][3] = 0;
					} else {
						world.blocks[col][3] = 0;
					}

			if(transitionIn)
				if(frameCounter++ == 0) {
					// Transition frame 0 blacks out the screen. If world.atEnd is set, it also
					// advances the stage, empties the pools, places the player, loads the stage
					// and starts that stage's music. Any exception from the load is swallowed.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 208);
					try {
						if(world.atEnd) {
							// stageIndex is static in StageMap, so this is the same value read
							// elsewhere as Stage.stageIndex.
							world.stageIndex++;
							resetSlots();
							player.setLevelStart();
							world.loadStage();
							playMusic(world.stageIndex, -1);
						}
					} catch(Exception _ex) {
					}
				} else if(frameCounter < 10) {
					// Frames 1 to 9 show the current stage's title on black, centred at (88, 104).
					// There are titles for stage indexes 0 to 5.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 208);
					graphics.setColor(0xffffff);
					switch(world.stageIndex) {
					case 0:
						graphics.drawString("\u964d\u843d\u98de\u8239\u505c\u9760\u53f0", 88, 104, 17);
						break;

					case 1:
						graphics.drawString("\u8fdb\u5165\u5165\u53e3\u901a\u9053", 88, 104, 17);
						break;

					case 2:
						graphics.drawString("\u8fdb\u5165\u5730\u4e0b\u96a7\u9053", 88, 104, 17);
						break;

					case 3:
						graphics.drawString("\u8fdb\u5165\u80fd\u91cf\u63a7\u5236\u5ba4", 88, 104, 17);
						break;

					case 4:
						graphics.drawString("\u8fdb\u5165\u6b66\u5668\u7814\u7a76\u5ba4", 88, 104, 17);
						break;

					case 5:
						graphics.drawString("\u8fdb\u5165\u673a\u5bc6\u6b66\u5668\u4ed3\u5e93", 88, 104, 17);
						break;
					}
				} else if(frameCounter < 18) {
					// Frames 10 to 17 open two black bars from the top and bottom edges, each (18
					// - frameCounter) * 16 pixels tall. Example: frame 10 gives 128 pixels and
					// frame 17 gives 16. Frame 18 ends the sequence.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 18 - frameCounter << 4);
					graphics.fillRect(0, 208 - (18 - frameCounter << 4), 176, 18 - frameCounter << 4);
				} else {
					transitionIn = false;
					frameCounter = 0;
				}
			// The fade-out draws nothing until frameCounter reaches 40. Frames 40 to 47 grow the
			// bars by 16 pixels each. At 48 the screen is fully black, and the stage-in sequence
			// takes over from frame 0.
			if(fadingOut)
				if(++frameCounter >= 40)
					if(frameCounter < 48) {
						graphics.setColor(0);
						graphics.fillRect(0, 0, 176, frameCounter - 40 << 4);
						graphics.fillRect(0, 208 - (frameCounter - 40 << 4), 176, frameCounter - 40 << 4);
					} else {
						graphics.setColor(0);
						graphics.fillRect(0, 0, 176, 208);
						fadingOut = false;
						transitionIn = true;
						frameCounter = 0;
						// Finishing stage index 5 goes to the credits instead of loading another
						// stage. Music track 7 then plays in a loop.
						if(world.stageIndex == 5) {
							scrollOffset = 0;
							screen = 11;
							playMusic(7, -1);
						}
					}
			if(world.atEnd)
				switch(world.stageIndex) {
				// Stage 0 ends when the player gets within 40 pixels of the map end. It starts the
				// fade at 40, so the bars begin at once. world.loaded stops this from firing
				// twice.
				case 0: // '\0'
					if(!world.loaded && player.posX >= world.mapWidth - 40) {
						fadingOut = true;
						frameCounter = 40;
						world.loaded = true;
					}
					break;

				default:
					// On other stages, a boss kill sets world.loaded. The fade then starts from 0,
					// so about 40 frames (roughly 5 s at 125 ms a frame) pass before the bars
					// appear.
					if(world.loaded) {
						fadingOut = true;
						world.loaded = false;
						frameCounter = 0;
					}
					break;
				}
			// Energy refills one point every 32 frames, about 4 s, up to the cap of 44; 32 >> 5 ==
			// 1 is the tick. energyTimer is the counter, and a special attack (cost 22) resets it.
			player.timer++;
			// player.timer, bumped just above, is the count that every player-damage test in this
			// class compares with 20. The player only takes hits once it exceeds 20.
			if(player.energy < 44 && ++player.energyTimer >> 5 == 1) {
				player.energy++;
				player.energyTimer = 0;
			}
			break;

		case 9: // '\t'
			drawPauseMenu(graphics);
			break;

		case 10: // '\n'
			drawGameOver(graphics);
			break;

		case 11: // '\013'
			drawCredits(graphics);
			break;
		}
	}

	public void keyPressed(int keyCode) {
		// Saved before dispatch, so that updatePlayer can tell a held direction key. Screens 1 and
		// 2 have no case, so keys do nothing during the splash screens.
		lastKeyCode = keyCode;
		switch(screen) {
		case 3: // '\003'
			handleMainMenuKey(keyCode);
			break;

		case 5: // '\005'
			handleHelpKey(keyCode);
			break;

		case 6: // '\006'
			handleAboutKey(keyCode);
			break;

		case 7: // '\007'
			handleScoreKey(lastKeyCode);
			break;

		case 8: // '\b'
			handleGameKey(keyCode);
			break;

		case 9: // '\t'
			handlePauseMenuKey(keyCode);
			break;

		case 10: // '\n'
			handleGameOverKey(keyCode);
			break;

		case 11: // '\013'
			handleCreditsKey(keyCode);
			break;
		}
	}

	/**
	 * Clears the held key on any release, even when a different key is still down.
	 */
	public final void keyReleased(int x) {
		lastKeyCode = 0;
	}

	/**
	 * Frame 0 loads the image and draws it on white. Later frames draw nothing and only count. The
	 * mobile logo lasts 16 frames and the publisher logo 25 (about 2 s and 3 s at 125 ms). At the
	 * end of each, screen++ moves on: 1 to 2, then 2 to the main menu.
	 */
	public final void drawSplash(Graphics graphics, String path) {
		try {
			if(splashFrame++ == 0) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, 176, 208);
				backgroundImage = null;
				backgroundImage = Image.createImage(path);
				switch(screen) {
				case 1: // '\001'
					graphics.drawImage(backgroundImage, 38, 65, 20);
					break;

				case 2: // '\002'
					// Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen centre
					// (88, 104).
					graphics.drawImage(backgroundImage, 88, 104, 3);
					break;
				}
			}
			switch(screen) {
			case 1: // '\001'
				if(splashFrame == 16) {
					screen++;
					splashFrame = 0;
				}
				break;

			case 2: // '\002'
				if(splashFrame == 25) {
					screen++;
					splashFrame = 0;
					// The menu logo and highlight are loaded here, before the first main-menu
					// paint needs them. The main menu is not in run's repaint list, so repaint is
					// requested explicitly.
					backgroundImage = Image.createImage("/image/logo.png");
					selectImage = Image.createImage("/image/select.png");
					repaint();
				}
				break;
			}
		} catch(IOException _ex) {
		}
	}

	public final void drawMainMenu(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		// Rows are 15 pixels apart, because (n << 4) - n is 15n. The highlight sits 2 pixels above
		// its row's text. Example: selection 3 puts the bar at 109 + 45 = 154.
		graphics.drawImage(selectImage, 11, 109 + (menuSelection << 4) - menuSelection, 20);
		graphics.setColor(0xffffff);
		for(int i = 0; i < menuItems.length; i++)
			if(i == 2) {
				if(soundOn)
					graphics.drawString(menuItems[i] + " \u5F00", 16, 111 + (i << 4)
							- i, 20);
				else
					graphics.drawString(menuItems[i] + " \u5173", 16, 111 + (i << 4)
							- i, 20);
			} else {
				graphics.drawString(menuItems[i], 22, 111 + (i << 4) - i, 20);
			}

	}

	private final void handleMainMenuKey(int keyCode) {
		// Centre, 5 and the left soft key select. Up or 2 and down or 8 move through the six rows
		// and wrap around at either end.
		switch(keyCode) {
		case -5: // '\uFFFB'
		case 53: // '5'
		case -6: // '\uFFFA'
			switch(menuSelection) {
			// Starting a game releases the menu logo before loading the stage and the HUD images,
			// to keep peak memory low. transitionIn is not touched here: it is true from
			// construction and after every fade-out, so the first game frame runs the stage-in
			// sequence.
			case 0: // '\0'
				try {
					backgroundImage = null;
					System.gc();
					player.resetForRespawn();
					resetSlots();
					world.loadStage();
					backgroundImage = Image.createImage("/image/menu.png");
					for(int i = 0; i < numberImages.length; i++)
						numberImages[i] = Image.createImage("/image/num" + (i + 1) + ".png");

					frameCounter = 0;
					screen = 8;
					// Track 1 is played with loop count -1, which repeats it until it is stopped.
					playMusic(1, -1);
				} catch(IOException _ex) {
				}
				break;

			case 1: // '\001'
				previousScreen = screen;
				screen = 5;
				break;

			case 2: // '\002'
				soundOn = !soundOn;
				break;

			case 3: // '\003'
				previousScreen = screen;
				screen = 7;
				break;

			case 4: // '\004'
				previousScreen = screen;
				screen = 6;
				break;

			case 5: // '\005'
				// Screen 13 has no paint case. run sees it on its next loop and quits.
				screen = 13;
				break;
			}
			break;

		case -1: // '\uFFFF'
		case 50: // '2'
			if(menuSelection > 0)
				menuSelection = menuSelection - 1;
			else
				menuSelection = menuItems.length - 1;
			break;

		case -2: // '\uFFFE'
		case 56: // '8'
			if(menuSelection < menuItems.length - 1)
				menuSelection = menuSelection + 1;
			else
				menuSelection = 0;
			break;
		}
		// Screens 3, 5, 6 and 7 are not repainted by run, so they change only through repaints
		// requested by their key handlers.
		repaint();
	}

	public final void drawPauseMenu(Graphics graphics) {
		// Fills the 11 by 13 grid of 16-pixel cells with the same sheet tile. Shifting the image
		// by -95 and -16 makes each clipped cell show sheet pixels 95 to 110 by 16 to 31. Example:
		// column 2 draws the image at x = 32 - 95 = -63, and the clip shows x 32 to 47.
		for(int row = 0; row < 13; row++) {
			for(int col = 0; col < 11; col++) {
				graphics.setClip(col << 4, row << 4, 16, 16);
				graphics.drawImage(spriteSheet, (col << 4) - 95, (row << 4) - 16, 20);
			}

		}

		// Each clip and draw pair stamps one piece of the sheet as a frame decoration. The shifted
		// draw origin picks the sheet region that falls inside the clip.
		graphics.setClip(40, 32, 48, 32);
		graphics.drawImage(spriteSheet, 40, 32, 20);
		graphics.setClip(40, 134, 32, 24);
		graphics.drawImage(spriteSheet, -8, 134, 20);
		graphics.setClip(95, 143, 31, 15);
		graphics.drawImage(spriteSheet, 15, 143, 20);
		graphics.setClip(111, 49, 15, 17);
		graphics.drawImage(spriteSheet, 31, 34, 20);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0, 32, 24);
		graphics.fillRect(47, 56, 75, 94);
		graphics.setColor(16, 248, 128);
		graphics.drawRect(46, 55, 76, 95);
		graphics.setColor(0xffffff);
		// Rows are 20 pixels apart, because (n << 4) + (n << 2) is 20n. All rows are drawn in
		// white, then the selected row is drawn again in cyan on top.
		for(int i = 0; i < pauseMenuItems.length; i++)
			if(i == 2) {
				if(soundOn)
					graphics.drawString(pauseMenuItems[i] + " \u5F00", 88, 66 + (i << 4)
							+ (i << 2), 17);
				else
					graphics.drawString(pauseMenuItems[i] + " \u5173", 88, 66 + (i << 4)
							+ (i << 2), 17);
			} else {
				graphics.drawString(pauseMenuItems[i], 88, 66 + (i << 4) + (i << 2), 17);
			}

		graphics.setColor(0xffff);
		if(menuSelection == 2) {
			if(soundOn)
				graphics.drawString(pauseMenuItems[menuSelection] + " \u5F00", 88, 66 + (menuSelection << 4) + (menuSelection << 2), 17);
			else
				graphics.drawString(pauseMenuItems[menuSelection] + " \u5173", 88, 66 + (menuSelection << 4) + (menuSelection << 2), 17);
		} else {
			graphics.drawString(pauseMenuItems[menuSelection], 88, 66 + (menuSelection << 4) + (menuSelection << 2), 17);
		}
	}

	private final void handlePauseMenuKey(int keyCode) {
		  switch(keyCode) {
	      case -6: // '\uFFFA'
	      case -5: // '\uFFFB'
	      case 53: // '5'
	          switch(menuSelection) {
	          // Resuming restarts the music only when sound is on. It calls music.start directly,
	          // so it relies on music being non-null at this point.
	          case 0: // '\0'
	              screen = 8;
	              if(soundOn)
	                  try {
	                      music.start();
	                  }
	                  catch(MediaException mediaexception) { }
	              break;

	          case 1: // '\001'
	              previousScreen = screen;
	              screen = 5;
	              repaint();
	              break;

	          case 2: // '\002'
	              soundOn = !soundOn;
	              repaint();
	              break;

	          // Leaving to the main menu unloads the stage, resets the shared stage index and
	          // drops the HUD digit images before loading the logo.
	          case 3: // '\003'
	              try {
	                  world.unload();
	                  Stage.stageIndex = 0;
	                  backgroundImage = null;
	                  for(int i = 0; i < numberImages.length; i++)
	                      numberImages[i] = null;

	                  System.gc();
	                  backgroundImage = Image.createImage("/image/logo.png");
	                  screen = 3;
	                  menuSelection = 0;
	              }
	              catch(IOException _ex) { }
	              repaint();
	              break;
	          }
	          break;

	      case -1: // '\uFFFF'
	      case 50: // '2'
	          if(menuSelection > 0)
	              menuSelection--;
	          else
	              menuSelection = pauseMenuItems.length - 1;
	          break;

	      case -2: // '\uFFFE'
	      case 56: // '8'
	          if(menuSelection < pauseMenuItems.length - 1)
	              menuSelection++;
	          else
	              menuSelection = 0;
	          break;

	      // The right soft key resumes like entry 0, but also resets the selection for the next
	      // pause.
	      case -7: // '\uFFF9'
	          menuSelection = 0;
	          screen = 8;
	          if(soundOn)
	              try {
	                  music.start();
	              }
	              catch(MediaException mediaexception1) { }
	          break;
	  }
	}

	public final void drawHelpScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setColor(0xffffff);
		// Draws ten lines, 16 pixels apart, starting at y 20. Anchor 16 | 4 is TOP|LEFT.
		for(int line = scrollOffset; line < scrollOffset + 10; line++)
			graphics.drawString(helpText[line], 16, 20 + (line - scrollOffset << 4), 16 | 4);

	}

	private final void handleHelpKey(int keyCode) {
		  switch(keyCode) {
	      case -1: // '\uFFFF'
	      case 50: // '2'
	          if(scrollOffset > 0)
	              scrollOffset--;
	          else
	              scrollOffset = 0;
	          break;

	      case -2: // '\uFFFE'
	      case 56: // '8'
	          // Scrolling is clamped to 0 .. length - 10 so that drawHelpScreen never reads past
	          // the end. The same clamp applies to the about and credits screens.
	          if(scrollOffset < helpText.length - 10)
	              scrollOffset++;
	          else
	              scrollOffset = helpText.length - 10;
	          break;

	      // The right soft key returns to whichever menu opened the help screen.
	      case -7: // '\uFFF9'
	          scrollOffset = 0;
	          screen = previousScreen;
	          break;
	  }
	  repaint();
	}

	public final void drawAboutScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setColor(0xffffff);
		for(int line = scrollOffset; line < scrollOffset + 10; line++)
			graphics.drawString(aboutText[line], 16, 20 + (line - scrollOffset << 4), 16 | 4);

	}

	private final void handleAboutKey(int keyCode) {
		  switch(keyCode) {
	      case -1: // '\uFFFF'
	      case 50: // '2'
	          if(scrollOffset > 0)
	              scrollOffset--;
	          else
	              scrollOffset = 0;
	          break;

	      case -2: // '\uFFFE'
	      case 56: // '8'
	          // With fifteen lines, the offset stops at 5.
	          if(scrollOffset < aboutText.length - 10)
	              scrollOffset++;
	          else
	              scrollOffset = aboutText.length - 10;
	          break;

	      case -7: // '\uFFF9'
	          scrollOffset = 0;
	          screen = previousScreen;
	          break;
	  }
	  repaint();
	}

	private final void drawScoreTable(Graphics graphics) {
		for(int row = 0; row < 13; row++) {
			for(int col = 0; col < 11; col++) {
				graphics.setClip(col << 4, row << 4, 16, 16);
				graphics.drawImage(spriteSheet, (col << 4) - 95, (row << 4) - 16, 20);
			}

		}

		graphics.setClip(10, 10, 48, 32);
		graphics.drawImage(spriteSheet, 10, 10, 20);
		graphics.setClip(10, 156, 32, 24);
		graphics.drawImage(spriteSheet, -38, 156, 20);
		graphics.setClip(130, 165, 31, 15);
		graphics.drawImage(spriteSheet, 50, 165, 20);
		graphics.setClip(146, 27, 15, 17);
		graphics.drawImage(spriteSheet, 66, 12, 20);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0, 32, 24);
		graphics.fillRect(17, 34, 140, 138);
		graphics.setColor(16, 248, 128);
		graphics.drawRect(16, 33, 141, 139);
		graphics.setColor(0xffffff);
		graphics.drawString("\u6e38\u620f\u6392\u884c", 88, 40, 17);
		// The table rows are 20 pixels apart from y 60. Anchor 0 is treated as TOP|LEFT.
		for(int row = 0; row < scoreNames.length; row++) {
			graphics.drawString(scoreNames[row], 24, 60 + (row << 4) + (row << 2), 0);
			graphics.drawString(String.valueOf(scoreValues[row]), 100, 60 + (row << 4) + (row << 2), 0);
		}

	}

	private final void handleScoreKey(int keyCode) {
		// Only the right soft key leaves this screen. It always returns to the main menu.
		if(keyCode == -7) {
			screen = 3;
			repaint();
		}
	}

	public final void drawCredits(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setColor(0xffffff);
		for(int line = scrollOffset; line < scrollOffset + 10; line++)
			graphics.drawString(creditsText[line], 16, 20 + (line - scrollOffset << 4) + line, 20);

	}

	private final void handleCreditsKey(int keyCode) {
		  switch(keyCode) {
	      case -1: // '\uFFFF'
	      case 50: // '2'
	          if(scrollOffset > 0)
	              scrollOffset--;
	          else
	              scrollOffset = 0;
	          break;

	      case -2: // '\uFFFE'
	      case 56: // '8'
	          // With sixteen credit lines, the offset stops at 6.
	          if(scrollOffset < creditsText.length - 10)
	              scrollOffset++;
	          else
	              scrollOffset = creditsText.length - 10;
	          break;

	      case -5: // '\uFFFB'
	      case 53: // '5'
	      case -6: // '\uFFFA'
	          scrollOffset = 0;
	          world.unload();
	          // After the credits, a score that beats a table entry opens the name form. Otherwise
	          // the game returns straight to the main menu with the stage index reset.
	          findScoreRank();
	          if(newScoreRank != -1) {
	              inputForm = new Form("\u8F93\u5165\u754C\u9762");
	              // The name field allows at most 4 characters with no input constraint. The
	              // commands use the OK and BACK types, so the phone places them on its usual soft
	              // keys.
	              nameField = new TextField("\u8BF7\u8F93\u5165\u59D3\u540D\uFF1A", "", 4, 0);
	              confirmCommand = new Command("\u786E\u8BA4", 4, 0);
	              cancelCommand = new Command("\u8FD4\u56DE", 2, 1);
	              inputForm.append(nameField);
	              inputForm.addCommand(confirmCommand);
	              inputForm.addCommand(cancelCommand);
	              inputForm.setCommandListener(this);
	              Display.getDisplay(FireMID.instance).setCurrent(inputForm);
	          } else {
	              newScoreRank = -1;
	              Stage.stageIndex = 0;
	              backgroundImage = null;
	              System.gc();
	              for(int i = 0; i < numberImages.length; i++)
	                  numberImages[i] = null;

	              System.gc();
	              try {
	                  backgroundImage = Image.createImage("/image/logo.png");
	              }
	              catch(IOException _ex) { }
	              screen = 3;
	              repaint();
	          }
	          break;
	  }
	}

	public final void drawGameOver(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setColor(0xffffff);
		// The two bottom labels are anchored BOTTOM|LEFT and BOTTOM|RIGHT, so they sit above the
		// left and right soft keys that handleGameOverKey reads.
		graphics.drawString("\u5C0F\u6837\uFF0C\u4F60\u73A9\u5B8C\u4E86\uFF01", 88, 104, 17);
		graphics.drawString("\u518D\u63A5\u518D\u52B1", 2, 206, 36);
		graphics.drawString("\u653E\u5F03", 174, 206, 40);
	}

	public final void handleGameOverKey(int keyCode) {
		  switch(keyCode) {
	      case -5: // '\uFFFB'
	      case 53: // '5'
	      case -6: // '\uFFFA'
	          // Continuing puts the player back through resetForEntry without reloading the stage.
	          // Stages 0 and 1 share music track 1, and stages 2 to 5 use the track with their own
	          // number.
	          player.resetForEntry();
	          screen = 8;
	          switch(Stage.stageIndex) {
	          case 0: // '\0'
	          case 1: // '\001'
	              playMusic(1, -1);
	              return;

	          case 2: // '\002'
	          case 3: // '\003'
	          case 4: // '\004'
	          case 5: // '\005'
	              playMusic(Stage.stageIndex, -1);
	              return;
	          }
	          return;

	      case -7: // '\uFFF9'
	          // Giving up closes the music first. The end-of-game path then matches the one after
	          // the credits.
	          if(music != null) {
	              music.close();
	              music = null;
	          }
	          System.gc();
	          world.unload();
	          findScoreRank();
	          if(newScoreRank != -1) {
	              inputForm = new Form("\u8F93\u5165\u754C\u9762");
	              nameField = new TextField("\u8BF7\u8F93\u5165\u59D3\u540D\uFF1A", "", 4, 0);
	              confirmCommand = new Command("\u786E\u8BA4", 4, 0);
	              cancelCommand = new Command("\u8FD4\u56DE", 2, 1);
	              inputForm.append(nameField);
	              inputForm.addCommand(confirmCommand);
	              inputForm.addCommand(cancelCommand);
	              inputForm.setCommandListener(this);
	              Display.getDisplay(FireMID.instance).setCurrent(inputForm);
	          } else {
	              newScoreRank = -1;
	              Stage.stageIndex = 0;
	              backgroundImage = null;
	              System.gc();
	              for(int i = 0; i < numberImages.length; i++)
	                  numberImages[i] = null;

	              System.gc();
	              try {
	                  backgroundImage = Image.createImage("/image/logo.png");
	              }
	              catch(IOException _ex) { }
	              screen = 3;
	              repaint();
	          }
	          break;
	  }
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Confirm or cancel both end on the main menu. Only a confirm with a non-empty name writes
		// the table.
		if(displayable == inputForm) {
			if(command == confirmCommand) {
				String inputName = nameField.getString().trim();
				// An all-blank name shows a 3-second alert and then returns to the form, skipping
				// the cleanup below.
				if(inputName.length() <= 0) {
					Alert msg = new Alert("\u63D0\u793A", "\u5FC5\u9700\u8F93\u5165\u540D\u5B57!", null, AlertType.INFO);
					msg.setTimeout(3000);
					Display.getDisplay(FireMID.instance).setCurrent(msg, inputForm);
					return;
				}
				// insertScore shifts the lower entries down and writes the value at newScoreRank.
				// Only after that is the new name stored at that index, then all ten records are
				// saved.
				insertScore();
				scoreNames[newScoreRank] = inputName;
				saveScores();
			}
			Stage.stageIndex = 0;
			newScoreRank = -1;
			inputForm.delete(0);
			inputForm.removeCommand(confirmCommand);
			inputForm.removeCommand(cancelCommand);
			nameField = null;
			inputForm = null;
			System.gc();
			Stage.stageIndex = 0;
			backgroundImage = null;
			System.gc();
			for(int i = 0; i < numberImages.length; i++)
				numberImages[i] = null;

			System.gc();
			try {
				backgroundImage = Image.createImage("/image/logo.png");
			} catch(IOException _ex) {
			}
			screen = 3;
			Display.getDisplay(FireMID.instance).setCurrent(this);
		}
	}

	// creates the record store with default entries on first run
	final void initScores() {
		// Opening with create set to false throws when the store is missing. That catch path
		// creates the store and writes the defaults.
		RecordStore scoreStore = null;
		try {
			try {
				scoreStore = RecordStore.openRecordStore("score", false);
			} catch(Exception _ex) {
				scoreStore = RecordStore.openRecordStore("score", true);
				scoreNames = new String[5];
				for(int i = 0; i < 5; i++)
					scoreNames[i] = "***";

				// Default values are 10, 8, 6, 4 and 2, each paired with the same placeholder
				// name.
				scoreValues = new int[5];
				for(int i = 0; i < 5; i++)
					scoreValues[i] = 10 - (i << 1);

				ByteArrayOutputStream record = null;
				DataOutputStream dataOut = null;
				// A new store numbers its records from 1 in the order they are added, so names
				// become records 1 to 5 and values records 6 to 10. loadScores and saveScores
				// depend on that layout.
				for(int i = 0; i < 5; i++) {
					record = new ByteArrayOutputStream();
					dataOut = new DataOutputStream(record);
					dataOut.writeUTF(scoreNames[i]);
					byte data[] = record.toByteArray();
					scoreStore.addRecord(data, 0, data.length);
					dataOut.close();
					record.close();
					dataOut = null;
					record = null;
					System.gc();
				}

				for(int i = 0; i < 5; i++) {
					record = new ByteArrayOutputStream();
					dataOut = new DataOutputStream(record);
					dataOut.writeInt(scoreValues[i]);
					byte data[] = record.toByteArray();
					scoreStore.addRecord(data, 0, data.length);
					dataOut.close();
					record.close();
					dataOut = null;
					record = null;
					System.gc();
				}

			}
		} catch(Exception _ex) {
		} finally {
			try {
				scoreStore.closeRecordStore();
			} catch(RecordStoreException _ex) {
			}
		}
	}

	final void loadScores() {
		// Returns at once when the arrays already exist, whether from an earlier load or from
		// initScores' defaults.
		if(scoreNames != null)
			return;
		scoreNames = new String[5];
		scoreValues = new int[5];
		RecordStore scoreStore = null;
		try {
			scoreStore = RecordStore.openRecordStore("score", false);
			ByteArrayInputStream playerput = null;
			DataInputStream datain = null;
			for(int i = 0; i < 5; i++) {
				// Record i + 1 holds name i. If a read fails, the stack trace is printed and the
				// entries not yet read stay null or 0.
				playerput = new ByteArrayInputStream(scoreStore.getRecord(i + 1));
				datain = new DataInputStream(playerput);
				scoreNames[i] = datain.readUTF();
				datain.close();
				playerput.close();
			}

			for(int i = 5; i < 10; i++) {
				playerput = new ByteArrayInputStream(scoreStore.getRecord(i + 1));
				datain = new DataInputStream(playerput);
				scoreValues[i - 5] = datain.readInt();
				datain.close();
				playerput.close();
			}

		} catch(Exception err) {
			err.printStackTrace();
		} finally {
			try {
				if(scoreStore != null)
					scoreStore.closeRecordStore();
			} catch(RecordStoreException _ex) {
			}
		}
	}

	/**
	 * Overwrites records 1 to 10 in place with setRecord, keeping the same layout as initScores.
	 */
	final void saveScores() {
		RecordStore scoreStore = null;
		try {
			scoreStore = RecordStore.openRecordStore("score", false);
			ByteArrayOutputStream dataout = null;
			DataOutputStream dataoutput = null;
			for(int i = 0; i < 5; i++) {
				dataout = new ByteArrayOutputStream();
				dataoutput = new DataOutputStream(dataout);
				dataoutput.writeUTF(scoreNames[i]);
				byte db[] = dataout.toByteArray();
				scoreStore.setRecord(i + 1, db, 0, db.length);
				db = null;
				dataoutput.close();
				dataout.close();
			}

			for(int i = 5; i < 10; i++) {
				dataout = new ByteArrayOutputStream();
				dataoutput = new DataOutputStream(dataout);
				dataoutput.writeInt(scoreValues[i - 5]);
				byte db[] = dataout.toByteArray();
				scoreStore.setRecord(i + 1, db, 0, db.length);
				db = null;
				dataoutput.close();
				dataout.close();
			}

		} catch(Exception err) {
			err.printStackTrace();
		} finally {
			try {
				scoreStore.closeRecordStore();
			} catch(RecordStoreException _ex) {
			}
		}
	}

	final void findScoreRank() {
		// Picks the first entry the score strictly beats, so ties do not qualify. Example: values
		// 10, 8, 6, 4, 2 and a hitCount of 7 give rank 2. When nothing is beaten, newScoreRank
		// keeps its earlier value.
		for(int i = 0; i < 5; i++)
			if(player.hitCount > scoreValues[i]) {
				newScoreRank = i;
				break;
			}

	}

	private final void insertScore() {
		if(newScoreRank != -1) {
			// Walks from the bottom up, so each value moves down before it is overwritten, and the
			// old fifth entry is dropped. Example for rank 2: entry 4 takes entry 3, entry 3 takes
			// entry 2, and entry 2 gets the new score.
			for(int i = 4; i >= newScoreRank; i--)
				if(i == newScoreRank)
					scoreValues[i] = player.hitCount;
				else
					scoreValues[i] = scoreValues[i - 1];

			// Names shift the same way but stop above the rank, leaving scoreNames[rank] for the
			// caller to fill.
			for(int i = 4; i > newScoreRank; i--)
				scoreNames[i] = scoreNames[i - 1];

		}
	}

	public final void drawHud(Graphics graphics) {
		graphics.setColor(0);
		// The four black copies, offset one pixel up, down, left and right, form an outline around
		// the white label drawn on top.
		graphics.drawString("\u83dc\u5355", 2, 207, 36);
		graphics.drawString("\u83dc\u5355", 2, 205, 36);
		graphics.drawString("\u83dc\u5355", 1, 206, 36);
		graphics.drawString("\u83dc\u5355", 3, 206, 36);
		graphics.setColor(0xffffff);
		graphics.drawString("\u83dc\u5355", 2, 206, 36);
		graphics.drawImage(backgroundImage, 0, 0, 20);
		drawHudNumbers(graphics);
		graphics.setColor(0xff0000);
		// barLen is 11 pixels per missing health point, because (n << 3) + (n << 1) + n is 11n.
		// The bar grows leftward from x 93. Example: health 2 gives 33 pixels, and full health (5)
		// draws nothing.
		int barLen = (5 - player.health << 3) + (5 - player.health << 1) + (5 - player.health);
		graphics.fillRect(93 - barLen, 11, barLen, 4);
		graphics.setColor(0xffffff);
		// The white bar is 44 - energy pixels wide and ends at x 91, so it vanishes when energy
		// reaches its cap of 44.
		graphics.fillRect(91 - (44 - player.energy), 20, 44 - player.energy, 2);
		if(showDescription)
			graphics.drawString(helpText[menuSelection], 88, 104, 17);
	}

	public final void drawHudNumbers(Graphics graphics) {
		// Lives use a 7-pixel glyph pitch and a single 7x7 cell, so only one digit is shown.
		// Example: 3 lives shift the strip 21 pixels left.
		graphics.setClip(77, 1, 7, 7);
		graphics.drawImage(numberImages[1], 77 - ((player.lives << 3) - player.lives), 1, 20);
		// Digits are drawn from the last character backwards, right to left from x 109, 8 pixels
		// apart. Subtracting 48 turns an ASCII digit into its value, and the strip is shifted 5
		// pixels per value. Example: energy 44 draws two 4s, each showing strip pixels 20 to 24.
		scoreDigitBuffer.append(player.energy);
		int col = 0;
		for(int pos = scoreDigitBuffer.length() - 1; pos >= 0; pos--) {
			int value = scoreDigitBuffer.charAt(pos) - 48;
			graphics.setClip(109 - (col << 3), 12, 5, 9);
			graphics.drawImage(numberImages[2], 109 - (col << 3) - ((value << 2) + value), 12, 0);
			col++;
		}

		// The buffer must be emptied between the two numbers, or the score would be drawn after
		// the energy digits.
		scoreDigitBuffer.delete(0, scoreDigitBuffer.length());
		scoreDigitBuffer.append(player.hitCount);
		col = 0;
		for(int pos = scoreDigitBuffer.length() - 1; pos >= 0; pos--) {
			int value = scoreDigitBuffer.charAt(pos) - 48;
			// The score is drawn the same way, right-aligned at x 162, using strip 0.
			graphics.setClip(162 - (col << 3), 12, 5, 9);
			graphics.drawImage(numberImages[0], 162 - (col << 3) - ((value << 2) + value), 12, 20);
			col++;
		}

		scoreDigitBuffer.delete(0, scoreDigitBuffer.length());
		graphics.setClip(0, 0, 176, 208);
	}

	public final void drawPlayerBullets(Graphics graphics) {
		for(int slot = 0; slot < playerBullets.length; slot++)
			if(playerBullets[slot].kind != 0)
				playerBullets[slot].paint(graphics, this);

	}

	public final void spawnEnemies() {
		// Nothing spawns during the stage-in sequence. Blocks come into range from 84 pixels
		// behind the view to 44 pixels past its right edge.
		if(!transitionIn) {
			int slotIdx = 0;
			world.firstVisible = world.findIndex(world.scrollX - 40 - 44, 2) + 1;
			world.lastVisible = world.findIndex(world.scrollX + 176 + 44, 2);
			// Each block row is read as type, x, y and spawn marker. Only blocks with marker 0
			// spawn. Free slots are taken in freeEnemySlots order, and the scan stops at the first
			// -1 or after 15 slots.
			for(int col = world.firstVisible; col <= world.lastVisible; col++)
				if(world.blocks[col][3] == 0 && slotIdx < 15 && freeEnemySlots[slotIdx] != -1) {
					switch(world.blocks[col][0]) {
					// Ground enemies face the player at spawn and walk toward it at 4 pixels a
					// frame (3 for type 5). targetX is the horizontal distance at which
					// updateEnemies triggers the attack, and pending is the damage dealt on
					// contact.
					case 1: // '\001'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -4;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].speed = 4;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].timer = 0;
						enemies[freeEnemySlots[slotIdx]].width = 26;
						enemies[freeEnemySlots[slotIdx]].height = 26;
						enemies[freeEnemySlots[slotIdx]].targetX = 40;
						enemies[freeEnemySlots[slotIdx]].done = false;
						// pending is the damage dealt on contact.
						enemies[freeEnemySlots[slotIdx]].hitPoints = 1;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 2: // '\002'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -4;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].speed = 4;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].width = 48;
						enemies[freeEnemySlots[slotIdx]].height = 32;
						// baseX and baseY are used as the left and right patrol limits, 40 pixels
						// either side of the spawn x. updateEnemies bounces types 2, 3 and 5
						// between them.
						enemies[freeEnemySlots[slotIdx]].baseX = world.blocks[col][1] - 40;
						enemies[freeEnemySlots[slotIdx]].baseY = world.blocks[col][1] + 40;
						enemies[freeEnemySlots[slotIdx]].targetX = 80;
						// targetY is the row, 16 pixels below the spawn top, that must fall inside
						// the player's body for the charge to start.
						enemies[freeEnemySlots[slotIdx]].targetY = world.blocks[col][2] + 16;
						enemies[freeEnemySlots[slotIdx]].done = false;
						enemies[freeEnemySlots[slotIdx]].hitPoints = 4;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 3: // '\003'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -4;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].speed = 4;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].timer = 0;
						enemies[freeEnemySlots[slotIdx]].width = 34;
						enemies[freeEnemySlots[slotIdx]].height = 24;
						enemies[freeEnemySlots[slotIdx]].baseX = world.blocks[col][1] - 40;
						enemies[freeEnemySlots[slotIdx]].baseY = world.blocks[col][1] + 40;
						enemies[freeEnemySlots[slotIdx]].targetX = 60;
						enemies[freeEnemySlots[slotIdx]].targetY = world.blocks[col][2] + 16;
						enemies[freeEnemySlots[slotIdx]].hitPoints = 2;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 4: // '\004'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -4;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].speed = 4;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].timer = 0;
						enemies[freeEnemySlots[slotIdx]].width = 23;
						enemies[freeEnemySlots[slotIdx]].height = 22;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].baseX = world.blocks[col][1] - 40;
						enemies[freeEnemySlots[slotIdx]].baseY = world.blocks[col][1] + 40;
						enemies[freeEnemySlots[slotIdx]].targetX = 20;
						enemies[freeEnemySlots[slotIdx]].done = false;
						enemies[freeEnemySlots[slotIdx]].hitPoints = 1;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 5: // '\005'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -3;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].speed = 3;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].width = 29;
						enemies[freeEnemySlots[slotIdx]].height = 32;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].baseX = world.blocks[col][1] - 40;
						enemies[freeEnemySlots[slotIdx]].baseY = world.blocks[col][1] + 40;
						enemies[freeEnemySlots[slotIdx]].hitPoints = 5;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 6: // '\006'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -4;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].speed = 4;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].hitPoints = 5;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 7: // '\007'
						if(player.posX < world.blocks[col][1]) {
							enemies[freeEnemySlots[slotIdx]].facing = 0;
						} else {
							enemies[freeEnemySlots[slotIdx]].facing = 1;
						}
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].width = 22;
						enemies[freeEnemySlots[slotIdx]].height = 22;
						enemies[freeEnemySlots[slotIdx]].targetX = 80;
						enemies[freeEnemySlots[slotIdx]].hitPoints = 7;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					// Type 8 has no hitPoints set here, and the shot code never damages it. It
					// only triggers its drop when the player comes within 50 pixels.
					case 8: // '\b'
						enemies[freeEnemySlots[slotIdx]].width = 16;
						enemies[freeEnemySlots[slotIdx]].height = 32;
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].targetX = 50;
						enemies[freeEnemySlots[slotIdx]].done = false;
						enemies[freeEnemySlots[slotIdx]].pending = 2;
						break;

					case 9: // '\t'
						enemies[freeEnemySlots[slotIdx]].width = 32;
						enemies[freeEnemySlots[slotIdx]].height = 8;
						enemies[freeEnemySlots[slotIdx]].phase = 1;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].done = false;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					case 10: // '\n'
						enemies[freeEnemySlots[slotIdx]].width = 31;
						enemies[freeEnemySlots[slotIdx]].height = 17;
						enemies[freeEnemySlots[slotIdx]].phase = 0;
						enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1] - 15;
						enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
						enemies[freeEnemySlots[slotIdx]].targetX = 176;
						enemies[freeEnemySlots[slotIdx]].hitPoints = 3;
						enemies[freeEnemySlots[slotIdx]].pending = 1;
						break;

					// Boss types 12 to 16 spawn only once world.atEnd is set. Before that, the
					// return ends the whole scan for this frame, so blocks listed after a boss
					// block in range do not spawn on that frame either.
					case 12: // '\f'
						if(world.atEnd) {
							enemies[freeEnemySlots[slotIdx]].width = 137;
							enemies[freeEnemySlots[slotIdx]].height = 81;
							enemies[freeEnemySlots[slotIdx]].phase = 2;
							enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
							enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
							enemies[freeEnemySlots[slotIdx]].speed = -4;
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].targetX = 176;
							// Type 12 patrols from 50 pixels behind the current view to 50 pixels
							// before the map end, and starts with a 20-frame glide (phase 2).
							enemies[freeEnemySlots[slotIdx]].baseX = world.scrollX - 50;
							enemies[freeEnemySlots[slotIdx]].baseY = world.mapWidth - 50;
							enemies[freeEnemySlots[slotIdx]].hitPoints = 300;
						} else {
							return;
						}
						break;

					case 13: // '\r'
						if(world.atEnd) {
							enemies[freeEnemySlots[slotIdx]].width = 48;
							enemies[freeEnemySlots[slotIdx]].height = 98;
							enemies[freeEnemySlots[slotIdx]].phase = 0;
							enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
							enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
							enemies[freeEnemySlots[slotIdx]].speed = -4;
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].hitPoints = 400;
							enemies[freeEnemySlots[slotIdx]].pending = 1;
						} else {
							return;
						}
						break;

					case 14: // '\016'
						if(world.atEnd) {
							enemies[freeEnemySlots[slotIdx]].width = 54;
							enemies[freeEnemySlots[slotIdx]].height = 105;
							enemies[freeEnemySlots[slotIdx]].phase = 0;
							enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
							enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
							enemies[freeEnemySlots[slotIdx]].speed = -4;
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].hitPoints = 500;
							enemies[freeEnemySlots[slotIdx]].pending = 1;
						} else {
							return;
						}
						break;

					// Type 15 ignores the block position and is placed 28 pixels from the map end
					// at y 152, with a zero-sized body.
					case 15: // '\017'
						if(world.atEnd) {
							enemies[freeEnemySlots[slotIdx]].width = 0;
							enemies[freeEnemySlots[slotIdx]].height = 0;
							enemies[freeEnemySlots[slotIdx]].phase = 0;
							enemies[freeEnemySlots[slotIdx]].posX = world.mapWidth - 28;
							enemies[freeEnemySlots[slotIdx]].posY = 152;
							enemies[freeEnemySlots[slotIdx]].facing = 1;
							enemies[freeEnemySlots[slotIdx]].hitPoints = 450;
							enemies[freeEnemySlots[slotIdx]].pending = 2;
						} else {
							return;
						}
						break;

					// The extra points set here seed the coordinates that updateEnemies moves once
					// this enemy has come to rest (phase 1).
					case 16: // '\020'
						if(world.atEnd) {
							enemies[freeEnemySlots[slotIdx]].width = 48;
							enemies[freeEnemySlots[slotIdx]].height = 127;
							enemies[freeEnemySlots[slotIdx]].phase = 0;
							enemies[freeEnemySlots[slotIdx]].posX = world.blocks[col][1];
							enemies[freeEnemySlots[slotIdx]].posY = world.blocks[col][2];
							enemies[freeEnemySlots[slotIdx]].baseX = world.blocks[col][1] - 8;
							enemies[freeEnemySlots[slotIdx]].baseY = world.blocks[col][2] + 41;
							enemies[freeEnemySlots[slotIdx]].targetX = world.blocks[col][1] + 29;
							enemies[freeEnemySlots[slotIdx]].targetY = world.blocks[col][2] + 41;
							enemies[freeEnemySlots[slotIdx]].facing = 0;
							enemies[freeEnemySlots[slotIdx]].speed = -4;
							enemies[freeEnemySlots[slotIdx]].hitPoints = 1000;
						} else {
							return;
						}
						break;
					}
					// type records the block's type and marks the slot used. The marker keeps the block
					// from spawning again until paint clears it.
					enemies[freeEnemySlots[slotIdx]].type = world.blocks[col][0];
					// The animation counters restart for the reused slot, so the new enemy does
					// not inherit the old occupant's frame.
					enemies[freeEnemySlots[slotIdx]].subFrame = 0;
					enemies[freeEnemySlots[slotIdx]].frame = 0;
					slotIdx++;
					activeEnemyCount++;
					world.blocks[col][3] = 1;
				}

		}
	}

	public final void drawEnemies(Graphics graphics) {
		for(int i = 0; i < enemies.length; i++)
			if(enemies[i].type != 0 && enemies[i].posX <= world.scrollX + 176 && enemies[i].posX + enemies[i].width >= world.scrollX)
				switch(enemies[i].type) {
				case 1: // '\001'
					enemies[i].drawSwipe(graphics);
					break;

				case 2: // '\002'
				case 11: // '\013'
					enemies[i].drawThrust(graphics);
					break;

				case 3: // '\003'
					enemies[i].drawBurst(graphics, this);
					break;

				case 4: // '\004'
					enemies[i].drawPunch(graphics);
					break;

				case 5: // '\005'
					enemies[i].drawShotgun(graphics, this);
					break;

				case 6: // '\006'
					enemies[i].drawSpin(graphics, this);
					break;

				case 7: // '\007'
					enemies[i].drawLunge(graphics, this);
					break;

				case 8: // '\b'
					enemies[i].drawSparks(graphics);
					break;

				case 9: // '\t'
					enemies[i].drawIdle(graphics);
					break;

				case 10: // '\n'
					enemies[i].drawMissile(graphics, this);
					break;

				case 12: // '\f'
					enemies[i].drawLaser(graphics, this);
					break;

				case 13: // '\r'
					enemies[i].drawTurret(graphics, this);
					break;

				case 14: // '\016'
					enemies[i].drawCannon(graphics, this);
					break;

				case 15: // '\017'
					enemies[i].drawBioNinja(graphics, this);
					break;

				case 16: // '\020'
					enemies[i].drawCoreRobot(graphics, this);
					break;
				}

	}

	public final void updateEnemies() {
		// Rebuilds freeEnemySlots in the same way updatePlayerBullets rebuilds its list. An enemy
		// despawned at the bottom of this loop is added at the point where it is freed.
		int freeCount = 0;
		for(int i = 0; i < enemies.length; i++) {
			if(enemies[i].type == 0) {
				freeEnemySlots[freeCount] = i;
				freeCount++;
				continue;
			}
			switch(enemies[i].type) {
			case 1: // '\001'
				switch(enemies[i].phase) {
				// Once the enemy is on screen and within targetX of the player horizontally, it
				// dives. Speed and timer are the differences in x and y divided by 8, so it covers
				// that gap in 8 frames. Example: enemy x 200 and player x 160 give -40 >> 3 = -5;
				// enemy y 100 and player y 140 give timer 5. Steps of 3 or less are doubled.
				case 0: // '\0'
					enemies[i].posX += enemies[i].speed;
					if(enemies[i].posX + enemies[i].width >= world.scrollX && enemies[i].posX <= world.scrollX + 176
							&& Math.abs(enemies[i].posX - player.posX) <= enemies[i].targetX) {
						enemies[i].phase = 1;
						enemies[i].speed = player.posX - enemies[i].posX >> 3;
						enemies[i].timer = -(enemies[i].posY - player.posY >> 3);
						if(Math.abs(enemies[i].speed) <= 3) {
							enemies[i].speed = enemies[i].speed << 1;
							enemies[i].timer = enemies[i].timer << 1;
						}
					}
					break;

				case 1: // '\001'
					// This contact test repeats for most types. Player states 8, 9 and 11 to 16
					// cannot be hurt. A hit subtracts pending, clamps health at 0, saves the
					// current state in pendingState and switches to state 11. done stops the same
					// dive from hitting twice.
					if(player.timer > 20 && !enemies[i].done)
						switch(player.state) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							break;

						default:
							if(enemies[i].posX + enemies[i].width >= player.posX && enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
							break;
						}
					enemies[i].posX += enemies[i].speed;
					enemies[i].posY += enemies[i].timer;
					break;
				}
				break;

			case 2: // '\002'
				switch(enemies[i].phase) {
				// While patrolling, the enemy charges once the player's body spans targetY and the
				// player is within targetX horizontally. The charge moves at 20 pixels a frame
				// toward the player.
				case 0: // '\0'
					if(enemies[i].targetY > player.posY && enemies[i].targetY < player.posY + player.feetOffset
							&& Math.abs(player.posX - enemies[i].posX) <= enemies[i].targetX) {
						enemies[i].phase = 1;
						enemies[i].subFrame = 0;
						enemies[i].frame = 0;
						if(player.posX > enemies[i].posX) {
							enemies[i].facing = 1;
							enemies[i].speed = 20;
						} else {
							enemies[i].facing = 0;
							enemies[i].speed = -20;
						}
					}
					if(enemies[i].phase == 0) {
						enemies[i].posX += enemies[i].speed;
						if(enemies[i].posX <= enemies[i].baseX) {
							enemies[i].posX = enemies[i].baseX;
							enemies[i].facing = 1;
							enemies[i].speed = -enemies[i].speed;
						}
						if(enemies[i].posX >= enemies[i].baseY) {
							enemies[i].posX = enemies[i].baseY;
							enemies[i].facing = 0;
							enemies[i].speed = -enemies[i].speed;
						}
					}
					break;

				case 1: // '\001'
					// The charge waits 4 frames, then moves on subFrame 4 to 7. At 7 it turns
					// back, and phase 2 moves it on subFrame 3 down to 0, which is also 4 steps.
					// Both legs cover 80 pixels, so the enemy ends where it started and resumes
					// patrolling at 4 pixels a frame.
					if(enemies[i].subFrame > 3) {
						if(player.timer > 20 && !enemies[i].done)
							switch(player.state) {
							case 8:
							case 9:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
								break;

							default:
								if(enemies[i].posX + enemies[i].width >= player.posX && enemies[i].posX <= player.posX + player.width
										&& enemies[i].posY + enemies[i].height >= player.posY
										&& enemies[i].posY <= player.posY + player.feetOffset) {
									enemies[i].done = true;
									player.health -= enemies[i].pending;
									if(player.health < 0)
										player.health = 0;
									player.pendingState = player.state;
									player.state = 11;
									player.frame = 0;
									player.animCounter = 0;
								}
								break;
							}
						enemies[i].posX += enemies[i].speed;
						if(enemies[i].subFrame == 7) {
							enemies[i].subFrame--;
							enemies[i].facing = enemies[i].facing != 0 ? 0 : 1;
							enemies[i].phase = 2;
							enemies[i].speed = -enemies[i].speed;
						}
					}
					enemies[i].subFrame++;
					break;

				case 2: // '\002'
					if(enemies[i].subFrame < 4) {
						enemies[i].posX += enemies[i].speed;
						if(enemies[i].subFrame == 0) {
							enemies[i].done = false;
							enemies[i].phase = 0;
							if(enemies[i].facing == 0)
								enemies[i].speed = -4;
							else
								enemies[i].speed = 4;
							enemies[i].frame = 0;
						}
					}
					enemies[i].subFrame--;
					break;
				}
				break;

			case 3: // '\003'
				// The trigger is checked only after at least 6 patrol frames. Once phase 1 is set,
				// no branch in this method moves the enemy out of it.
				if(enemies[i].phase == 0) {
					if(enemies[i].subFrame++ >= 6 && enemies[i].targetY > player.posY
							&& enemies[i].targetY < player.posY + player.feetOffset
							&& Math.abs(player.posX - enemies[i].posX) <= enemies[i].targetX) {
						enemies[i].phase = 1;
						enemies[i].subFrame = 0;
						enemies[i].frame = 0;
						if(player.posX > enemies[i].posX)
							enemies[i].facing = 1;
						else
							enemies[i].facing = 0;
					}
					if(enemies[i].phase == 0) {
						enemies[i].posX += enemies[i].speed;
						if(enemies[i].posX <= enemies[i].baseX) {
							enemies[i].posX = enemies[i].baseX;
							enemies[i].facing = 1;
							enemies[i].speed = -enemies[i].speed;
						}
						if(enemies[i].posX >= enemies[i].baseY) {
							enemies[i].posX = enemies[i].baseY;
							enemies[i].facing = 0;
							enemies[i].speed = -enemies[i].speed;
						}
					}
				}
				break;

			case 4: // '\004'
				switch(enemies[i].phase) {
				case 0: // '\0'
					enemies[i].posX += enemies[i].speed;
					// Type 4 attacks when the player comes within targetX of either side of its
					// body. The dive then works as for type 1.
					if(enemies[i].posX - enemies[i].targetX <= player.posX + player.width
							&& enemies[i].posX + enemies[i].width + enemies[i].targetX >= player.posX) {
						enemies[i].phase = 1;
						enemies[i].speed = player.posX - enemies[i].posX >> 3;
						enemies[i].timer = -(enemies[i].posY - player.posY >> 3);
						if(Math.abs(enemies[i].speed) <= 3) {
							enemies[i].speed = enemies[i].speed << 1;
							enemies[i].timer = enemies[i].timer << 1;
						}
					}
					break;

				case 1: // '\001'
					if(player.timer > 20 && !enemies[i].done)
						switch(player.state) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							break;

						default:
							if(enemies[i].posX + enemies[i].width >= player.posX && enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
							break;
						}
					enemies[i].posX += enemies[i].speed;
					enemies[i].posY += enemies[i].timer;
					break;
				}
				break;

			case 5: // '\005'
				if(enemies[i].phase == 0) {
					// The check compares the value before the increment, so phase 1 begins on
					// every 25th patrol frame. Phase 1 itself is not advanced here.
					if(enemies[i].subFrame++ >= 24) {
						enemies[i].subFrame = 0;
						enemies[i].frame = 0;
						enemies[i].phase = 1;
					}
					enemies[i].posX += enemies[i].speed;
					if(enemies[i].posX <= enemies[i].baseX) {
						enemies[i].posX = enemies[i].baseX;
						enemies[i].facing = 1;
						enemies[i].speed = -enemies[i].speed;
					}
					if(enemies[i].posX >= enemies[i].baseY) {
						enemies[i].posX = enemies[i].baseY;
						enemies[i].facing = 0;
						enemies[i].speed = -enemies[i].speed;
					}
				}
				break;

			case 8: // '\b'
				switch(enemies[i].phase) {
				case 0: // '\0'
					// The enemy waits until the player is within targetX (50), pauses 3 frames,
					// then falls starting at 20 pixels a frame and gaining 4 each frame.
					if(Math.abs(player.posX - enemies[i].posX) <= enemies[i].targetX) {
						enemies[i].phase = 2;
						enemies[i].subFrame = 0;
					}
					break;

				case 1: // '\001'
					if(!enemies[i].done && player.timer > 20)
						switch(player.state) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							break;

						default:
							if(enemies[i].posX + enemies[i].width >= player.posX && enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
							break;
						}
					enemies[i].posY += enemies[i].timer;
					enemies[i].timer += 4;
					// The drop lands when its bottom reaches 158. It is then placed with its
					// bottom at 160 and marked dying (phase 10).
					if(enemies[i].posY + enemies[i].height >= 158) {
						enemies[i].posY = 158 - enemies[i].height + 2;
						enemies[i].phase = 10;
					}
					break;

				case 2: // '\002'
					if(++enemies[i].subFrame > 2) {
						enemies[i].timer = 20;
						enemies[i].phase = 1;
					}
					break;
				}
				break;

			case 9: // '\t'
				// Type 9 hurts on contact and then stays harmless for 30 frames. The break above
				// skips the counter while it is still armed, so subFrame only counts after a hit.
				if(!enemies[i].done) {
					if(player.timer > 20)
						switch(player.state) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							break;

						default:
							if(enemies[i].posX + enemies[i].width >= player.posX && enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								enemies[i].subFrame = 0;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
							break;
						}
					break;
				}
				if(++enemies[i].subFrame >= 30)
					enemies[i].done = false;
				break;

			// After 9 frames the enemy turns toward the player and enters phase 1, which is not
			// advanced here.
			case 10: // '\n'
				if(enemies[i].phase == 0 && enemies[i].subFrame++ >= 8) {
					if(enemies[i].posX > player.posX)
						enemies[i].facing = 0;
					else
						enemies[i].facing = 1;
					enemies[i].phase = 1;
					enemies[i].subFrame = 0;
				}
				break;

			case 11: // '\013'
				switch(enemies[i].phase) {
				case 1: // '\001'
					// Type 11 has no done flag, so it hurts on every frame of contact while it
					// charges.
					if(player.timer > 20)
						switch(player.state) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							break;

						default:
							if(enemies[i].posX + enemies[i].width >= player.posX && enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
							break;
						}
					enemies[i].posX += enemies[i].speed;
					break;

				// The drop falls with the same +4 gravity until y 142, then charges toward the
				// player at 20 pixels a frame.
				case 5: // '\005'
					enemies[i].posY += enemies[i].timer;
					enemies[i].timer += 4;
					if(enemies[i].posY >= 142) {
						enemies[i].posY = 142;
						enemies[i].phase = 1;
						if(enemies[i].posX >= player.posX) {
							enemies[i].facing = 0;
							enemies[i].speed = -20;
						} else {
							enemies[i].facing = 1;
							enemies[i].speed = 20;
						}
					}
					break;
				}
				break;

			// Cycle: the entry glide (phase 2, 20 frames), then patrol between baseX and baseY for
			// 20 frames (phase 0) and pause 10 frames (phase 1), repeating.
			case 12: // '\f'
				switch(enemies[i].phase) {
				case 0: // '\0'
					enemies[i].posX += enemies[i].speed;
					if(enemies[i].posX <= enemies[i].baseX) {
						enemies[i].posX = enemies[i].baseX;
						enemies[i].speed = -enemies[i].speed;
					}
					if(enemies[i].posX >= enemies[i].baseY) {
						enemies[i].speed = -enemies[i].speed;
						enemies[i].posX = enemies[i].baseY;
					}
					if(++enemies[i].subFrame >= 20) {
						enemies[i].subFrame = 0;
						enemies[i].phase = 1;
					}
					break;

				case 1: // '\001'
					if(++enemies[i].subFrame >= 10) {
						enemies[i].subFrame = 0;
						enemies[i].phase = 0;
					}
					break;

				case 2: // '\002'
					enemies[i].posX += enemies[i].speed;
					if(++enemies[i].subFrame >= 20) {
						enemies[i].subFrame = 0;
						enemies[i].phase = 0;
					}
					break;
				}
				break;

			case 13: // '\r'
				switch(enemies[i].phase) {
				case 0: // '\0'
					enemies[i].posX += enemies[i].speed;
					// Slides in until it stands 48 pixels from the map end. After a hit it stays
					// harmless until its frame counter passes 16.
					if(enemies[i].posX <= world.mapWidth - 48) {
						enemies[i].subFrame = 0;
						enemies[i].phase = 1;
						enemies[i].done = false;
					}
					break;

				case 1: // '\001'
					if(!enemies[i].done) {
						switch(player.state) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							break;

						default:
							if(player.timer > 20 && enemies[i].posX + enemies[i].width >= player.posX
									&& enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								enemies[i].frame = 0;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
							break;
						}
						break;
					}
					if(++enemies[i].frame > 16)
						enemies[i].done = false;
					break;
				}
				break;

			// Stops 88 pixels from the map end. Contact uses a box shifted 34 pixels right,
			// matching the offset used in the shot test.
			case 14: // '\016'
				switch(enemies[i].phase) {
				case 0: // '\0'
					enemies[i].posX += enemies[i].speed;
					if(enemies[i].posX <= world.mapWidth - 88) {
						enemies[i].subFrame = 0;
						enemies[i].phase = 1;
					}
					break;

				case 1: // '\001'
					if(!enemies[i].done) {
						if(player.timer > 20 && enemies[i].posX + 34 + enemies[i].width >= player.posX
								&& enemies[i].posX + 34 <= player.posX + player.width
								&& enemies[i].posY + enemies[i].height >= player.posY
								&& enemies[i].posY <= player.posY + player.feetOffset) {
							enemies[i].done = true;
							enemies[i].frame = 0;
							player.health -= enemies[i].pending;
							if(player.health < 0)
								player.health = 0;
							player.pendingState = player.state;
							player.state = 11;
							player.frame = 0;
							player.animCounter = 0;
						}
						break;
					}
					if(++enemies[i].frame > 16)
						enemies[i].done = false;
					break;
				}
				break;

			case 15: // '\017'
				switch(enemies[i].phase) {
				case 1: // '\001'
					if(player.timer > 20)
						if(!enemies[i].done) {
							// Hits land only while the animation frame is between 5 and 13 in
							// phase 1, or below 6 in phase 3. After a hit, 11 frames pass before
							// it can hit again.
							if(enemies[i].frame > 4 && enemies[i].frame < 14 && enemies[i].posX + enemies[i].width >= player.posX
									&& enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								enemies[i].subFrame = 0;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
						} else if(++enemies[i].subFrame > 10)
							enemies[i].done = false;
					break;

				case 3: // '\003'
					if(player.timer > 20)
						if(!enemies[i].done) {
							if(enemies[i].frame < 6 && enemies[i].posX + enemies[i].width >= player.posX
									&& enemies[i].posX <= player.posX + player.width
									&& enemies[i].posY + enemies[i].height >= player.posY
									&& enemies[i].posY <= player.posY + player.feetOffset) {
								enemies[i].done = true;
								enemies[i].subFrame = 0;
								player.health -= enemies[i].pending;
								if(player.health < 0)
									player.health = 0;
								player.pendingState = player.state;
								player.state = 11;
								player.frame = 0;
								player.animCounter = 0;
							}
						} else if(++enemies[i].subFrame > 10)
							enemies[i].done = false;
					break;
				}
				break;

			case 16: // '\020'
				switch(enemies[i].phase) {
				// Slides in until flush with the map's right edge, then sets up the points moved
				// below. baseY climbs 4 pixels a frame to 16.
				case 0: // '\0'
					enemies[i].posX += enemies[i].speed;
					if(enemies[i].posX <= world.mapWidth - enemies[i].width) {
						enemies[i].posX = world.mapWidth - enemies[i].width;
						enemies[i].phase = 1;
						enemies[i].baseX = enemies[i].posX - 18;
						enemies[i].baseY = enemies[i].posY + 28;
						enemies[i].targetX = enemies[i].posX + 6;
						enemies[i].targetY = enemies[i].posY + 58;
						enemies[i].timer = 4;
					}
					break;

				case 1: // '\001'
					enemies[i].baseY -= 4;
					if(enemies[i].baseY <= 16) {
						enemies[i].baseY = 16;
						enemies[i].phase = 2;
					}
					// targetY swings between 86 and 118 at 4 pixels a frame, reversing at each
					// bound.
					enemies[i].targetY += enemies[i].timer;
					if(enemies[i].targetY >= 118) {
						enemies[i].targetY = 118;
						enemies[i].timer = -4;
					}
					if(enemies[i].targetY <= 86) {
						enemies[i].targetY = 86;
						enemies[i].timer = 4;
					}
					break;

				// baseX sweeps across the view between scrollX and scrollX + 156. Coming within 20
				// pixels of the player starts phase 3.
				case 2: // '\002'
					enemies[i].baseX += enemies[i].speed;
					if(enemies[i].baseX <= world.scrollX) {
						enemies[i].baseX = world.scrollX;
						enemies[i].speed = -enemies[i].speed;
					}
					if(enemies[i].baseX >= world.scrollX + 156) {
						enemies[i].baseX = world.scrollX + 156;
						enemies[i].speed = -enemies[i].speed;
					}
					if(Math.abs(player.posX - enemies[i].baseX) <= 20) {
						enemies[i].phase = 3;
						enemies[i].subFrame = 0;
					}
					enemies[i].targetY += enemies[i].timer;
					if(enemies[i].targetY >= 118) {
						enemies[i].targetY = 118;
						enemies[i].timer = -4;
					}
					if(enemies[i].targetY <= 86) {
						enemies[i].targetY = 86;
						enemies[i].timer = 4;
					}
					break;

				// The sweep resumes only after more than 40 frames (the 146 limit is used here).
				// Reaching either targetY bound starts a pause of 31 frames, then the sweep of
				// phase 2 resumes.
				case 3: // '\003'
					if(++enemies[i].subFrame >= 10 && enemies[i].subFrame > 40) {
						enemies[i].baseX += enemies[i].speed;
						if(enemies[i].baseX <= world.scrollX) {
							enemies[i].baseX = world.scrollX;
							enemies[i].speed = -enemies[i].speed;
						}
						if(enemies[i].baseX >= world.scrollX + 146) {
							enemies[i].baseX = world.scrollX + 146;
							enemies[i].speed = -enemies[i].speed;
						}
						enemies[i].targetY += enemies[i].timer;
						if(enemies[i].targetY >= 118) {
							enemies[i].targetY = 118;
							enemies[i].timer = -4;
							enemies[i].phase = 4;
							enemies[i].subFrame = 0;
						}
						if(enemies[i].targetY <= 86) {
							enemies[i].targetY = 86;
							enemies[i].timer = 4;
							enemies[i].phase = 4;
							enemies[i].subFrame = 0;
						}
					}
					break;

				case 4: // '\004'
					if(++enemies[i].subFrame > 30)
						enemies[i].phase = 2;
					break;
				}
				break;

			default:
				break;
			}
			// The enemy is freed when it is more than 88 pixels outside the view horizontally, or
			// entirely below y 208 or above y 0.
			if(enemies[i].posX >= world.scrollX + 176 + 88 || enemies[i].posX + enemies[i].width < world.scrollX - 88
					|| enemies[i].posY >= 208 || enemies[i].posY + enemies[i].height < 0) {
				enemies[i].type = 0;
				freeEnemySlots[freeCount] = i;
				freeCount++;
			}
		}

		for(int fillIdx = freeCount; fillIdx < freeEnemySlots.length; fillIdx++)
			freeEnemySlots[fillIdx] = -1;

		activeEnemyCount = 0;
	}

	public final void drawEnemyBullets(Graphics graphics) {
		for(int i = 0; i < enemyShots.length; i++)
			if(enemyShots[i].kind != 0)
				enemyShots[i].paint(graphics, this);

	}

	public final void updateEnemyBullets() {
		int freeCount = 0;
		for(int slot = 0; slot < enemyShots.length; slot++) {
			// Set once the shot has hit or left the screen. It blocks the origin update, which is
			// only needed for a shot that is still alive.
			boolean flag = false;
			if(enemyShots[slot].kind == 0) {
				freeEnemyBulletSlots[freeCount] = slot;
				freeCount++;
				continue;
			}
			switch(enemyShots[slot].kind) {
			// These kinds move only horizontally, by phase. They are freed on a hit or when they
			// leave the 176-pixel view.
			case 11: // '\013'
			case 13: // '\r'
			case 15: // '\017'
			case 16: // '\020'
			case 21: // '\025'
			case 23: // '\027'
				switch(enemyShots[slot].state) {
				case 0: // '\0'
					flag = checkGroundShotHit(slot);
					if(!flag) {
						enemyShots[slot].x += enemyShots[slot].phase;
						if(enemyShots[slot].x >= world.scrollX + 176 || enemyShots[slot].x + enemyShots[slot].width <= world.scrollX) {
							enemyShots[slot].kind = 0;
							freeEnemyBulletSlots[freeCount] = slot;
							freeCount++;
							flag = true;
						}
						if(!flag)
							enemyShots[slot].originX = enemyShots[slot].x;
					} else {
						enemyShots[slot].kind = 0;
						freeEnemyBulletSlots[freeCount] = slot;
						freeCount++;
					}
					break;
				}
				break;

			// These kinds fly straight by phase and speed. checkFlyingShotHit clears kind itself
			// on a hit, and the slot joins the free list on the next pass.
			case 12: // '\f'
				switch(enemyShots[slot].state) {
				case 0: // '\0'
					flag = checkFlyingShotHit(slot);
					if(!flag) {
						enemyShots[slot].x += enemyShots[slot].phase;
						enemyShots[slot].y += enemyShots[slot].speed;
						if(enemyShots[slot].x >= world.scrollX + 176 || enemyShots[slot].x + enemyShots[slot].width <= world.scrollX) {
							enemyShots[slot].kind = 0;
							freeEnemyBulletSlots[freeCount] = slot;
							freeCount++;
							flag = true;
						}
						if(!flag) {
							enemyShots[slot].originX = enemyShots[slot].x;
							enemyShots[slot].originY = enemyShots[slot].y;
						}
					}
					break;
				}
				break;

			case 14: // '\016'
				flag = checkFlyingShotHit(slot);
				if(!flag) {
					enemyShots[slot].x += enemyShots[slot].phase;
					enemyShots[slot].y += enemyShots[slot].speed;
					if(enemyShots[slot].x >= world.scrollX + 176 || enemyShots[slot].x + enemyShots[slot].width <= world.scrollX) {
						enemyShots[slot].kind = 0;
						freeEnemyBulletSlots[freeCount] = slot;
						freeCount++;
						flag = true;
					}
					if(!flag) {
						enemyShots[slot].originX = enemyShots[slot].x;
						enemyShots[slot].originY = enemyShots[slot].y;
					}
				}
				break;

			// These shots bounce: going down they reflect at y 154, and going up they turn down
			// again at y 30 with 2 more speed and a leftward step of 6. Example: speed -8 at the
			// ceiling becomes 10. Kinds 19 and 20 do the same with bounds 152/32 and 150/28.
			case 17: // '\021'
			case 18: // '\022'
				flag = checkFlyingShotHit(slot);
				if(!flag) {
					enemyShots[slot].x += enemyShots[slot].phase;
					enemyShots[slot].y += enemyShots[slot].speed;
					if(enemyShots[slot].speed > 0) {
						if(enemyShots[slot].y >= 154) {
							enemyShots[slot].facing = 2;
							enemyShots[slot].speed = -enemyShots[slot].speed;
						}
					} else if(enemyShots[slot].y <= 30) {
						enemyShots[slot].facing = 3;
						enemyShots[slot].speed = -enemyShots[slot].speed + 2;
						enemyShots[slot].phase = -6;
					}
					if(enemyShots[slot].x >= world.scrollX + 176 || enemyShots[slot].x + enemyShots[slot].width <= world.scrollX) {
						enemyShots[slot].kind = 0;
						freeEnemyBulletSlots[freeCount] = slot;
						freeCount++;
						flag = true;
					}
					if(!flag) {
						enemyShots[slot].originX = enemyShots[slot].x;
						enemyShots[slot].originY = enemyShots[slot].y;
					}
				}
				break;

			case 19: // '\023'
				flag = checkFlyingShotHit(slot);
				if(!flag) {
					enemyShots[slot].x += enemyShots[slot].phase;
					enemyShots[slot].y += enemyShots[slot].speed;
					if(enemyShots[slot].speed > 0) {
						if(enemyShots[slot].y >= 152) {
							enemyShots[slot].facing = 2;
							enemyShots[slot].speed = -enemyShots[slot].speed;
						}
					} else if(enemyShots[slot].y <= 32) {
						enemyShots[slot].facing = 3;
						enemyShots[slot].speed = -enemyShots[slot].speed + 2;
						enemyShots[slot].phase = -6;
					}
					if(enemyShots[slot].x >= world.scrollX + 176 || enemyShots[slot].x + enemyShots[slot].width <= world.scrollX) {
						enemyShots[slot].kind = 0;
						freeEnemyBulletSlots[freeCount] = slot;
						freeCount++;
						flag = true;
					}
					if(!flag) {
						enemyShots[slot].originX = enemyShots[slot].x;
						enemyShots[slot].originY = enemyShots[slot].y;
					}
				}
				break;

			case 20: // '\024'
				flag = checkFlyingShotHit(slot);
				if(!flag) {
					enemyShots[slot].x += enemyShots[slot].phase;
					enemyShots[slot].y += enemyShots[slot].speed;
					if(enemyShots[slot].speed > 0) {
						if(enemyShots[slot].y >= 150) {
							enemyShots[slot].facing = 2;
							enemyShots[slot].speed = -enemyShots[slot].speed;
						}
					} else if(enemyShots[slot].y <= 28) {
						enemyShots[slot].facing = 2;
						enemyShots[slot].speed = -enemyShots[slot].speed + 2;
						enemyShots[slot].phase = -6;
					}
					if(enemyShots[slot].x >= world.scrollX + 176 || enemyShots[slot].x + enemyShots[slot].width <= world.scrollX) {
						enemyShots[slot].kind = 0;
						freeEnemyBulletSlots[freeCount] = slot;
						freeCount++;
						flag = true;
					}
					if(!flag) {
						enemyShots[slot].originX = enemyShots[slot].x;
						enemyShots[slot].originY = enemyShots[slot].y;
					}
				}
				break;

			// Falls straight down and is freed once it passes y 208.
			case 22: // '\026'
				flag = checkFlyingShotHit(slot);
				if(!flag) {
					enemyShots[slot].y += enemyShots[slot].speed;
					if(enemyShots[slot].y >= 208) {
						enemyShots[slot].kind = 0;
						freeEnemyBulletSlots[freeCount] = slot;
						freeCount++;
						flag = true;
					}
					if(!flag)
						enemyShots[slot].originY = enemyShots[slot].y;
				}
				break;
			}
		}

		// Pads the list the same way as the other pools. freeEnemyBulletCount returns to 0 for the
		// next frame.
		for(int fillIdx = freeCount; fillIdx < freeEnemyBulletSlots.length; fillIdx++)
			freeEnemyBulletSlots[fillIdx] = -1;

		freeEnemyBulletCount = 0;
	}

	/**
	 * A hit needs the shot's row to overlap the player's body, then a horizontal sweep between old
	 * and new x. facing 0 is a shot moving left, any other value one moving right. Touching
	 * edges count, and the caller frees the shot.
	 */
	private final boolean checkGroundShotHit(int bullet) {
		// The same player states as in the contact test (8, 9 and 11 to 16) are immune to shots.
		switch(player.state) {
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			break;

		default:
			if(player.timer > 20 && enemyShots[bullet].y + enemyShots[bullet].height >= player.posY
					&& enemyShots[bullet].y <= player.posY + player.feetOffset)
				if(enemyShots[bullet].facing == 0) {
					if(enemyShots[bullet].x <= player.posX + player.width
							&& enemyShots[bullet].originX + enemyShots[bullet].width >= player.posX) {
						player.health -= enemyShots[bullet].slot;
						if(player.health < 0)
							player.health = 0;
						player.pendingState = player.state;
						player.state = 11;
						player.frame = 0;
						player.animCounter = 0;
						return true;
					}
				} else if(enemyShots[bullet].x + enemyShots[bullet].width >= player.posX
						&& enemyShots[bullet].originX <= player.posX + player.width) {
					player.health -= enemyShots[bullet].slot;
					if(player.health < 0)
						player.health = 0;
					player.pendingState = player.state;
					player.state = 11;
					player.frame = 0;
					player.animCounter = 0;
					return true;
				}
			break;
		}
		return false;
	}

	/**
	 * Sweeps x from the new position to the old right edge, then sweeps y in the direction of
	 * travel: old top to new bottom when falling, new top to old bottom when rising. A hit hurts
	 * the player like contact does and clears the shot's kind here.
	 */
	private final boolean checkFlyingShotHit(int bullet) {
		switch(player.state) {
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			break;

		default:
			if(player.timer > 20 && enemyShots[bullet].x <= player.posX + player.width
					&& enemyShots[bullet].originX + enemyShots[bullet].width >= player.posX)
				if(enemyShots[bullet].speed > 0) {
					if(enemyShots[bullet].y + enemyShots[bullet].height >= player.posY
							&& enemyShots[bullet].originY <= player.posY + player.feetOffset) {
						player.health -= enemyShots[bullet].slot;
						if(player.health < 0)
							player.health = 0;
						player.pendingState = player.state;
						player.state = 11;
						player.frame = 0;
						player.animCounter = 0;
						enemyShots[bullet].kind = 0;
						return true;
					}
				} else if(enemyShots[bullet].y <= player.posY + player.feetOffset
						&& enemyShots[bullet].originY + enemyShots[bullet].height >= player.posY) {
					player.health -= enemyShots[bullet].slot;
					if(player.health < 0)
						player.health = 0;
					player.pendingState = player.state;
					player.state = 11;
					player.frame = 0;
					player.animCounter = 0;
					enemyShots[bullet].kind = 0;
					return true;
				}
			break;
		}
		return false;
	}

	public final void updatePlayer() {
		switch(player.state) {
		// State 0 only follows the player with the camera. Movement starts from the key handler.
		case 0: // '\0'
			world.followPlayer(player);
			break;

		// Running builds airTime by 2 a frame while the direction key is held, up to 8, and bleeds
		// it by 2 after release. At 0 the player returns to idle. Example: 2, 4, 6, 8 pixels per
		// frame from a standing start.
		case 1: // '\001'
			switch(player.facing) {
			case 0: // '\0'
				if(lastKeyCode == -3 || lastKeyCode == 52) {
					if(player.airTime < 8)
						player.airTime += 2;
				} else if(player.airTime > 0) {
					player.airTime -= 2;
				} else {
					player.state = 0;
					player.frame = 0;
					return;
				}
				player.posX -= player.airTime;
				player.checkPlatformBelow();
				// While world.atEnd is set, the left limit becomes mapWidth - 176, which keeps the
				// player on the final screen. Otherwise the limit is x 0.
				if(!world.atEnd) {
					if(player.posX < 0)
						player.posX = 0;
				} else if(player.posX < world.mapWidth - 176) {
					player.posX = world.mapWidth - 176;
				}
				break;

			case 1: // '\001'
				if(lastKeyCode == -4 || lastKeyCode == 54) {
					if(player.airTime < 8)
						player.airTime += 2;
				} else if(player.airTime > 0) {
					player.airTime -= 2;
				} else {
					player.state = 0;
					player.frame = 0;
					return;
				}
				player.posX += player.airTime;
				player.checkPlatformBelow();
				if(player.posX > world.mapWidth - player.width)
					player.posX = world.mapWidth - player.width;
				break;
			}
			world.followPlayer(player);
			break;

		// States 3 and 5 allow steering in the air with the same airTime ramp. lastX and lastY
		// hold the position before the move, for the movement code to compare against.
		case 3: // '\003'
		case 5: // '\005'
			player.lastX = player.posX;
			player.lastY = player.posY;
			switch(player.facing) {
			case 0: // '\0'
				if(lastKeyCode == -3 || lastKeyCode == 52) {
					if(player.airTime < 8)
						player.airTime += 2;
				} else if(player.airTime > 0) {
					player.airTime -= 2;
				}
				player.posX -= player.airTime;
				if(!world.atEnd) {
					if(player.posX < 0)
						player.posX = 0;
				} else if(player.posX < world.mapWidth - 176) {
					player.posX = world.mapWidth - 176;
				}
				// FALL_SPEEDS is read one entry further each frame and subtracted from y, so
				// positive entries lift the player. The starting index set by the key handler
				// picks the arc: 2 for jumps from up, 0 for jumps from key 1, 7 for the
				// drop-through.
				player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
				player.updateMovement(this);
				world.followPlayer(player);
				break;

			case 1: // '\001'
				if(lastKeyCode == -4 || lastKeyCode == 54) {
					if(player.airTime < 8)
						player.airTime += 2;
				} else if(player.airTime > 0) {
					player.airTime -= 2;
				}
				player.posX += player.airTime;
				if(player.posX > world.mapWidth - player.width)
					player.posX = world.mapWidth - player.width;
				player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
				player.updateMovement(this);
				world.followPlayer(player);
				break;
			}
			break;

		// States 4 and 7 keep the airTime of 8 set at launch and ignore keys until updateMovement
		// ends the jump.
		case 4: // '\004'
		case 7: // '\007'
			player.lastX = player.posX;
			player.lastY = player.posY;
			switch(player.facing) {
			case 0: // '\0'
				player.posX -= player.airTime;
				if(!world.atEnd) {
					if(player.posX < 0)
						player.posX = 0;
				} else if(player.posX < world.mapWidth - 176) {
					player.posX = world.mapWidth - 176;
				}
				player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
				player.updateMovement(this);
				world.followPlayer(player);
				break;

			case 1: // '\001'
				player.posX += player.airTime;
				if(player.posX > world.mapWidth - player.width)
					player.posX = world.mapWidth - player.width;
				player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
				player.updateMovement(this);
				world.followPlayer(player);
				break;
			}
			break;

		default:
			break;

		// The entry drop follows with the camera only when the player has moved below lastY.
		case 8: // '\b'
			player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
			player.landAfterEntry();
			if(player.posY > player.lastY) {
				world.followPlayer(player);
				break;
			}
			break;

		// Dropping through a platform steers like a jump, but snapToPlatform decides the landing.
		case 10: // '\n'
			player.lastX = player.posX;
			player.lastY = player.posY;
			switch(player.facing) {
			case 0: // '\0'
				if(lastKeyCode == -3 || lastKeyCode == 52) {
					if(player.airTime < 8)
						player.airTime += 2;
				} else if(player.airTime > 0) {
					player.airTime -= 2;
				}
				player.posX -= player.airTime;
				if(!world.atEnd) {
					if(player.posX < 0)
						player.posX = 0;
				} else if(player.posX < world.mapWidth - 176) {
					player.posX = world.mapWidth - 176;
				}
				player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
				player.snapToPlatform(this);
				world.followPlayer(player);
				break;

			case 1: // '\001'
				if(lastKeyCode == -4 || lastKeyCode == 54) {
					if(player.airTime < 8)
						player.airTime += 2;
				} else if(player.airTime > 0) {
					player.airTime -= 2;
				}
				player.posX += player.airTime;
				if(player.posX > world.mapWidth - player.width)
					player.posX = world.mapWidth - player.width;
				player.posY -= PlayerSprite.FALL_SPEEDS[player.fallStep++];
				player.snapToPlatform(this);
				world.followPlayer(player);
				break;
			}
			break;
		}
	}

	private final void handleGameKey(int keyCode) {
		// Keys are ignored during either transition, so the pause menu cannot open over the black
		// screens.
		if(transitionIn || fadingOut) {
			return;
		}
		switch(keyCode) {
		// Centre, 5 or the left soft key pause the game. The music is stopped only if it is
		// playing (state 400 is Player.STARTED).
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
			screen = 9;
			if(soundOn && music.getState() == 400)
				try {
					music.stop();
				} catch(MediaException mediaexception) {
				}
			break;

		case 42: // '*'
			// '*' cycles weapon 0, 1, 2, 3, 0, which picks the special attack that key 3 fires.
			if(player.weapon < 3) {
				player.weapon++;
			} else {
				player.weapon = 0;
			}
			player.stepCounter = 0;
			break;

		case 48: // '0'
			player.showOverlay = !player.showOverlay;
			player.stepCounter = 0;
			break;

		// Every special attack costs 22 energy, so at the cap of 44 two can be fired back to back.
		// savedState lets updatePlayerBullets restore the state when the attack ends, and
		// resetting energyTimer restarts the refill count.
		case 51: // '3'
			if(player.energy < 22) {
				break;
			}
			switch(player.weapon) {
			// Weapon 0 fires from any state except 8, 9, 11, 12 and 13, so it works in the air.
			// Weapons 1 to 3 fire only from idle (state 0).
			case 0: // '\0'
				switch(player.state) {
				case 8: // '\b'
				case 9: // '\t'
				case 11: // '\013'
				case 12: // '\f'
				case 13: // '\r'
					break;

				default:
					player.energy -= 22;
					player.energyTimer = 0;
					player.savedState = player.state;
					player.state = 13;
					player.frame = 0;
					player.stepCounter = 0;
					break;
				}
				break;

			case 1: // '\001'
				if(player.state == 0) {
					player.energy -= 22;
					player.energyTimer = 0;
					player.savedState = player.state;
					player.state = 14;
					player.frame = 0;
					player.stepCounter = 0;
				}
				break;

			case 2: // '\002'
				if(player.state == 0) {
					player.energy -= 22;
					player.energyTimer = 0;
					player.savedState = player.state;
					player.state = 15;
					player.frame = 0;
					player.stepCounter = 0;
				}
				break;

			case 3: // '\003'
				if(player.state == 0) {
					player.energy -= 22;
					player.energyTimer = 0;
					player.savedState = player.state;
					player.state = 16;
					player.frame = 0;
					player.stepCounter = 0;
				}
				break;

			default:
				break;
			}
			break;

		default:
			switch(player.state) {
			case 0: // '\0'
				switch(keyCode) {
				case -4: // '\uFFFC'
				case 54: // '6'
					player.facing = 1;
					player.state = 1;
					player.frame = 0;
					player.stepCounter = 0;
					break;

				case -3: // '\uFFFD'
				case 52: // '4'
					player.facing = 0;
					player.state = 1;
					player.frame = 0;
					player.stepCounter = 0;
					break;

				// Crouching shortens the body to 25 and moves its top down 13. The stand-up paths
				// set feetOffset back to 34 and move the top up 13.
				case -2: // '\uFFFE'
				case 56: // '8'
					player.state = 2;
					player.feetOffset = 25;
					player.posY += 13;
					player.frame = 0;
					player.stepCounter = 0;
					break;

				case -1: // '\uFFFF'
				case 50: // '2'
					// a second press within 250 ms is a double tap
					if(lastKeyUpTime == 0L) {
						// The first press only records the time. A second press within 250 ms
						// starts state 4, and in either case the time is cleared, so a third press
						// starts a new count. A single press of up does nothing from idle or
						// running.
						lastKeyUpTime = System.currentTimeMillis();
						break;
					}
					if(System.currentTimeMillis() - lastKeyUpTime <= 250L) {
						player.state = 4;
						player.airTime = 8;
						player.frame = 0;
						player.fallStep = 2;
						player.stepCounter = 0;
					}
					lastKeyUpTime = 0L;
					break;

				// Key 1 uses the same double-tap rule and starts state 7 from fallStep 0, saving
				// the launch position.
				case 49: // '1'
					if(lastKeyOneTime == 0L) {
						lastKeyOneTime = System.currentTimeMillis();
						break;
					}
					if(System.currentTimeMillis() - lastKeyOneTime <= 250L) {
						player.state = 7;
						player.airTime = 8;
						player.frame = 0;
						player.fallStep = 0;
						player.lastX = player.posX;
						player.lastY = player.posY;
					}
					lastKeyOneTime = 0L;
					break;
				}
				break;

			case 1: // '\001'
				switch(keyCode) {
				case -4: // '\uFFFC'
				case 54: // '6'
					player.facing = 1;
					player.stepCounter = 0;
					break;

				case -3: // '\uFFFD'
				case 52: // '4'
					player.facing = 0;
					player.stepCounter = 0;
					break;

				case -2: // '\uFFFE'
				case 56: // '8'
					player.state = 2;
					player.feetOffset = 25;
					player.posY += 13;
					player.frame = 0;
					player.airTime = 0;
					player.stepCounter = 0;
					break;

				case -1: // '\uFFFF'
				case 50: // '2'
					if(lastKeyUpTime == 0L) {
						lastKeyUpTime = System.currentTimeMillis();
						break;
					}
					if(System.currentTimeMillis() - lastKeyUpTime <= 250L) {
						player.state = 4;
						player.airTime = 8;
						player.frame = 0;
						player.fallStep = 2;
						player.stepCounter = 0;
					}
					lastKeyUpTime = 0L;
					break;

				case 49: // '1'
					if(lastKeyOneTime == 0L) {
						lastKeyOneTime = System.currentTimeMillis();
						break;
					}
					if(System.currentTimeMillis() - lastKeyOneTime <= 250L) {
						player.state = 7;
						player.airTime = 8;
						player.frame = 0;
						player.fallStep = 0;
						player.lastX = player.posX;
						player.lastY = player.posY;
					}
					lastKeyOneTime = 0L;
					break;
				}
				break;

			// From a crouch, single presses start the jumps directly: up gives state 3, key 1
			// gives state 5, and down on a platform of type 1 drops through (state 10).
			case 2: // '\002'
				switch(keyCode) {
				case -4: // '\uFFFC'
				case 54: // '6'
					player.facing = 1;
					player.state = 1;
					player.feetOffset = 34;
					player.posY -= 13;
					player.frame = 0;
					break;

				case -3: // '\uFFFD'
				case 52: // '4'
					player.facing = 0;
					player.state = 1;
					player.posY -= 13;
					player.feetOffset = 34;
					player.frame = 0;
					break;

				case -2: // '\uFFFE'
				case 56: // '8'
					if(player.platformType == 1) {
						player.state = 10;
						player.feetOffset = 34;
						player.frame = 0;
						player.posY -= 13;
						player.fallStep = 7;
					}
					break;

				case -1: // '\uFFFF'
				case 50: // '2'
					player.state = 3;
					player.feetOffset = 34;
					player.frame = 0;
					player.posY -= 13;
					player.fallStep = 2;
					break;

				case 49: // '1'
					player.state = 5;
					player.frame = 0;
					player.fallStep = 0;
					player.feetOffset = 34;
					player.posY -= 13;
					player.lastX = player.posX;
					player.lastY = player.posY;
					break;
				}
				break;

			// In the air, direction keys only turn the player. The drift itself comes from the
			// held key read in updatePlayer.
			case 3: // '\003'
			case 5: // '\005'
				switch(keyCode) {
				case -4: // '\uFFFC'
				case 54: // '6'
					player.facing = 1;
					break;

				case -3: // '\uFFFD'
				case 52: // '4'
					player.facing = 0;
					break;
				}
				break;
			}
			break;
		}
	}

	public final void playMusic(int num, int loops) {
		// Only one player exists at a time, so the old one is closed and collected before the next
		// file is opened.
		if(music != null) {
			music.close();
			music = null;
			System.gc();
		}
		try {
			InputStream midi = getClass().getResourceAsStream("/music/" + num + ".mid");
			music = Manager.createPlayer(midi, "audio/midi");
			// Loop count -1 repeats without end. realize and prefetch are done before start, so
			// the start itself has less to do.
			music.setLoopCount(loops);
			music.realize();
			music.prefetch();
			// With sound off, the track is loaded but not started. Toggling sound later does not
			// start or stop it; the pause-menu resume checks soundOn again.
			if(soundOn)
				music.start();
			midi.close();
			midi = null;
		} catch(Exception err) {
			err.printStackTrace();
		}
	}

	public void showNotify() {
		// hideNotify closed the player, so on returning to the pause screen the stage track is
		// rebuilt here but not started. Resuming from the pause menu starts it.
		if(screen == 9) {
			int stageMusic = 0;
			switch(Stage.stageIndex) {
			case 0: // '\0'
			case 1: // '\001'
				stageMusic = 1;
				break;

			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 5: // '\005'
				stageMusic = Stage.stageIndex;
				break;
			}
			try {
				InputStream midi = getClass().getResourceAsStream(
						"/music/" + stageMusic + ".mid");
				music = Manager.createPlayer(midi, "audio/midi");
				music.setLoopCount(-1);
				music.realize();
				music.prefetch();
				midi.close();
				midi = null;
			} catch(Exception err) {
				err.printStackTrace();
			}
		}
	}

	public void hideNotify() {
		// Losing the display during play forces the pause menu, with its first row selected.
		if(screen == 8) {
			menuSelection = 0;
			screen = 9;
		}
		if(music != null)
			try {
				music.stop();
				music.close();
				music = null;
			} catch(Exception e) {
			}
	}

	/**
	 * Each loop runs a garbage collection, then repaints the animated screens. serviceRepaints
	 * waits for paint to finish, so the measured time includes the whole frame.
	 */
	public final void run() {
		try {
			while(running) {
				long frameStart = System.currentTimeMillis();
				System.gc();
				switch(screen) {
				case 1: // '\001'
				case 2: // '\002'
				case 8: // '\b'
				case 9: // '\t'
				case 10: // '\n'
				case 11: // '\013'
				case 12: // '\f'
					repaint();
					serviceRepaints();
					break;

				case 13: // '\r'
					running = false;
					FireMID.quit();
					break;
				}
				long frameTime = System.currentTimeMillis() - frameStart;
				// The frame budget is 125 ms, about 8 frames per second. A frame that runs over
				// still sleeps 20 ms before the next one.
				if(frameTime < 125L)
					Thread.sleep(125L - frameTime);
				else
					Thread.sleep(20L);
			}
		} catch(InterruptedException _ex) {
		}
	}
}
