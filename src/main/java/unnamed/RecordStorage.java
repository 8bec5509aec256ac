/*
 * Saves and restores typed arrays through a single record, ID 1, of a MIDP record store, with all
 * state in static fields. Writing goes openStore, the add methods, save, then close; reading goes
 * openStore, load, the next methods in the order the arrays were added, then close. Each array
 * type has its own list and read cursor, and close resets both so the next session starts empty.
 * Byte and short lists are written and read, but no method here fills or returns them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
  /**
   * Non-null while a session is open; openStore refuses to open a second one.
   */
  private static RecordStore store = null;
  private static byte[][] byteArrays;
  private static short[][] shortArrays;
  private static int[][] intArrays;
  private static long[][] longArrays;
  private static String[][] stringArrays;
  private static boolean[][] booleanArrays;
  /**
   * Read positions for the next methods, one per type, reset to 0 by close.
   */
  private static int intCursor;
  private static int longCursor;
  private static int stringCursor;
  private static int booleanCursor;

  /**
   * Returns true only when the store opened and already holds a record, so false on a new or empty
   * store means there is nothing to load; the store stays open in that case and save can still
   * write to it. A store left open by an earlier call also gives false.
   */
  public static boolean openStore(String storeName) {
    if (store != (RecordStore) null)
      return false;
    try {
      // The true argument creates the store when it does not exist yet.
      store = RecordStore.openRecordStore(storeName, true);
      if (store.getNumRecords() != 0)
        return true;
    } catch (RecordStoreFullException e) {} catch (RecordStoreNotFoundException e2) {} catch (RecordStoreException e3) {}
    return false;
  }

  /**
   * Grows the list by one slot, copying the old references; values itself is stored, not copied,
   * so changes made to it before save are what get saved.
   */
  public static void addIntArray(int[] values) {
    if (intArrays == null) {
      intArrays = new int[1][];
      intArrays[0] = values;
    } else {
      int[][] temp = new int[intArrays.length + 1][];
      for (int i = 0; i < intArrays.length; i++)
        temp[i] = intArrays[i];
      temp[intArrays.length] = values;
      intArrays = temp;
    }
  }

  public static void addLongArray(long[] values) {
    if (longArrays == null) {
      longArrays = new long[1][];
      longArrays[0] = values;
    } else {
      long[][] temp = new long[longArrays.length + 1][];
      for (int i = 0; i < longArrays.length; i++)
        temp[i] = longArrays[i];
      temp[longArrays.length] = values;
      longArrays = temp;
    }
  }

  public static void addStringArray(String[] values) {
    if (stringArrays == null) {
      stringArrays = new String[1][];
      stringArrays[0] = values;
    } else {
      String[][] temp = new String[stringArrays.length + 1][];
      for (int i = 0; i < stringArrays.length; i++)
        temp[i] = stringArrays[i];
      temp[stringArrays.length] = values;
      stringArrays = temp;
    }
  }

  public static void addBooleanArray(boolean[] values) {
    if (booleanArrays == null) {
      booleanArrays = new boolean[1][];
      booleanArrays[0] = values;
    } else {
      boolean[][] temp = new boolean[booleanArrays.length + 1][];
      for (int i = 0; i < booleanArrays.length; i++)
        temp[i] = booleanArrays[i];
      temp[booleanArrays.length] = values;
      booleanArrays = temp;
    }
  }

  /**
   * Format per type: entry count, then each entry's length followed by its elements. A null entry
   * and an empty entry are both written as length 0. For example, intArrays {{7, 8}, null} becomes
   * the ints 2, 2, 7, 8, 0, which is 20 bytes. Returns false when the record could not be written,
   * as when the store is full or not open.
   */
  public static boolean save() {
    // Stays false unless every section was written and the record stored; any exception on the way
    // is caught here.
    boolean saved = false;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    try {
      if (byteArrays != null) {
        // Every type writes a count even when its list is null, so load can always read six counts
        // in the same order.
        d.writeInt(byteArrays.length);
        for (int i = 0; i < byteArrays.length; i++) {
          if (byteArrays[i] != null) {
            d.writeInt(byteArrays[i].length);
            for (int j = 0; j < byteArrays[i].length; j++)
              d.writeByte(byteArrays[i][j]);
          } else {
            d.writeInt(0);
          }
        }
      } else {
        d.writeInt(0);
      }
      if (shortArrays != null) {
        d.writeInt(shortArrays.length);
        for (int i = 0; i < shortArrays.length; i++) {
          if (shortArrays[i] != null) {
            d.writeInt(shortArrays[i].length);
            for (int j = 0; j < shortArrays[i].length; j++)
              d.writeShort(shortArrays[i][j]);
          } else {
            d.writeInt(0);
          }
        }
      } else {
        d.writeInt(0);
      }
      if (intArrays != null) {
        d.writeInt(intArrays.length);
        for (int i = 0; i < intArrays.length; i++) {
          if (intArrays[i] != null) {
            d.writeInt(intArrays[i].length);
            for (int j = 0; j < intArrays[i].length; j++)
              d.writeInt(intArrays[i][j]);
          } else {
            d.writeInt(0);
          }
        }
      } else {
        d.writeInt(0);
      }
      if (longArrays != null) {
        d.writeInt(longArrays.length);
        for (int i = 0; i < longArrays.length; i++) {
          if (longArrays[i] != null) {
            d.writeInt(longArrays[i].length);
            for (int j = 0; j < longArrays[i].length; j++)
              d.writeLong(longArrays[i][j]);
          } else {
            d.writeInt(0);
          }
        }
      } else {
        d.writeInt(0);
      }
      if (stringArrays != null) {
        d.writeInt(stringArrays.length);
        for (int i = 0; i < stringArrays.length; i++) {
          if (stringArrays[i] != null) {
            d.writeInt(stringArrays[i].length);
            for (int j = 0; j < stringArrays[i].length; j++) {
              // null entries are stored as a marker string
              if (stringArrays[i][j] == null) {
                d.writeUTF("utf null");
              } else {
                d.writeUTF(stringArrays[i][j]);
              }
            }
          } else {
            d.writeInt(0);
          }
        }
      } else {
        d.writeInt(0);
      }
      if (booleanArrays != null) {
        d.writeInt(booleanArrays.length);
        for (int i = 0; i < booleanArrays.length; i++) {
          if (booleanArrays[i] != null) {
            d.writeInt(booleanArrays[i].length);
            for (int j = 0; j < booleanArrays[i].length; j++)
              d.writeBoolean(booleanArrays[i][j]);
          } else {
            d.writeInt(0);
          }
        }
      } else {
        d.writeInt(0);
      }
      byte[] data = b.toByteArray();
      // An empty store gets addRecord, which creates record 1; later saves overwrite record 1 in
      // place.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      saved = true;
    } catch (Exception e) {}
    // Streams are closed whether or not the write succeeded.
    try {
      b.close();
      d.close();
    } catch (IOException e) {}
    return saved;
  }

  /**
   * Expects the layout save writes. A count or length of 0 is skipped, so an empty saved array
   * loads back as null, and a type with count 0 keeps whatever list it held before. An IOException
   * part way through leaves earlier sections loaded and later ones unchanged.
   */
  public static void load() {
    byte[] data = (byte[]) null;
    try {
      data = store.getRecord(1);
    } catch (RecordStoreNotOpenException e) {} catch (InvalidRecordIDException e2) {} catch (RecordStoreException e3) {}
    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream d = new DataInputStream(b);
    try {
      // Sections are read in the order save writes them: byte, short, int, long, String, boolean.
      int length = d.readInt();
      if (length > 0) {
        byteArrays = new byte[length][];
        for (int i = 0; i < byteArrays.length; i++) {
          length = d.readInt();
          if (length > 0) {
            byteArrays[i] = new byte[length];
            for (int j = 0; j < byteArrays[i].length; j++) {
              byteArrays[i][j] = d.readByte();
            }
          }
        }
      }
      length = d.readInt();
      if (length > 0) {
        shortArrays = new short[length][];
        for (int i = 0; i < shortArrays.length; i++) {
          length = d.readInt();
          if (length > 0) {
            shortArrays[i] = new short[length];
            for (int j = 0; j < shortArrays[i].length; j++) {
              shortArrays[i][j] = d.readShort();
            }
          }
        }
      }
      length = d.readInt();
      if (length > 0) {
        intArrays = new int[length][];
        for (int i = 0; i < intArrays.length; i++) {
          length = d.readInt();
          if (length > 0) {
            intArrays[i] = new int[length];
            for (int j = 0; j < intArrays[i].length; j++) {
              intArrays[i][j] = d.readInt();
            }
          }
        }
      }
      length = d.readInt();
      if (length > 0) {
        longArrays = new long[length][];
        for (int i = 0; i < longArrays.length; i++) {
          length = d.readInt();
          if (length > 0) {
            longArrays[i] = new long[length];
            for (int j = 0; j < longArrays[i].length; j++) {
              longArrays[i][j] = d.readLong();
            }
          }
        }
      }
      length = d.readInt();
      if (length > 0) {
        stringArrays = new String[length][];
        for (int i = 0; i < stringArrays.length; i++) {
          length = d.readInt();
          if (length > 0) {
            stringArrays[i] = new String[length];
            for (int j = 0; j < stringArrays[i].length; j++) {
              stringArrays[i][j] = d.readUTF();
              // Turns the marker back into null; a saved string that equals the marker also loads
              // as null.
              if (stringArrays[i][j].equals("utf null"))
                stringArrays[i][j] = null;
            }
          }
        }
      }
      length = d.readInt();
      if (length > 0) {
        booleanArrays = new boolean[length][];
        for (int i = 0; i < booleanArrays.length; i++) {
          length = d.readInt();
          if (length > 0) {
            booleanArrays[i] = new boolean[length];
            for (int j = 0; j < booleanArrays[i].length; j++) {
              booleanArrays[i][j] = d.readBoolean();
            }
          }
        }
      }
    } catch (IOException e) {}
    try {
      b.close();
      d.close();
    } catch (IOException e) {}
  }

  /**
   * Returns the next int array in add order and moves the cursor; there is no bounds check, so
   * reading past the last one throws ArrayIndexOutOfBoundsException, and a null entry comes back
   * as null.
   */
  public static int[] nextIntArray() {
    return intArrays[intCursor++];
  }

  public static long[] nextLongArray() {
    return longArrays[longCursor++];
  }

  public static String[] nextStringArray() {
    return stringArrays[stringCursor++];
  }

  public static boolean[] nextBooleanArray() {
    return booleanArrays[booleanCursor++];
  }

  /**
   * store is set to null only when closeRecordStore succeeds; if it throws, openStore keeps
   * refusing. Cursors and lists are cleared either way.
   */
  public static void close() {
    try {
      store.closeRecordStore();
      store = null;
    } catch (RecordStoreNotOpenException e) {} catch (RecordStoreException e2) {}
    intCursor = (longCursor = stringCursor = booleanCursor = 0);
    // Clearing the lists lets the next add calls start a fresh record.
    byteArrays = (byte[][]) null;
    shortArrays = (short[][]) null;
    intArrays = (int[][]) null;
    longArrays = (long[][]) null;
    stringArrays = (String[][]) null;
    booleanArrays = (boolean[][]) null;
  }
}
