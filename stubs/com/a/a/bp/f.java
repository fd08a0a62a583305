/*
 * Stand-in for the MIDP host's record store, kept in files so that records survive a restart:
 * one file per store in the folder named by the system property midp.records (default
 * ~/.midp-records). Record ids start at 1.
 */
package com.a.a.bp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class f {
    private final File file;
    private final List<byte[]> records = new ArrayList<>();

    private f(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                for (int n = in.readInt(); n > 0; n--) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.add(data);
                }
            }
        }
    }

    /** Opens the store, creating it when asked to. */
    public static f f(String name, boolean create) throws IOException {
        File dir = new File(System.getProperty("midp.records", System.getProperty("user.home") + "/.midp-records"));
        File file = new File(dir, name + ".rms");
        if (!file.exists() && !create) {
            throw new IOException("no record store " + name);
        }
        dir.mkdirs();
        return new f(file);
    }

    /** Sets record id. */
    public synchronized void a(int id, byte[] data, int offset, int length) throws IOException {
        check(id);
        records.set(id - 1, Arrays.copyOfRange(data, offset, offset + length));
        save();
    }

    /** Gets record id. */
    public synchronized byte[] bt(int id) throws IOException {
        check(id);
        return records.get(id - 1).clone();
    }

    /** Adds a record and returns its id. */
    public synchronized int e(byte[] data, int offset, int length) throws IOException {
        records.add(Arrays.copyOfRange(data, offset, offset + length));
        save();
        return records.size();
    }

    /** The number of records. */
    public synchronized int kS() {
        return records.size();
    }

    /** Closes the store; all is already written. */
    public void kR() {
    }

    private void check(int id) throws IOException {
        if (id < 1 || id > records.size()) {
            throw new IOException("no record " + id);
        }
    }

    private void save() throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(records.size());
            for (byte[] r : records) {
                out.writeInt(r.length);
                out.write(r);
            }
        }
    }
}
