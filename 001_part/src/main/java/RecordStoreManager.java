import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Saves and loads a list of typed values as a single record in a record store.
 */
public final class RecordStoreManager {

    /**
     * Values queued for saving.
     */
    private Vector values = new Vector();

    /**
     * Values read by the last load.
     */
    private Vector loaded = new Vector();

    /**
     * Type codes of the queued values.
     */
    private Vector types = new Vector();

    /**
     * Clears the queued values and their types.
     */
    public final void clear() {
        this.values.removeAllElements();
        this.types.removeAllElements();
    }

    /**
     * Adds a boolean to the vector.
     */
    private static void addBoolean(
            final Vector vect,
            final boolean b) {
        vect.addElement(new Boolean(b));
    }

    /**
     * Adds a byte to the vector.
     */
    private static void addByte(
            final Vector vect,
            final byte b) {
        vect.addElement(new Byte(b));
    }

    /**
     * Adds a char to the vector.
     */
    private static void addChar(
            final Vector vect,
            final char c) {
        vect.addElement(new Character(c));
    }

    /**
     * Adds a string to the vector.
     */
    private static void addString(
            final Vector vect,
            final String s) {
        vect.addElement(s);
    }

    /**
     * Adds a short to the vector.
     */
    private static void addShort(
            final Vector vect,
            final short s) {
        vect.addElement(new Short(s));
    }

    /**
     * Adds an int to the vector.
     */
    private static void addInt(
            final Vector vect,
            final int i) {
        vect.addElement(new Integer(i));
    }

    /**
     * Adds a float to the vector.
     */
    private static void addFloat(
            final Vector vect,
            final float f) {
        vect.addElement(new Float(f));
    }

    /**
     * Adds a long to the vector.
     */
    private static void addLong(
            final Vector vect,
            final long l) {
        vect.addElement(new Long(l));
    }

    /**
     * Adds a double to the vector.
     */
    private static void addDouble(
            final Vector vect,
            final double d) {
        vect.addElement(new Double(d));
    }

    /**
     * Queues a short value for saving.
     *
     * @param value value to save
     */
    public final void putShort(final short value) {
        this.values.addElement(new Short(value));
        // Type code 5 marks a short. load and save switch on the same codes, so this code must
        // match the case that reads and writes a short.
        this.types.addElement(new Byte((byte) 5));
    }

    /**
     * Returns a loaded short value.
     *
     * @param index position of the value
     * @return loaded value
     */
    public final short getShort(final int index) {
        // index counts values in the order their types were queued. An index past the loaded count
        // throws ArrayIndexOutOfBoundsException.
        return ((Short) this.loaded.elementAt(index)).shortValue();
    }

    /**
     * Loads the values of a record using the queued type codes.
     *
     * @param storename record store name
     * @param recordId record id
     * @return true when the record was read
     */
    public final boolean load(
            final String storename,
            final int recordId) {

        // load decodes by the queued type codes, so put calls that describe the record layout must
        // be queued first. With none queued, nothing is read.
        if (types == null || types.size() == 0) {

            System.out.println("Loading RMS Failed !!");
            return false;
        }


        RecordStore store = null;
        try {
            // Values from an earlier load are dropped so that indexes for this record start at 0.
            loaded.removeAllElements();
            /*
             * 打开指定名称的Store
             */

            store = openStore(storename);
            byte record[];
            /*
             * 读取指定位置的数据
             */

            record = store.getRecord(recordId);

            /*说明没有记录，所以直接返回*/
            if (record == null) {
                closeStore(store);
                return false;
            }


            ByteArrayInputStream bis = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bis);
            /*
             * 解析取出的数据并载入属性值向量
             */
            for (int i = 0; i < types.size(); i++) {

                // Values are read back in the same order and widths they were written. An unknown
                // code reads nothing and adds no value, which moves every later value down one
                // index.
                switch (((Byte) types.elementAt(i)).byteValue()) {

                    case 0:
                        addBoolean(loaded, dis.readBoolean());
                        break;

                    case 1:
                        addByte(loaded, dis.readByte());
                        break;

                    case 2:
                        addChar(loaded, dis.readChar());
                        break;

                    case 3:
                        addString(loaded, dis.readUTF());
                        break;

                    // Code 4 is a string written by writeUTF: a two-byte length followed by
                    // modified UTF-8.
                    case 4:
                        addString(loaded, dis.readUTF());
                        break;

                    case 5:
                        addShort(loaded, dis.readShort());
                        break;

                    case 6:
                        addInt(loaded, dis.readInt());
                        break;

                    case 7:
                        addLong(loaded, dis.readLong());
                        break;

                    case 8:
                        addFloat(loaded, dis.readFloat());
                        break;

                    case 9:
                        addDouble(loaded, dis.readDouble());
                        break;
                }
            }
            dis.close();
            bis.close();
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {

            ex.printStackTrace();
            System.err.println("Load RMS error ! ");
            closeStore(store);
        }

        return false;
    }

