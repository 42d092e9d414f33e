import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Keeps strings as the records of one record store.
public class GameEngine {
    private RecordStore store;

    public void open(String storeName) throws RecordStoreException {
        store = RecordStore.openRecordStore(storeName, true);
    }

    public void addRecord(String value) throws RecordStoreException {
        // getBytes uses the platform's default encoding, and readAll decodes with the same
        // default.
        byte[] data = value.getBytes();
        store.addRecord(data, 0, data.length);
    }

    // The records' strings in the order they were added.
    public Vector readAll() throws RecordStoreException {
        Vector records = new Vector();
        // IDs run from 1 up to, but not including, the ID the next add would get.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            byte[] data = store.getRecord(id); // null for a record of no bytes
            records.addElement(data == null ? "" : new String(data));
        }
        return records;
    }

    public void close() throws RecordStoreException {
        store.closeRecordStore();
    }
}
