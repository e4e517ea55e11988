package unnamed;

import hg.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/** Utility methods shared across the codebase. */
public final class Utils {
  /**
   * Seeded from the clock, so each run gives a different sequence.
   */
  private static final Random random = new Random(System.currentTimeMillis());
  /**
   * Holds 33 weights in 16.16 fixed point, falling from 65536 to 0. interpolate weights val0 by
   * the entry, so the first entry yields val0 and the last yields val1.
   */
  private static final int[] easeTable = {65536, 65378, 64906, 64125, 63041, 61666, 60013, 58098, 55938, 53555, 50972, 48214, 45307, 42280, 39160, 35979, 32768, 29556, 26375, 23255, 20228, 17321, 14563, 11980, 9597, 7437, 5522, 3869, 2494, 1410, 629, 157, 0};
  private static ByteArrayOutputStream pendingBuffer = null;

  /** Wrapper around MIDlet.getAppProperty; returns null for empty keys or on error. */
  public static String appProperty(String key) {
    if (key.equals("") || key.equals("null")) {
      return null;
    }

    try {
      return HG.midlet.getAppProperty(key);
    } catch (Exception e) {
      return null;
    }
  }

  public static InputStream getResource(String path) {
    // The lookup goes through a java.lang class, so paths should start with "/".
    return Runtime.getRuntime().getClass().getResourceAsStream(path);
  }

  public static void writeIntArray(DataOutputStream out, int[] arr) throws IOException {
    if (arr == null) {
      // A length of -1 stands for a null array; readIntArray returns null for any negative length.
      out.writeInt(-1);
      return;
    }

    out.writeInt(arr.length);

    for (int i = 0; i < arr.length; i++) {
      out.writeInt(arr[i]);
    }
  }

  public static int[] readIntArray(DataInputStream in) throws IOException {
    int length;

    if ((length = in.readInt()) < 0) {
      return null;
    }

    int[] arr = new int[length];

    for (int i = 0; i < arr.length; i++) {
      arr[i] = in.readInt();
    }

    return arr;
  }

  /** Returns a random integer in the interval [0, n). */
  public static final int randomInt(int n) {
    // The mask clears the sign bit so the remainder is never negative; n of 1 or less gives 0.
    return (n > 1) ? (random.nextInt() & 0x7FFFFFFF) % n : 0;
  }

  /** Returns a random integer in the interval [min, max]. */
  public static final int randomRange(int min, int max) {
    if (max < min) {
      int temp = max;
      max = min;
      min = temp;
    }

    // Reversed bounds are swapped; both ends are inclusive.
    return min + randomInt(max - min + 1);
  }

  /** Returns a random boolean. */
  public static final boolean coinFlip() {
    return random.nextInt() % 2 == 0;
  }

  /** Fixed-point eased interpolation between two values using a lookup table. */
  public static final int interpolate(int i, int val0, int val1, int elapsed, int duration) {
    if (elapsed <= 0) {
      return val0;
    }
    if (elapsed >= duration) {
      return val1;
    }

    // Progress in 16.16 fixed point, between 0 and 65536 exclusive here. Example: elapsed 750 of
    // 1500 gives 32768, table index 16, fraction 0, weight 32768, so the result is halfway between
    // val1 and val0.
    int rem = (int) (((long) elapsed << 16) / duration);

    // The index stays within 0..31, so result + 1 is still inside the table.
    int result = rem * (easeTable.length - 1) / 65536;
    rem = rem * (easeTable.length - 1) % 65536;
    result = fixedMultiply(easeTable[result + 1], rem) + fixedMultiply(easeTable[result], 65536 - rem);
    result = fixedMultiply(result, val0 - val1) + val1;
    return result;
  }

  /** Clamps a value to be within a specified range. */
  public static final int clamp(int val, int max) {
    // A max of zero or less always yields 0.
    if (0 < max) {
      if (val < 0) {
        return 0;
      }

      if (val > max) {
        return max;
      }

      return val;
    } else {
      return 0;
    }
  }

  /** Returns -1 for negative values, 1 for positive, and 0 for zero. */
  public static final int sign(int i) {
    if (i < 0) {
      return -1;
    }

    return (i > 0) ? 1 : 0;
  }

  /** Fixed-point multiply. */
  private static int fixedMultiply(int left, int right) {
    return (int) (((long) left * right) >> 16);
  }

