/*
 * Holds RIGHT in a new game until an enemy of a given kind appears, then checks its spawn
 * position, that shots kill it and raise the score, and that touching it or its shots costs
 * health.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class EnemiesTest {

	static void walkUntil(String what, Condition c) throws Exception {
		press(RIGHT);
		await(what, c, 10000);
		release(RIGHT);
	}

	@Test
	public void spawnFromTheTableAndDieToShots() throws Exception {
		toMenu();
		newGame(0);
		walkUntil("the walker to spawn", () -> enemy(2) >= 0);
		int e = enemy(2);
		assertEquals(460, i("enemies." + e + ".baseX"));
		// Spawning marks the block row by making column 3 non-zero.
		assertTrue("marked as spawned", ((int[][]) getStatic("Stage", "blocks"))[1][3] > 0);
		await("the walker to die", () -> i("enemies." + e + ".phase") == 10, 10000);
		assertTrue("the score rises", i("player.hitCount") >= 1);
	}

	@Test
	public void hurtThePlayerOnContact() throws Exception {
		toMenu();
		newGame(0);
		key(48);
		walkUntil("the flyer to spawn", () -> enemy(1) >= 0);
		await("contact damage", () -> i("player.health") < 5, 10000);
		assertEquals(0, i("player.hitCount"));
	}

	@Test
	public void hurtThePlayerWithTheirShots() throws Exception {
		toMenu();
		newGame(1);
		key(48);
		// One block row keyed at x 300 replaces the stage's table, so this is the only enemy that
		// spawns.
		setStatic("Stage", "blocks", new int[][] { { 3, 300, 150, 0 } });
		walkUntil("the gunner to spawn", () -> enemy(3) >= 0);
		walkUntil("its range", () -> i("player.posX") > 185);
		boolean[] shot = new boolean[1];
		await("a hit by a shot", () -> {
			// All 15 shot slots are scanned on every poll, since a shot can appear and vanish
			// between polls.
			for(int s = 0; s < 15; s++)
				shot[0] |= i("enemyShots." + s + ".kind") == 11;
			return i("player.health") < 5;
		}, 10000);
		assertTrue(shot[0]);
	}
}
