/*
 * Plays one sound at a time from twelve slots of encoded audio bytes through a single shared
 * Player. loadSound fills a slot with resource bytes and a MIME type chosen from the resource
 * type; run plays the slot named in pendingIndex, rewinding the player when it is still open and
 * holds that slot, otherwise creating a new one, then sets the volume and loop count and starts
 * it. stopPlayer, unloadSound and shutdown close the player. After shutdown, loading is ignored
 * and isEnabled reports false; the enabled setting itself lives on the owning canvas.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

    private BaseCanvas owner;
    private int slotCount;
    /**
     * Only shutdown sets this; it turns off loading and playback.
     */
    private volatile boolean stopped;
    /**
     * Slot run will play next, -1 for none; stopPlayer clears it.
     */
    public int pendingIndex;
    public int currentIndex;
    private byte[][] soundData;
    private int[] loopCounts;
    public int[] volumes;
    private String[] mimeTypes;
    public Player player;
    /**
     * Slot the current player was created from, -1 when there is no player.
     */
    private int loadedIndex;

    public final synchronized void shutdown() {
        if (!stopped) {
            stopped = true;
            unloadSound(-1);
        }

    }

    public final boolean isEnabled() {
        // Settings are synced with the canvas before the flag is read.
        owner.syncSettings();
        return !stopped && owner.soundEnabled;
    }

    public final void setEnabled(boolean flag) {
        if (isEnabled() != flag) {
            // Playback is stopped before the flag changes, and only when the value really changes.
            stopPlayer();
            owner.soundEnabled = flag;
            owner.syncSettings();
        }
    }

    public final synchronized void run() {
        if (isEnabled()) {
            // pendingIndex is copied first because stopPlayer clears it.
            int i = pendingIndex;

            if (i >= 0) {
                if (currentIndex >= 0) {
                    stopPlayer();
                }

                // A player created from another slot is closed so a new one is made from slot i's
                // bytes.
                if (loadedIndex != i && player != null) {
                    player.close();
                    player = null;
                    loadedIndex = -1;
                }

                pendingIndex = -1;

                // Any state but closed lets the loaded player be rewound instead of recreated.
                if (player != null && player.getState() != Player.CLOSED) {
                    // the sound is still loaded, play it again from the start
                    try {
                        player.setMediaTime(0L);
                    } catch (Throwable throwable) {
                    }
                } else {
                    boolean flag;

                    try {
                        player = null;
                        player = Manager.createPlayer(new ByteArrayInputStream(soundData[i]), mimeTypes[i]);
                        loadedIndex = i;
                        flag = true;
                    } catch (Throwable throwable) {

                        flag = false;
                    }

                    // If the player cannot be created the request is dropped, since pendingIndex
                    // was already cleared.
                    if (!flag) {
                        return;
                    }
                }

                try {
                    player.realize();
                    VolumeControl volumecontrol;

                    if ((volumecontrol = (VolumeControl) player.getControl("VolumeControl")) != null) {
                        // Volume is set to 60 when the player offers a VolumeControl; errors here
                        // are ignored and playback still goes on.
                        volumecontrol.setLevel(60);
                    }
                } catch (Throwable throwable1) {
                }

                try {
                    // loadSound stores -1, which in MMAPI loops the sound until it is stopped.
                    player.setLoopCount(loopCounts[i]);
                } catch (Throwable throwable2) {
                }

                try {
                    player.start();
                } catch (Throwable throwable3) {

                    // A failed start leaves currentIndex at -1, so the sound is not treated as
                    // playing.
                    return;
                }

                currentIndex = i;
            }
        }
    }

    /**
     * Fills slot i from resource j, replacing any sound already there; the MIME type comes from
     * the resource type table indexed by the low 10 bits of j, with MIDI for unknown types. Does
     * nothing after shutdown.
     */
    public final synchronized void loadSound(int i, int j, int k, int l) {
        if (!stopped) {
            if (hasSound(i)) {
                unloadSound(i);
            }
            byte data[] = owner.loadResource(j);
            byte type = owner.resourceTypes[j & 0x3ff];
            String s;

            switch (type) {
                case 1:
                    s = "audio/x-wav";
                    break;

                case 3:
                    s = "audio/amr";
                    break;

                case 6:
                    s = "audio/vnd.qcelp";
                    break;

                case 9:
                    s = "audio/imelody";
                    break;

                default:
                    s = "audio/midi";
                    break;
            }


            mimeTypes[i] = s;
            soundData[i] = data;
            loopCounts[i] = -1;
            volumes[i] = 0;
        }
    }

    public final synchronized void unloadSound(int i) {
        // -1 unloads every slot in turn.
        if (i == -1) {
            for (int j = 0; j < slotCount; j++) {
                unloadSound(j);
            }

            return;
        }
        // Only the slot that is playing, queued or loaded in it closes the shared player; its
        // bytes are kept when keepSoundData is set.
        if (currentIndex == i || pendingIndex == i || loadedIndex == i) {
            stopPlayer();

            if (player != null) {
                player.close();
                player = null;
                loadedIndex = -1;
            }
        }
        if (!owner.keepSoundData) {
            soundData[i] = null;
        }
    }

    public final synchronized void stopPlayer() {
        // A started player is deallocated first; any error is ignored and the player is still
        // closed below.
        if (currentIndex >= 0) {
            try {
                // Only a started player is deallocated before close.
                if (player.getState() == Player.STARTED) {
                    player.deallocate();
                }
            } catch (Throwable throwable) {
            }
        }

        if (player != null) {
            player.close();
            player = null;
            loadedIndex = -1;
        }

        pendingIndex = -1;
        currentIndex = -1;
    }

    public final boolean hasSound(int i) {
        // i must be 0 to 11, the slot count set in the constructor.
        return soundData[i] != null;
    }

    public SoundPlayer(BaseCanvas canvas, int i) {
        owner = canvas;
        pendingIndex = -1;
        currentIndex = -1;
        slotCount = 12;
        soundData = new byte[slotCount][];
        mimeTypes = new String[slotCount];
        loopCounts = new int[slotCount];
        volumes = new int[slotCount];
        loadedIndex = -1;
        // Registers itself on the canvas as its sound player.
        owner.soundPlayer = this;
    }
}
