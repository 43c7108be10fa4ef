/*
 * Builds a fresh GameCanvas for each test in the test's own class loader, so the Stage and
 * GameCanvas statics here are separate from the running phone's. Those statics outlast each test,
 * and tests that change them put them back. Each test fills the tables by hand, runs one update
 * step and checks worked positions.
 */
package fire;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called directly on the game's classes; the phone runs beside them
 * only to provide images and the record store.
 */
public class RulesTest {

	GameCanvas canvas;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start(true);
	}

	@Before
	public void stage() throws Exception {
		// stageIndex must be set before loadStage, which loads the stage it names.
		Stage.stageIndex = 0;
		canvas = new GameCanvas();
		canvas.world.loadStage();
		call("resetSlots");
		canvas.transitionIn = false;
		canvas.player.resetForRespawn();
	}

	void call(String name) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(canvas);
	}

	@Test
	public void eachMapParsesWithAFloorUnderTheStartAndItsBossLast() throws Exception {
		int[] frames = { 5, 4, 11, 4, 4, 1 };
		for(int n = 0; n <= 5; n++) {
			Stage.stageIndex = n;
			canvas.world.loadStage();
			canvas.player.setLevelStart();
			assertEquals(frames[n], Stage.frameBounds.length);
			assertEquals(1, Stage.objects.length);
			// The first segment's second value lies 34 below the player's start y, so there is a
			// floor under the start.
			assertEquals(canvas.player.posY + 34, Stage.segments[0][1]);
			int[] last = Stage.blocks[Stage.blocks.length - 1];
			// The last block is the boss: type 2 on stage 0 and 11 + n (12 to 16) on the others,
			// with column 3 still 0.
			assertEquals(n == 0 ? 2 : 11 + n, last[0]);
			assertEquals(0, last[3]);
		}
		Stage.stageIndex = 1;
		canvas.world.loadStage();
		assertEquals("[0, 96, 24, 34]", Arrays.toString(Stage.frameBounds[3]));
		assertEquals("[1, 300, 150]", Arrays.toString(Stage.objects[0]));
		assertEquals("[880, 174, 880, 34, 0]", Arrays.toString(Stage.segments[1]));
		assertEquals("[12, 1700, 93, 0]", Arrays.toString(Stage.blocks[4]));
		assertNotNull(Stage.images[10]);
		assertNull("slots a stage does not use stay empty", Stage.images[0]);
	}

	@Test
	public void findIndexGivesTheLastRowBelowTheValue() {
		Stage.objects = new int[][] { { 0, 10, 0 }, { 0, 50, 0 }, { 0, 90, 0 } };
		Stage.blocks = new int[][] { { 1, 10, 0, 0 }, { 1, 50, 0, 0 }, { 1, 90, 0, 0 } };
		// Table 0 is objects, compared on column 1: 50 is not below 50, so the last row below it
		// is row 0 (10); 5 is below every row (-1), and 200 is above every row (2).
		assertEquals(0, canvas.world.findIndex(50, 0));
		assertEquals(-1, canvas.world.findIndex(5, 0));
		assertEquals(2, canvas.world.findIndex(200, 0));
		// Table 2 is blocks, where 51 falls just after 50 (row 1); table 7 gives -1.
		assertEquals(1, canvas.world.findIndex(51, 2));
		assertEquals("segments of stage 0 at x 0, 200, 700", 1, canvas.world.findIndex(201, 1));
		assertEquals(-1, canvas.world.findIndex(60, 7));
	}

	@Test
	public void aScoreRanksBelowTheFirstLowerEntryAndShiftsTheRest() throws Exception {
		GameCanvas.scoreValues = new int[] { 10, 8, 6, 4, 2 };
		GameCanvas.scoreNames = new String[] { "a", "b", "c", "d", "e" };
		// Pairs of score and expected rank: 11 beats 10 (rank 0); 8 ties with 8 and goes below it
		// (2), as does 7; 2 only ties the last entry and does not rank.
		int[][] cases = { { 11, 0 }, { 8, 2 }, { 7, 2 }, { 2, -1 } };
		for(int[] c : cases) {
			GameCanvas.newScoreRank = -1;
			canvas.player.hitCount = c[0];
			canvas.findScoreRank();
			assertEquals("score " + c[0], c[1], GameCanvas.newScoreRank);
		}
		call("insertScore");
		assertEquals("no rank changes nothing", "[10, 8, 6, 4, 2]", Arrays.toString(GameCanvas.scoreValues));
		GameCanvas.newScoreRank = 2;
		canvas.player.hitCount = 7;
		call("insertScore");
		assertEquals("[10, 8, 7, 6, 4]", Arrays.toString(GameCanvas.scoreValues));
		// The entries from rank 2 on shift down one and the 2 falls off; rank 2 keeps the name
		// "c".
		assertEquals("[a, b, c, c, d]", Arrays.toString(GameCanvas.scoreNames));
	}

	@Test
	public void enemiesSpawnInTheWindowAndABossHoldsBackTheRestUntilTheEnd() throws Exception {
		// Rows are type, x, y and column 3; with scroll 0 the block at x 219 spawns and the one at
		// 220 does not, so its column 3 stays 0.
		Stage.blocks = new int[][] { { 1, 100, 60, 0 }, { 2, 219, 122, 0 }, { 1, 220, 60, 0 } };
		canvas.spawnEnemies();
		assertEquals(1, canvas.enemies[0].type);
		assertEquals(2, canvas.enemies[1].type);
		assertEquals("x 220 is outside", 0, canvas.enemies[2].type);
		assertEquals(0, Stage.blocks[2][3]);

		call("resetSlots");
		Stage.blocks = new int[][] { { 1, 100, 60, 0 }, { 12, 150, 93, 0 }, { 2, 200, 122, 0 } };
		// The type 12 block at 150 holds back both itself and the block after it until Stage.atEnd
		// is set; updateEnemies then runs before spawnEnemies fills slots 1 and 2.
		canvas.spawnEnemies();
		assertEquals(1, canvas.enemies[0].type);
		assertEquals(0, canvas.enemies[1].type);
		assertEquals(0, Stage.blocks[2][3]);
		Stage.atEnd = true;
		canvas.updateEnemies();
		canvas.spawnEnemies();
		assertEquals(12, canvas.enemies[1].type);
		assertEquals(2, canvas.enemies[2].type);
		Stage.atEnd = false;
	}

	@Test
	public void enemiesLeavingTheAreaAroundTheViewAreFreed() {
		Stage.scrollX = 100;
		// Pairs of x and whether the enemy stays: with scroll 100 and width 32, an x from -20 to
		// 363 keeps the slot, and one pixel further either way frees it to type 0.
		int[][] places = { { 363, 1 }, { 364, 0 }, { -20, 1 }, { -21, 0 } };
		for(int[] p : places) {
			EffectRenderer e = canvas.enemies[0];
			e.type = 9;
			e.phase = 1;
			e.done = true;
			e.posX = p[0];
			e.posY = 100;
			e.width = 32;
			e.height = 8;
			canvas.updateEnemies();
			assertEquals("x " + p[0], p[1] == 1 ? 9 : 0, e.type);
		}
		Stage.scrollX = 0;
	}

	/**
	 * Readies player shot slot 0 flying right from (x, y), 29 by 5; with these values each update
	 * in these tests moves it 30.
	 */
	Flame shot(int kind, int x, int y) {
		Flame f = canvas.playerBullets[0];
		f.kind = kind;
		f.state = 0;
		f.facing = 1;
		f.x = f.originX = x;
		f.y = f.originY = y;
		f.width = 29;
		f.height = 5;
		f.phase = 30;
		f.speed = 0;
		f.slot = 2;
		return f;
	}

	@Test
	public void shotsHitAndKillEnemiesButPassThroughHazards() {
		EffectRenderer e = canvas.enemies[0];
		e.type = 2;
		e.phase = 0;
		e.posX = 100;
		e.posY = 122;
		e.width = 48;
		e.height = 32;
		e.hitPoints = 4;
		Flame f = shot(6, 60, 130);
		canvas.updatePlayerBullets();
		// 60 + 30 gives 90; the next step stops at the enemy's left edge, 100, takes 2 of its 4
		// hit points and switches to impact with timer 4.
		assertEquals("not there yet", 90, f.x);
		canvas.updatePlayerBullets();
		assertEquals(2, e.hitPoints);
		assertEquals("impact", 1, f.state);
		assertEquals(100, f.x);
		assertEquals(4, f.timer);

		f = shot(6, 90, 130);
		canvas.updatePlayerBullets();
		// The second hit takes the last 2 points: phase 10, one point to the player, and the shot
		// is freed at once rather than showing an impact.
		assertEquals(10, e.phase);
		assertEquals(1, canvas.player.hitCount);
		assertEquals(0, f.kind);

		e.type = 9;
		e.phase = 1;
		f = shot(6, 90, 130);
		canvas.updatePlayerBullets();
		assertEquals("through the hazard", 0, f.state);
		assertEquals(120, f.x);
	}

	@Test
	public void wallsStopShotsExceptTheOnesThatPassAndTheViewEndsThem() {
		Stage.scrollX = 600;
		// With scroll 600, a shot at y 135 stops at x 715, while one at y 100 flies over, and kind
		// 3 goes through.
		Flame f = shot(6, 660, 135);
		canvas.updatePlayerBullets();
		assertEquals(1, f.state);
		assertEquals(715, f.x);

		f = shot(6, 660, 100);
		canvas.updatePlayerBullets();
		assertEquals("above the crate", 0, f.state);

		f = shot(3, 660, 135);
		canvas.updatePlayerBullets();
		assertEquals("kind 3 passes", 0, f.state);

		// 780 is 180 past the scroll, beyond the 176-pixel view, so the shot is freed.
		f = shot(6, 780, 135);
		canvas.updatePlayerBullets();
		assertEquals("out of view", 0, f.kind);
		Stage.scrollX = 0;
	}

	@Test
	public void aLungeShotStartsAtItsMuzzleAndSparesThePlayerBehind() throws Exception {
		Stage.stageIndex = 3;
		canvas.world.loadStage();
		EffectRenderer e = canvas.enemies[0];
		e.type = 7;
		e.phase = EffectRenderer.phaseActive;
		e.facing = 1;
		e.frame = 3;
		e.posX = 200;
		e.posY = 122;
		canvas.player.posX = 150;
		// The player stands at 150, behind an enemy at 200 that faces right; the shot drawLunge
		// starts must leave health at 5.
		canvas.player.timer = 21;
		e.drawLunge(Image.createImage(176, 208).getGraphics(), canvas);
		canvas.updateEnemyBullets();
		assertEquals(5, canvas.player.health);
	}

	@Test
	public void theLeftwardBeamDrawsEveryTileOfItsFirstFrame() throws Exception {
		// Copies the sheet the phone's loader loaded into this loader's PlayerSprite, whose static
		// is separate.
		PlayerSprite.auxSheetC = (Image) Phone.getStatic("PlayerSprite", "auxSheetC");
		Flame f = shot(8, 150, 100);
		f.facing = 0;
		f.width = 96;
		Image screen = Image.createImage(176, 208);
		f.paint(screen.getGraphics(), canvas);
		int[] row = new int[176];
		screen.getRGB(row, 0, 176, 0, 100, 176, 1);
		// The beam runs left from 150 for 96 pixels, to 54: x 0 keeps the background, while x 134
		// and x 70, 64 apart, must show the same colour.
		assertNotEquals(row[0], row[150 - 16]);
		assertEquals("the third tile", row[150 - 16], row[150 - 80]);
	}
}
