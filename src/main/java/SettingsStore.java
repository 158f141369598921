import javax.microedition.rms.RecordStore;

/**
 * The game's score store, kept in the MIDlet's record store. Record 1 marks the first run; the
 * best move count for index i (0 for 3x3, 1 for 4x4, 2 for 5x5) is kept as text in record i + 2.
 */
public final class SettingsStore {
    private RecordStore store;

    private RecordStore open() throws Exception {
        if (store == null) {
            // Passing true creates the store when it is missing; the handle is kept so later calls
            // reuse it.
            store = RecordStore.openRecordStore("scores", true);
        }
        return store;
    }

    int getRecordCount() {
        try {
            return open().getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    void addRecord(String value) {
        try {
            byte[] data = value.getBytes();
            open().addRecord(data, 0, data.length);
        } catch (Exception e) {
        }
    }

    void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Clearing the handle makes the next call open the store again.
        store = null;
    }

    /**
     * Returns the best move count stored for index i, or 0 where none is stored.
     */
    int readScore(int i) {
        try {
            // A missing record, an empty one (getRecord gives null) or text that is not a number
            // all fall to the catch and read as 0.
            return Integer.parseInt(new String(open().getRecord(i + 2)));
        } catch (Exception e) {
            return 0;
        }
    }

    void saveScore(int score, int i) {
        try {
            byte[] data = ("" + score).getBytes();
            // empty records fill the ids below this one, for the grids with no score yet
            while (open().getNextRecordID() <= i + 2) {
                open().addRecord(null, 0, 0);
            }
            open().setRecord(i + 2, data, 0, data.length);
        } catch (Exception e) {
        }
    }
}
