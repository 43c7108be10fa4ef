/*
 * Runs stages to their ends in the live game: stage 0 by walking and jumping to the end of the
 * map, and stages 1 to 5 by placing the player beside each boss and killing it, the last leading
 * to the credits and their music.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StageEndTest {

	static boolean titleShown() throws Exception {
		int[] screen = screen();
		// Looks in a 96 by 20 box for a pixel whose channels are all 0xc0 or more; the mask keeps
		// the top two bits of each channel.
		for(int y = 100; y < 120; y++)
			for(int x = 40; x < 136; x++)
				if((screen[y * 176 + x] & 0xc0c0c0) == 0xc0c0c0)
					return true;
		return false;
	}

	@Test
	public void stageZeroEndsAtTheMapEndAndStageOneOpensWithItsTitle() throws Exception {
		toMenu();
		newGame(0);
		setStatic("Stage", "blocks", new int[0][4]);
		press(RIGHT);
		await("the crate", () -> i("player.posX") >= 660, 15000);
		release(RIGHT);
		key(UP);
		key(UP);
		// The two UP taps jump the crate, and the player must be back in state 0 past 724 before
		// running on.
		await("a jump over it", () -> i("player.state") == 0 && i("player.posX") > 724, 5000);
		press(RIGHT);
		await("the fade-out", () -> (Boolean) get(game, "fadingOut"), 20000);
		release(RIGHT);
		assertTrue(i("player.posX") >= 856);
		await("the next stage", () -> (Integer) getStatic("Stage", "stageIndex") == 1, 10000);
		await("its title", StageEndTest::titleShown, 3000);
		await("the fade-in to end", () -> !(Boolean) get(game, "transitionIn"), 5000);
		assertEquals(1760, getStatic("Stage", "mapWidth"));
		assertEquals(140, i("player.posY"));
	}

	@Test
	public void eachBossDiesToEndItsStageAndTheLastLeadsToTheCredits() throws Exception {
		toMenu();
		newGame(1);
		for(int stage = 1; stage <= 5; stage++) {
			int boss = 11 + stage;
			set("player.posX", 1620);
			// Puts the player at 1620 and the view at 1576, near the map's end, close to where a
			// boss block lies (stage 1's is at 1700).
			setStatic("Stage", "scrollX", 1576);
			await("the boss of stage " + stage, () -> enemy(boss) >= 0, 5000);
			int e = enemy(boss);
			int x = i("enemies." + e + ".posX");
			await("boss " + boss + " to move", () -> i("enemies." + e + ".posX") != x, 5000);
			await("boss " + boss + " to attack", () -> {
				boolean hit = i("player.health") < 5;
				set("player.health", 5);
				for(int s = 0; s < 15; s++)
					hit |= i("enemyShots." + s + ".kind") != 0 || i("enemies." + s + ".type") == 11;
				return hit;
			}, 20000);
			set("enemies." + e + ".hitPoints", 1);
			// A final copy of stage for the lambdas below.
			int next = stage;
			await("boss " + boss + " to die", () -> {
				set("player.health", 5);
				return (Boolean) getStatic("Stage", "loaded") || (Boolean) get(game, "fadingOut");
			}, 20000);
			assertEquals(10, i("enemies." + e + ".phase"));
			if(stage < 5) {
				await("stage " + (next + 1), () -> (Integer) getStatic("Stage", "stageIndex") == next + 1, 10000);
				await("the fade-in", () -> !(Boolean) get(game, "transitionIn"), 5000);
			}
		}
		await("the credits", () -> i("screen") == 11, 10000);
		await("the credits music", () -> getStatic("GameCanvas", "music") != null, 2000);
		assertEquals(Player.STARTED, ((Player) getStatic("GameCanvas", "music")).getState());
	}
}
