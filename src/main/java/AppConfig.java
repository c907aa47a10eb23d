import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class AppConfig {
	public static Image logo = null;

	public static boolean introShown = false;

	public static boolean gameStarted = false;

	public static boolean redirectDemo = false;

	public static String demoText = null;

	/*
	 * Reads key codes from the application properties and stores them in the
	 * key map, falling back to the default codes when a property is missing.
	 */
	public static final void loadKeyMappings(MIDlet owner) {
		// Up Key
		BaseCanvas.keyMap[1] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-uk"), -1);

		// Left Key
		BaseCanvas.keyMap[2] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-lk"), -3);

		// Right Key
		BaseCanvas.keyMap[5] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-rk"), -4);
		// Down Key
		BaseCanvas.keyMap[6] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-dk"), -2);
		// Clear Key
		BaseCanvas.keyMap[4] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-clrk"), -9996);
		// LS Key
		BaseCanvas.keyMap[27] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-lsk"), -6);
		// RS Key
		BaseCanvas.keyMap[29] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-rsk"), -7);

		// Select Key
		BaseCanvas.keyMap[8] = BaseCanvas.parseInt(owner
				.getAppProperty("glu-selk"), -5);
	}

	/**
	 * Returns null when the descriptor has no MIDlet-Version.
	 */
	public static final String getVersion(MIDlet owner) {
		return owner.getAppProperty("MIDlet-Version");
	}

	/**
	 * approximates the square root of n with Newton's method
	 * 
	 * @param n
	 *            the number you wish to know the square root of
	 * @return the integer square root of n, 0 for n below 1
	 */
	public static int isqrt(int n) {
		if (n < 1)
			return 0;
		// initial guess
		int guess = 1;
		// allow only 60 itterations or until the guess matches the
		// previous guess
		int count = 60;
		int lastguess;
		do {
			lastguess = guess;
			// n = 10 gives guesses 5, 3, 3, so the result is 3. For n = 3 the guess alternates
			// between 2 and 1, and only the iteration cap ends the loop; the smaller is the root.
			guess = (guess + n / guess) >> 1;
		} while (count-- > 0 && lastguess != guess);
		return Math.min(guess, lastguess);
	}

	public static final void loadDemoSettings(GameCanvas owner, MIDlet midlet) {
		demoText = midlet.getAppProperty("Glu-Demo-Text");

		try {
			String temp = midlet.getAppProperty("Glu-Demo-Enabled");
			// A missing property throws here, and the catch then turns the demo off with limit 0
			// and an empty URL. The match ignores case.
			owner.demoEnabled = temp.toLowerCase().equals("true");

			if (owner.demoEnabled) {
				temp = midlet.getAppProperty("Glu-Demo-Game-Limit");
				owner.demoLimit = BaseCanvas.parseInt(temp, 1);
			}

			temp = midlet.getAppProperty("Glu-Demo-URL");
			owner.demoUrl = temp;

			// The demo stays on only when the flag is set and the URL is non-empty.
			if (owner.demoUrl == null || owner.demoUrl.length() == 0 || !owner.demoEnabled) {
				owner.demoEnabled = false;
				owner.demoLimit = 0;
			}
		} catch (Exception e) {
			owner.demoEnabled = false;
			owner.demoLimit = 0;
			owner.demoUrl = "";
		}

		try {
			String dType = midlet.getAppProperty("Glu-Demo-Type");
			// The value must be exactly "redirect"; a missing property leaves redirectDemo false.
			redirectDemo = dType.equals("redirect");
		} catch (Exception e) {
			redirectDemo = false;
		}

		// Grab the upsell settings from jad.

		try {
			String s1 = midlet.getAppProperty("Glu-Upsell-Enabled");
			// Unlike the demo flag, this match is case-sensitive. If the property is missing,
			// upsellEnabled keeps its previous value and the URL is cleared.
			owner.upsellEnabled = s1.equals("true");

			s1 = midlet.getAppProperty("Glu-Upsell-URL");
			owner.upsellUrl = s1;

			s1 = midlet.getAppProperty("Glu-Upsell-Text");
			owner.upsellText = s1;
		} catch (Exception e) {
			owner.upsellUrl = null;
		}

		// With upsell disabled, the URL is always cleared, whatever the descriptor holds.
		if (owner.upsellEnabled == false)
			owner.upsellUrl = null;
	}

	/**
	 * take a string and draw it to the screen with word wrap; words wider
	 * than the given width are drawn character by character
	 * 
	 * @param owner
	 * @param g
	 * @param message
	 * @param x
	 * @param y
	 * @param width
	 * @param colorId
	 */
	public static final void drawWrappedText(GameCanvas owner, Graphics g,
			String message, int x, int y, int width, int colorId) {
		int ix = 0;
		// width used on the current line
		int tc = 0;
		// used to break up words that are too long to fit on a line
		int ttc = 0;
		// finds the first space
		int current = message.indexOf(" ", 0) + 1;
		// Words keep their trailing space. With no space in the message, current is 0 and the
		// whole message is handled after the loop.
		while (current < message.length() && current > 0) {
			// gets the current word
			String word = message.substring(ix, current);
			boolean draw = true;
			// determine the length of the word
			int size = owner.textWidth(word);
			// add the current size to the current line and save as tc
			tc = tc + size;
			// if the current word's length is greater then the whole width
			if (size > width) {
				draw = false;
				// the split starts from the width the line already holds
				ttc = tc - size;
				// for each character in the string
				for (int count = 0; count < word.length(); count++) {
					char dc = word.charAt(count);
					int cw = owner.charWidth(dc);
					ttc = ttc + cw;
					// if ttc is greater then width cause a new line
					if (ttc > width) {
						ttc = cw;
						y = y + owner.lineHeight();
						// Wrapped lines restart at x = 10, not at the x passed in.
						x = 10;
					}
					owner.drawText(g, dc + "", x, y, Graphics.TOP
							| Graphics.LEFT);
					x = x + cw;
				}
				// After a word is split, the line width carries on from the last split line.
				tc = ttc;
			}
			// test if tc is larger then the objects width
			else if (tc > width) {
				y = y + owner.lineHeight();
				// The word that overflowed starts the new line's width.
				tc = size;
				x = 10;
			}
			if (draw) {
				owner.drawText(g, word, x, y, Graphics.TOP
						| Graphics.LEFT);
				x = x + size;
			}
			ix = current;
			current = message.indexOf(" ", ix) + 1;
		}
		boolean draw = true;
		String word = message.substring(ix, message.length());
		int size = owner.textWidth(word);
		tc = tc + size;
		if (size > width) {
			draw = false;
			ttc = tc - size;
			for (int count = 0; count < word.length(); count++) {
				char dc = word.charAt(count);
				int cw = owner.charWidth(dc);
				ttc = ttc + cw;
				if (ttc > width) {
					ttc = cw;
					y = y + owner.lineHeight();
					x = 10;
				}
				// write the split word to the screen
				owner.drawText(g, dc + "", x, y, Graphics.TOP
						| Graphics.LEFT);
				x = x + cw;
			}
			tc = ttc;
		}
		// once we run out of words write the last word
		else if (tc > width) {
			y = y + owner.lineHeight();
			tc = size;
			x = 10;
		}
		// write the current word if we did not draw it by char
		if (draw) {
			owner.drawText(g, word, x, y, Graphics.TOP
					| Graphics.LEFT);
		}
	}
}
