/*
 * Wraps one named record store, held from open until closeStore. Each method calls the store
 * inside a try block, prints a message and a stack trace on any exception, and carries on. On
 * failure, readRecord returns null and recordCount returns 0. Before open, every call fails into
 * its catch block.
 */
package src;

public final class RmsStore {
   private com.a.a.bp.f store;
   private String name;

   public RmsStore(String name) {
      this.name = name;
   }

   public final void open() {
      try {
         this.store = com.a.a.bp.f.f(this.name, true);
      } catch (Exception e) {
         System.out.println("addRMS ERROR");
         e.printStackTrace();
      }

   }

   public final void writeRecord(int recordId, byte[] data) {
      try {
         this.store.a(recordId, data, 0, data.length);
      } catch (Exception e) {
         System.out.println("setRMS ERROR");
         e.printStackTrace();
      }

   }

   public final void closeStore() {
      try {
         this.store.kR();
      } catch (Exception e) {
         System.out.println("addRMS ERROR");
         e.printStackTrace();
      }

   }

   public final byte[] readRecord(int recordId) {
      byte[] data = null;

      try {
         data = this.store.bt(recordId);
      } catch (Exception e) {
         System.out.println("readRMS ERROR");
         e.printStackTrace();
      }

      return data;
   }

   public final int recordCount() {
      int count = 0;

      try {
         count = this.store.kS();
      } catch (Exception e) {
         System.out.println("totalNumRMS ERROR");
         e.printStackTrace();
      }

      return count;
   }

   public final void appendRecord(byte[] data) {
      try {
         this.store.e(data, 0, data.length);
      } catch (Exception e) {
         System.out.println("addRMS ERROR");
         e.printStackTrace();
      }

   }
}
