/*
 * Deletes a named record store, with all its records, in one static call.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper {
    public static void deleteStore(String storeName) throws RecordStoreException {
        RecordStore.deleteRecordStore(storeName);
    }
}
