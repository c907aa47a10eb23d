import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host and drives its canvas as a player would. */
class Emulator {

    static BOND22MIDlet midlet;
    static GameCanvas canvas;

    /** Starts the game with these descriptor lines; fresh drops the saved records first. */
    static GameCanvas start(boolean fresh, String... descriptor) throws Exception {
        if (midlet != null) {
            midlet.destroyApp(true);
        }
        File jad = File.createTempFile("game", ".jad");
        FileOutputStream out = new FileOutputStream(jad);
        out.write("MIDlet-Version: 1.0.0\n".getBytes());
        for (String line : descriptor) {
            out.write((line + "\n").getBytes());
        }
        out.close();
        if (fresh) {
            new File(Config.getConfigPath(), "suite-null/save.rs").delete();
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "BOND22MIDlet", "--propertiesjad", jad.getPath()});
        midlet = (BOND22MIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor(() -> GameCanvas.gameState == 80);
        return canvas;
    }

    /** Presses the game keys (indexes of BaseCanvas.keyMap) one by one, each followed by a paint. */
    static Recorder press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(BaseCanvas.keyMap[key]);
            paint();
        }
        return paint();
    }

    static Recorder paint() {
        Recorder g = new Recorder();
        canvas.paint(g);
        return g;
    }

    /** Waits for the game loop to bring the game there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Chooses Play in the main menu: a level starts, or the level list opens. */
    static void play() throws InterruptedException {
        press(1, 1, 1, 1, 1, 1, 8);
        waitFor(() -> GameCanvas.gameState != 1 || canvas.levelStarted);
    }

    /** Keeps the strings and the regions drawn. */
    static class Recorder extends Graphics {
        final Vector<String> texts = new Vector<String>();
        final Vector<int[]> regions = new Vector<int[]>();

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void setFont(Font font) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            texts.addElement(s);
        }

        public void drawRegion(Image image, int srcX, int srcY, int w, int h, int op, int x, int y, int anchor) {
            regions.addElement(new int[] {srcX, srcY, x, y});
        }

        boolean drew(int srcX, int srcY) {
            for (int[] r : regions) {
                if (r[0] == srcX && r[1] == srcY) {
                    return true;
                }
            }
            return false;
        }
    }
}
