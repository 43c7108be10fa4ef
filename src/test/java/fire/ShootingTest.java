/*
 * Checks automatic fire on stage 0: shots follow the facing, key 0 stops them, key * cycles four
 * weapons, and key 3 starts a special attack that spends energy.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ShootingTest {

	/**
	 * The first live player shot whose kind is in kinds, or -1.
	 */
	static int shot(int... kinds) {
		for(int s = 0; s < 15; s++)
			for(int k : kinds)
				if(i("playerBullets." + s + ".kind") == k)
					return s;
		return -1;
	}

	@Test
	public void shotsFollowTheFacingAndTheKeysSwitchThem() throws Exception {
		toMenu();
		newGame(0);
		// An empty block table keeps enemies from spawning into the shots' path.
		setStatic("Stage", "blocks", new int[0][4]);
		await("a shot to the right", () -> shot(6) >= 0, 3000);
		int s = shot(6);
		assertEquals(1, i("playerBullets." + s + ".facing"));
		assertTrue(i("playerBullets." + s + ".x") > i("player.posX"));

		press(RIGHT);
		// The player moves right first to leave room for shooting left.
		await("room on the left", () -> i("player.posX") > 100, 5000);
		release(RIGHT);
		key(LEFT);
		await("a shot to the left", () -> {
			int l = shot(6);
			return l >= 0 && i("playerBullets." + l + ".facing") == 0 && i("playerBullets." + l + ".phase") < 0;
		}, 3000);

		key(48);
		assertFalse((Boolean) at("player.showOverlay"));
		await("the shots to leave", () -> shot(1, 2, 3, 4, 5, 6) < 0, 3000);
		Thread.sleep(1000);
		assertEquals("no new shots", -1, shot(1, 2, 3, 4, 5, 6));

		for(int n = 1; n <= 4; n++) {
			key(42);
			// After four presses the weapon has gone 1, 2, 3 and back to 0.
			assertEquals(n % 4, i("player.weapon"));
		}
		key(51);
		assertEquals(22, i("player.energy"));
		await("the special attack", () -> shot(7) >= 0, 2000);
		await("the attack to end", () -> shot(7) < 0 && i("player.state") == 0, 5000);
		await("energy to refill", () -> i("player.energy") == 23, 6000);
		// Each attack costs 22: 23 leaves 1 after this press, and 1 cannot pay for a third attack.
		key(51);
		assertEquals(1, i("player.energy"));
		await("the second attack to end", () -> i("player.state") == 0, 5000);
		key(51);
		assertEquals("22 energy are needed", 0, i("player.state"));
	}
}
