import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Sound on/off and playback through MMAPI tones. Ball events are single tones; the stroke, the
 * results, the splash jingle and the title tune are short note lists played on their own thread.
 * A host without audio only loses the sound.
 */
public final class Settings implements Runnable {
	public static boolean soundOn;
	public static boolean musicOn;

	// Pairs of MIDI note and length in ms, by playEffect number: 0 stroke, 2 under or at par, 3
	// one or two over, 4 splash jingle.
	private static final int[][] effects = {
		{76, 60},
		{},
		{72, 120, 76, 120, 79, 120, 84, 300},
		{72, 150, 67, 300},
		{67, 150, 72, 150, 76, 150, 79, 400}
	};
	private static final int[] tune = {60, 200, 64, 200, 67, 200, 64, 200, 65, 200, 69, 200, 72, 400};

	private static Thread player;
	private final int[] notes;

	private Settings(int[] notes) {
		this.notes = notes;
	}

	public static void startAudio() {
		if (musicOn) {
			play(tune);
		}
	}

	public static void stopAudio() {
		// A running tune thread sees that player is no longer itself and stops after its current
		// note.
		player = null;
	}

	public static void pauseAudio() {
		stopAudio();
	}

	/**
	 * 0 the ball hits a wall, 1 the ball drops into the cup.
	 */
	public static void playSound(int n) {
		if (soundOn) {
			// The cup sound is note 84 for 250 ms; the wall sound is note 91 for 40 ms.
			tone(n == 1 ? 84 : 91, n == 1 ? 250 : 40);
		}
	}

	public static void playEffect(int n) {
		// Effect 1 is an empty list, so it starts a thread that plays nothing.
		play(effects[n]);
	}

	private static void play(int[] list) {
		if (soundOn) {
			// Each call replaces player, which stops the list that was playing before it.
			player = new Thread(new Settings(list));
			player.start();
		}
	}

	public void run() {
		Thread self = Thread.currentThread();
		// A trailing odd element is ignored; notes are taken only in complete pairs.
		for (int i = 0; i + 1 < notes.length && player == self; i += 2) {
			tone(notes[i], notes[i + 1]);
			try {
				// playTone returns without waiting for the tone, so the thread waits out its
				// length before the next note.
				Thread.sleep(notes[i + 1]);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void tone(int note, int ms) {
		try {
			// The volume is 80 out of 100.
			Manager.playTone(note, ms, 80);
		} catch (MediaException e) {
		} catch (RuntimeException e) {
		}
	}
}
