/*
 * Writes shorts to a MIDP record store with RecordStoreManager and reads them back. Values are
 * queued with putShort, written as one record by save(name, id), and copied back into the queued
 * slots by load, while exists and deleteStore act on whole stores. Every test here uses the single
 * emulator session started in start, and two of them share the "rules" store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Record stores need a running MIDlet suite, so MicroEmulator runs the game meanwhile. */
public class RecordStoreManagerTest {

    @BeforeClass
    public static void start() {
        Emulator.launch();
    }

    /**
     * Values are queued in argument order, so getShort(i) refers to the i-th value. Each int is
     * narrowed to short, so anything outside -32768..32767 would wrap.
     */
    private static RecordStoreManager shorts(int... values) {
        RecordStoreManager m = new RecordStoreManager();
        for (int v : values) {
            m.putShort((short) v);
        }
        return m;
    }

    @Test
    public void savedShortsLoadBackAndASecondSaveOverwritesTheRecord() {
        assertTrue(shorts(10000, 12, -3).save("rules", 1));
        // The three zeros only give load three slots to fill. The values read back come from the
        // store, not from these zeros.
        RecordStoreManager read = shorts(0, 0, 0);
        assertTrue(read.load("rules", 1));
        assertEquals(10000, read.getShort(0));
        assertEquals(12, read.getShort(1));
        assertEquals(-3, read.getShort(2));

        // Saving again under the same name and id replaces record 1: the reload shows 9 and 4, not
        // the earlier 12 and -3.
        assertTrue(shorts(10000, 9, 4).save("rules", 1));
        assertTrue(read.load("rules", 1));
        assertEquals(9, read.getShort(1));
        assertEquals(4, read.getShort(2));
    }

    @Test
    public void nothingQueuedMeansNothingLoadedOrSaved() {
        assertFalse(new RecordStoreManager().load("rules", 1));
        assertFalse(new RecordStoreManager().save("rules", 1));
        // A manager with queued values still reports false when the named store has never been
        // written.
        assertFalse(shorts(1).load("absent", 1));
    }

    @Test
    public void storesAreListedUntilDeletedAndLongNamesAreRefused() {
        assertTrue(shorts(1).save("gone", 1));
        assertTrue(RecordStoreManager.exists("gone"));
        assertTrue(RecordStoreManager.deleteStore("gone"));
        assertFalse(RecordStoreManager.exists("gone"));
        // MIDP limits record store names to 32 characters, so a longer name makes deleteStore
        // return false.
        assertFalse(RecordStoreManager.deleteStore("a name longer than thirty-two chars"));
    }
}
