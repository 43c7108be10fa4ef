/*
 * Keeps one running emulator for every test in the run: start fills the static midlet and game,
 * and the other helpers read them, so they fail until start has run once. toMenu brings back to
 * the main menu whatever screen an earlier test left, so tests can share the same phone. Fields
 * are reached by dotted paths through at, get and set, statics through the MIDlet's class loader,
 * and await polls the game's state while its own threads run.
 */
package fire;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game as the phone does: MicroEmulator headless, its default MIDlet class loader, a
 * file record store under target/home. The game's classes live in that loader, so fields are
 * read and set by name, and keys go in through the emulator's display.
 */
final class Phone {

	/**
	 * Negative key codes as the game's canvas receives them; the soft keys are the -6 and -7 of
	 * the full-screen canvas.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static MIDlet midlet;
	static Object game;

	private Phone() {
	}

	/**
	 * Starts the MIDlet in a new emulator; fresh drops the record store of an earlier run.
	 */
	static void start(boolean fresh) throws Exception {
		if(fresh)
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		midlet = null;
		game = null;
		Headless.main(new String[] { "--quiet", "--rms", "file", "fire.FireMID" });
		// Waits up to 200 × 50 ms, about 10 s, for a current MIDlet of class fire.FireMID whose
		// canvas field is set; any other MIDlet is passed over.
		for(int i = 0; i < 200 && game == null; i++) {
			Thread.sleep(50);
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if(m != null && m.getClass().getName().equals("fire.FireMID")) {
				midlet = m;
				game = get(midlet, "canvas");
			}
		}
		if(game == null)
			throw new IllegalStateException("the MIDlet did not start");
	}

	/**
	 * Starts the phone and waits for the main menu after both splashes; once started, a game in
	 * play goes back to the menu through the pause menu.
	 */
	static void toMenu() throws Exception {
		if(game == null)
			start(true);
		// Each check handles what the one before may have left: the credits (11) are left with
		// FIRE, a form such as name entry is cancelled, play (8) opens the pause menu (9), and its
		// item 3 leads to the main menu.
		if(i("screen") == 11)
			key(FIRE);
		if(current() != game)
			command("cancelCommand");
		if(i("screen") == 8)
			key(SOFT_LEFT);
		if(i("screen") == 9) {
			set("menuSelection", 3);
			key(FIRE);
		}
		await("main menu", () -> i("screen") == 3, 10000);
	}

	/**
	 * From the main menu, the first item starts stage index at the given value.
	 */
	static void newGame(int stage) throws Exception {
		setStatic("Stage", "stageIndex", stage);
		key(FIRE);
		await("game screen", () -> i("screen") == 8, 5000);
		// Tests act only once the fade-in is over.
		await("end of the fade-in", () -> !(Boolean) get(game, "transitionIn"), 5000);
	}

	private static void delete(File f) {
		// Children are deleted first because a directory must be empty before it can be deleted;
		// listFiles gives null for a plain file, which ends the recursion.
		File[] all = f.listFiles();
		if(all != null)
			for(File c : all)
				delete(c);
		f.delete();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void press(int code) {
		display().keyPressed(code);
	}

	static void release(int code) {
		display().keyReleased(code);
	}

	/**
	 * One tap: press, a short hold, release.
	 */
	static void key(int code) throws InterruptedException {
		press(code);
		Thread.sleep(60);
		release(code);
		Thread.sleep(60);
	}

	static void command(String name) {
		// The command is always sent as if from inputForm, whatever screen is showing.
		display().commandAction((Command) get(game, name), (Displayable) get(game, "inputForm"));
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * The phone's screen as RGB pixels, 176 a row.
	 */
	static int[] screen() throws Exception {
		Field f = Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		Object context = get(f.get(null), "emulatorContext");
		Method m = context.getClass().getMethod("getDisplayComponent");
		m.setAccessible(true);
		Object component = m.invoke(context);
		BufferedImage image = (BufferedImage) ((J2SEMutableImage) component.getClass().getMethod("getDisplayImage").invoke(component)).getImage();
		int[] data = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		// Clearing the alpha byte lets colours compare as 0xRRGGBB.
		for(int i = 0; i < data.length; i++)
			data[i] &= 0xffffff;
		return data;
	}

	static int pixel(int x, int y) throws Exception {
		// 176 is the emulated screen's width; for example, (78, 3) reads index 3 × 176 + 78 = 606.
		return screen()[y * 176 + x];
	}

	/**
	 * A dotted path from the canvas: "player.posX", "enemies.3.type".
	 */
	static Object at(String path) {
		Object o = game;
		for(String part : path.split("\\."))
			o = Character.isDigit(part.charAt(0)) ? java.lang.reflect.Array.get(o, Integer.parseInt(part)) : get(o, part);
		return o;
	}

	static int i(String path) {
		return (Integer) at(path);
	}

	static void set(String path, Object value) {
		int dot = path.lastIndexOf('.');
		// With no dot, the field is on game itself; lastIndexOf gives -1, so the substring below
		// is the whole path.
		Object owner = dot < 0 ? game : at(path.substring(0, dot));
		// put looks only in the owner's own class, not in its superclasses as get does, so setting
		// an inherited field ends in an AssertionError.
		put(owner.getClass(), owner, path.substring(dot + 1), value);
	}

	static Object getStatic(String cls, String name) {
		try {
			// The game's classes must come from the MIDlet's loader; a class of the same name
			// loaded by the test's loader holds its own separate statics.
			Field f = midlet.getClass().getClassLoader().loadClass("fire." + cls).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch(Exception e) {
			throw new AssertionError(e);
		}
	}

	static void setStatic(String cls, String name, Object value) throws Exception {
		put(midlet.getClass().getClassLoader().loadClass("fire." + cls), null, name, value);
	}

	static Object get(Object o, String name) {
		// Walks up the superclasses so that inherited fields are found too.
		for(Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch(NoSuchFieldException e) {
				continue;
			} catch(IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	private static void put(Class<?> c, Object o, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch(Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The first live enemy slot of that type, or -1.
	 */
	static int enemy(int type) {
		for(int e = 0; e < 15; e++)
			if(i("enemies." + e + ".type") == type)
				return e;
		return -1;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls until the condition holds, failing with what was awaited after the time runs out.
	 */
	static void await(String what, Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The condition is tested before the deadline, so one that already holds returns at once,
		// and a timeout comes only after a failed check past the end.
		while(!c.holds()) {
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