  /** Packs the low bytes of two integers into a single 16-bit value. */
  public static int pack(int low, int high) {
    return ((high & 0xff) << 8) | (low & 0xff);
  }

  /** Returns true if a record store with the given id exists, or false otherwise. */
  public static boolean hasRecord(int id) {
    RecordStore store = null;
    boolean result = false;

    try {
      // The store name is a fixed prefix followed by the decimal id.
      store = RecordStore.openRecordStore(new StringBuffer().append("Townsmen6").append(id).toString(), false);
      result = true;
    } catch (Exception e) {
    } finally {
      try {
        store.closeRecordStore();
      } catch (Exception e) {
      }
    }

    return result;
  }

  /** Deletes the record store with the given id. */
  public static final void deleteRecord(int id) {
    if (!hasRecord(id)) {
      return;
    }

    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("Townsmen6").append(id).toString(), false);
      // The single record is removed before the store itself is deleted.
      if (store.getNumRecords() == 1) {
        store.deleteRecord(1);
      }

      store.closeRecordStore();
      RecordStore.deleteRecordStore(new StringBuffer().append("Townsmen6").append(id).toString());
    } catch (Throwable t) {
    }
  }

  /** Reads a data stream from the record store with the given id. */
  public static DataInputStream readRecord(int id) {
    RecordStore store = null;
    DataInputStream result = null;
    byte[] data = null;

    try {
      store = RecordStore.openRecordStore(new StringBuffer().append("Townsmen6").append(id).toString(), false);
      // Record layout: bytes 0-1 hold the id and bytes 2-3 hold the total length including this
      // header, both big-endian. The record is rejected unless both match. The total must fit in
      // 16 bits to be read back.
      if ((data = store.getRecord(1)) != null && data.length >= 4) {
        if (((data[0] << 8) | (data[1] & 0xFF)) == id) {
          int size;
          if (data.length == (size = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF))) {
            result = new DataInputStream(new ByteArrayInputStream(data, 4, size - 4));
          }
        }
      }
    } catch (Exception e) {
      result = null;
    } finally {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  /** Creates a data stream for writing to a new record store with the given id. */
  public static DataOutputStream beginRecord(int id) {
    // Starts a new record; any earlier uncommitted buffer is dropped.
    pendingBuffer = new ByteArrayOutputStream();
    pendingBuffer.write(id >> 8 & 255);
    pendingBuffer.write(id & 255);

    // Placeholder for the total length, filled in by commitRecord
    pendingBuffer.write(0);
    pendingBuffer.write(0);
    return new DataOutputStream(pendingBuffer);
  }

  /** Commits the current data stream to a record store. */
  public static boolean commitRecord() {
    int length;
    int id;
    if (pendingBuffer == null) {
      return false;
    }

    try {
      if (pendingBuffer.size() < 4) {
        return false;
      }

      byte[] data = pendingBuffer.toByteArray();
      length = data.length;
      id = (data[0] << 8) | (data[1] & 0xFF);
      data[2] = (byte) (length >> 8);
      data[3] = (byte) length;
      // Cleared before writing, so a second commit without a new beginRecord returns false.
      pendingBuffer = null;
      return writeRecord(id, data);
    } catch (Throwable t) {
      return false;
    }
  }

  /** Writes a byte array to the record store with the given id. */
  private static boolean writeRecord(int id, byte[] bytes) {
    RecordStore store = null;
    boolean result = true;
    boolean fileCreated = false;

    try {
      store = RecordStore.openRecordStore(new StringBuffer().append("Townsmen6").append(id).toString(), true);

      // A new store gets a 1-byte placeholder so that record 1 exists for setRecord.
      if (store.getNumRecords() < 1) {
        store.addRecord(bytes, 0, 1);
        fileCreated = true;
      }

      // The write is refused unless twice the data length is free.
      if (store.getSizeAvailable() < (bytes.length << 1)) {
        result = false;
      } else {
        store.setRecord(1, bytes, 0, bytes.length);
        fileCreated = false;
      }
    } catch (Exception e) {
      result = false;
    }

    if (store != null) {
      try {
        store.closeRecordStore();
        // Remove a store created here if the data could not be written
        if (fileCreated) {
          deleteRecord((short) id);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  private Utils() {
  }
}
