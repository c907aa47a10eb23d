import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * The canvas framework: the key map, the record store, the resources, the sound player with its
 * setting (record 3), and the pause, resume and quit that the MIDlet calls.
 */
public abstract class BaseCanvas extends Canvas {

    /** The device key code at each game key: 1 up, 2 left, 4 clear, 5 right, 6 down, 8 select, 27 left soft, 29 right soft. */
    public static int[] keyMap = new int[30];

    public SoundPlayer soundPlayer;
    public boolean soundEnabled = true;
    public boolean keepSoundData;
    /** A resource's type code at the low 10 bits of its id: 1 wav, 3 amr, 6 qcelp, 9 imelody, else MIDI. */
    public byte[] resourceTypes = read("/types");
    protected volatile boolean running = true;
    private int storedSound = -1;

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Writes record id of the game's record store, adding empty records up to it. */
    public static void saveRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Returns record id, or null when it is missing or empty. */
    public static byte[] readRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            try {
                return store.getRecord(id);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first call reads the sound setting from record 3 (on when there is none); later calls
     * write it when it changed.
     */
    public void syncSettings() {
        if (storedSound < 0) {
            byte[] data = readRecord(3);
            soundEnabled = data == null || data[0] != 0;
        } else if (storedSound != (soundEnabled ? 1 : 0)) {
            saveRecord(3, new byte[] {(byte) (soundEnabled ? 1 : 0)});
        }
        storedSound = soundEnabled ? 1 : 0;
    }

    /** The bytes of the resource named by the id in hex. */
    public byte[] loadResource(int id) {
        return read("/" + Integer.toHexString(id));
    }

    private static byte[] read(String name) {
        try {
            InputStream in = BaseCanvas.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(name);
        }
    }

    public abstract void showNotify();

    public abstract void hideNotify();

    /** Stops the loop and shuts the sound player down. */
    public void quit(int reason) {
        running = false;
        soundPlayer.shutdown();
    }
}