    /**
     * Saves the queued values as one record.
     *
     * @param storename record store name
     * @param recordId record id to overwrite when the store already has records
     * @return true when the record was written
     */
    public final boolean save(
            final String storename,
            final int recordId) {

        // Every queued value needs exactly one type code. If the counts differ, nothing is
        // written.
        if (types == null || types.size() == 0 || values == null || values.size() == 0
                || values.size() != types.size()) {

            System.out.println("Loading RMS Failed !!");
            return false;
        }

        RecordStore store = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // openStore creates the store when it does not exist yet.
            store = openStore(storename);
            /*
             * 生成数据块
             */
            for (int i = 0; i < types.size(); i++) {

                // The order and width of each field here define the record layout that load reads
                // back; for example, two shorts produce a 4-byte record.
                switch (((Byte) types.elementAt(i)).byteValue()) {

                    case 0:
                        dos.writeBoolean(((Boolean) values.elementAt(i)).booleanValue());
                        break;

                    case 1:
                        dos.writeByte(((Byte) values.elementAt(i)).byteValue());
                        break;

                    case 2:
                        dos.writeChar(((Character) values.elementAt(i)).charValue());
                        break;

                    case 3:
                        dos.writeChars((String) values.elementAt(i));
                        break;

                    case 4:
                        dos.writeUTF((String) values.elementAt(i));
                        break;

                    case 5:
                        dos.writeShort(((Short) values.elementAt(i)).shortValue());
                        break;

                    case 6:
                        dos.writeInt(((Integer) values.elementAt(i)).intValue());
                        break;

                    case 7:
                        dos.writeLong(((Long) values.elementAt(i)).longValue());
                        break;

                    case 8:
                        dos.writeFloat(((Float) values.elementAt(i)).floatValue());
                        break;

                    case 9:
                        dos.writeDouble(((Double) values.elementAt(i)).doubleValue());
                        break;
                }
            }
            /*
             * 生成数据块的字节形式
             */

            byte[] data = bos.toByteArray();
            /*
             * 写入缓冲
             */
            if (store.getNumRecords() <= 0) {
                /*
                 * 如果Store中没有数据，就直接写
                 */
                store.addRecord(data, 0, data.length);

            } else {
                /*
                 * 如果有数据覆盖原数据
                 */

                store.setRecord(recordId, data, 0, data.length);
            }
            dos.close();
            bos.close();
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Store error ! ");
            closeStore(store);
        }

        return false;
    }

    /**
     * Deletes a record store.
     *
     * @param storeId record store name
     * @return false when the name is longer than 32 characters, otherwise true
     */
    public static boolean deleteStore(final String storeId) {

        // MIDP limits record store names to 32 characters, so longer names are rejected before RMS
        // is called.
        if (storeId.length() > 32) {
            return false;
        }
        try {
            RecordStore.deleteRecordStore(storeId);
        } catch (Exception e) {

            // Any failure, such as the store not existing, is only printed; the method still
            // returns true.
            System.err.println("-------delete Record Store error");
        }
        return true;
    }

    /**
     * Opens a record store, creating it if needed.
     *
     * @param storeId record store name
     * @return RecordStore, or null when it could not be opened
     */
    private static RecordStore openStore(final String storeId) {

        RecordStore store = null;
        if (storeId.length() > 32) {

            return null;
        }

        try {
            // true creates the store when it is absent. On failure null is returned, and the first
            // use in load or save throws inside their catch blocks.
            store = RecordStore.openRecordStore(storeId, true);
        } catch (Exception e) {

            System.err.println("Open RMS error !");
        }
        return store;
    }

    /**
     * Closes a record store that load or save left open when they failed.
     *
     * @param store record store, or null when it was not opened
     */
    private static void closeStore(final RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {

            System.err.println("Close RMS error !");
        }
    }

    /**
     * Checks whether a record store exists.
     *
     * @param storeId record store name
     * @return boolean true:存在，false：不存在
     */
    public static boolean exists(final String storeId) {
        try {
            String[] storename = RecordStore.listRecordStores();
            // RecordStore.listRecordStores returns null when the suite has no stores;
            // storename.length then throws, and the catch returns false.
            if (storeId == null) {
                return false;
            }
            for (int i = 0; i < storename.length; i++) {
                // The name must match exactly, case included.
                if (storename[i].equals(storeId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
