/*
 * The rules the player-facing behaviour rests on are tested one at a time. The small helpers
 * (isqrt, parseInt, the version) are called directly after a start. Sprite anchors are traced with
 * worked numbers and no MIDlet running. Level locks are set through MenuScreen's statics. Sound
 * slots are reached through reflection on the player's MIME types. Descriptor parsing is checked
 * from several starts, and text wrapping is checked at a chosen width.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Emulator {

    @Test
    public void publicCalls() throws Exception {
        start(true);
        // The version comes from the MIDlet-Version line that start writes first.
        assertEquals("1.0.0", AppConfig.getVersion(midlet));
        // isqrt rounds the root down: 10 gives 3, not 3.16. Zero and negatives give 0.
        assertEquals(3, AppConfig.isqrt(10));
        assertEquals(1000, AppConfig.isqrt(1000000));
        assertEquals(0, AppConfig.isqrt(0));
        assertEquals(0, AppConfig.isqrt(-4));
        assertEquals(7, BaseCanvas.parseInt("7", 1));
        // Text that is not a number, and null, both fall back to the default.
        assertEquals(1, BaseCanvas.parseInt("seven", 1));
        assertEquals(1, BaseCanvas.parseInt(null, 1));
    }

    @Test
    public void spritesMirrorAroundTheirPoint() {
        Sprite sprite = new Sprite(null);
        sprite.offsetX = -4;
        sprite.offsetY = 2;
        sprite.width = 10;
        sprite.height = 6;
        assertEquals(-4, sprite.getAnchorX(0));
        // Mirroring flips around the point: -(offsetX + width) = -(-4 + 10) = -6. Likewise y under
        // op 1 is -(2 + 6) = -8.
        assertEquals(-6, sprite.getAnchorX(2));
        assertEquals(2, sprite.getAnchorY(0));
        assertEquals(-8, sprite.getAnchorY(1));
        Recorder g = new Recorder();
        sprite.draw(g, 100, 50, 3);
        // Op 3 mirrors both axes: x is 100 - 6 = 94 and y is 50 - 8 = 42.
        assertEquals(94, g.regions.get(0)[2]);
        assertEquals(42, g.regions.get(0)[3]);
        sprite.width = 0;
        sprite.draw(g, 100, 50, 0);
        assertEquals("an empty region is not drawn", 1, g.regions.size());
    }

    @Test
    public void lockedItemsStayLockedWhenReached() throws Exception {
        start(true);
        GameCanvas.highestLevel = 2;
        MenuScreen.lockedItems = new int[] {1};
        // Levels up to highestLevel 2 (entries 8-10) open, except locked item 1, which is entry 9.
        // Entry 11 stays shut.
        MenuScreen.updateLocks();
        // Reset after use, so item 1 does not stay locked for later starts.
        MenuScreen.lockedItems = new int[] {-1};
        assertEquals(0x3000000, MenuScreen.menuData[8] & 0x3000000);
        assertEquals(0, MenuScreen.menuData[9] & 0x3000000);
        assertEquals(0x3000000, MenuScreen.menuData[10] & 0x3000000);
        assertEquals(0, MenuScreen.menuData[11] & 0x3000000);
    }

    @Test
    public void soundSlotsAreReplacedUnloadedAndShutDown() throws Exception {
        start(true);
        SoundPlayer sound = canvas.soundPlayer;
        Field mimeTypes = SoundPlayer.class.getDeclaredField("mimeTypes");
        mimeTypes.setAccessible(true);
        // The type sits at the low 10 bits of each id. 0x400 gives 0, so wav; 0x401 gives 1, amr;
        // 0x3002 gives 2, qcelp; 0x3003 gives 3, imelody; 0x3004 gives 4, type 0, MIDI.
        canvas.resourceTypes = new byte[] {1, 3, 6, 9, 0, 2};
        int[] ids = {0x400, 0x401, 0x3002, 0x3003, 0x3004};
        String[] expected = {"audio/x-wav", "audio/amr", "audio/vnd.qcelp", "audio/imelody", "audio/midi"};
        for (int i = 0; i < expected.length; i++) {
            sound.loadSound(i + 1, ids[i], 0, 0);
            assertEquals(expected[i], ((String[]) mimeTypes.get(sound))[i + 1]);
        }
        sound.pendingIndex = 1;
        sound.loadSound(1, 0x805, 0, 0);
        // Reloading slot 1 while it is queued stops the player, which clears pendingIndex.
        assertEquals("replacing a queued slot stops the player", -1, sound.pendingIndex);
        assertTrue(sound.hasSound(1));
        canvas.keepSoundData = true;
        sound.unloadSound(1);
        assertTrue(sound.hasSound(1));
        canvas.keepSoundData = false;
        // -1 unloads every slot, including slot 0 from loading.
        sound.unloadSound(-1);
        assertFalse(sound.hasSound(1) || sound.hasSound(0));
        sound.shutdown();
        // After shutdown, loading fills no slot and the player reports itself disabled.
        sound.loadSound(2, 0x805, 0, 0);
        assertFalse(sound.hasSound(2));
        assertFalse(sound.isEnabled());
    }

    @Test
    public void descriptorValuesAreReadStrictlyOrLoosely() throws Exception {
        start(true, "Glu-Demo-Enabled: TRUE", "Glu-Demo-URL: http://localhost/demo", "Glu-Demo-Game-Limit: many",
            "Glu-Demo-Type: Redirect", "Glu-Upsell-Enabled: True", "Glu-Upsell-URL: http://localhost/buy", "glu-uk: up");
        // "TRUE" turns the demo on, "many" gives a limit of 1 and "Redirect" is not the redirect
        // type. Upsell's "True" does not count as true. Up's "up" is not a number and leaves up at
        // -1.
        assertTrue(canvas.demoEnabled);
        assertEquals(1, canvas.demoLimit);
        assertFalse(AppConfig.redirectDemo);
        assertFalse(canvas.upsellEnabled);
        assertNull(canvas.upsellUrl);
        assertEquals(-1, BaseCanvas.keyMap[1]);
        start(true, "Glu-Demo-Enabled: true", "Glu-Demo-Game-Limit: 3");
        // Without a URL the demo stays off and its limit stays 0.
        assertFalse("no URL, no demo", canvas.demoEnabled);
        assertEquals(0, canvas.demoLimit);
        start(true);
        assertFalse(canvas.demoEnabled);
        assertEquals("", canvas.demoUrl);
    }

    @Test
    public void wrappedTextSplitsAWordWiderThanTheWidth() throws Exception {
        start(true);
        Recorder g = new Recorder();
        // The width fits "wond" but not "wonderful". "a " is drawn whole, then the long word is
        // drawn letter by letter, giving 1 + 9 strings.
        AppConfig.drawWrappedText(canvas, g, "a wonderful", 10, 0, canvas.textWidth("wond"), 0);
        assertEquals("a ", g.texts.get(0));
        assertEquals("w", g.texts.get(1));
        assertEquals(1 + "wonderful".length(), g.texts.size());
    }
}
