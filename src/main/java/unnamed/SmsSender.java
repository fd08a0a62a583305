/*
 * Sends one text message at a time on a background worker thread. send stores the number and the
 * content under the object's lock, marks them pending and wakes the worker. The worker builds a
 * URL from baseUrl and the number, sends the message through the messaging connection, closes it
 * and reports success or failure to the optional callback. Then it clears pending so the next
 * request can be taken.
 */
package unnamed;

import com.a.a.bg.d;
import com.a.a.bu.c;
import com.a.a.bu.h;

import java.io.IOException;

public final class SmsSender implements Runnable 
{
    
    private String phoneNumber;
    private String content;
    private SendCallback callback = null;
    private boolean pending = false;
    private Thread worker = null;
    private String baseUrl;
    private String suffix;
    
    public SmsSender() throws ClassNotFoundException {
         // Throws if the messaging classes are not available
         Class.forName("com.a.a.bu.b");
         callback = null;
         // worker starts as null, so each constructor starts exactly one thread.
         if (worker == null) {
             worker = new Thread(this);
             worker.start();
         }
    }
    
    public SmsSender( SendCallback callback ) throws ClassNotFoundException {
        // Throws if the messaging classes are not available
        Class.forName("com.a.a.bu.b");
        this.callback = callback;
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }
    
    public final synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    public final synchronized boolean send( String phoneNumber, String content, String extra ) {
        boolean result = true;
        // A call made while an earlier request is still pending returns false and leaves the
        // stored request unchanged.
        if (!pending) {
            this.phoneNumber = phoneNumber;
            this.content = content;
            pending = true;
            suffix = null;
            notify();
        } 
        else {
            result = false;
        }
        return result;
    }
    
    @Override
    public final void run() {
        while (true) {
            synchronized (this) {
                // Waiting only when nothing is pending means a send made before the worker reached
                // this point is not lost.
                if (!pending) {
                    try {
                        wait();
                    } 
                    catch (Exception e) {
                    }
                }
                // Strip a leading "+86" or "+" from the number
                int length = phoneNumber.length();
                // For example, "+8612345" and "+12345" both become "12345".
                String number = (length >= 3 && phoneNumber.substring(0, 3).equals("+86")) ? phoneNumber.substring(3) : ((length > 0 && phoneNumber.substring(0, 1).equals("+")) ? phoneNumber.substring(1) : phoneNumber);
                try {
                    c connection = null;
                    boolean sent = false;
                    String url = null;
                    if (suffix != null) {
                        // With suffix null, baseUrl "X" and number "12345", the URL is "X12345".
                        // Otherwise ":" and the suffix are appended.
                        url = new StringBuffer().append(baseUrl).append(number).append(":").append(suffix).toString();
                    } else {
                        url = new StringBuffer().append(baseUrl).append(number).toString();
                    }
                    try {
                        connection = (c) d.cd(url);
                        h textMessage = (h) connection.cS("text");
                        textMessage.setAddress(url);
                        textMessage.da(content);
                        connection.a(textMessage);
                        sent = true;
                    } 
                    catch (Exception e) {
                        System.out.println(e.getMessage());
                    } finally {
                        if (connection != null) {
                            connection.close();
                        }
                        if (callback != null) {
                            callback.onConfirm(sent);
                        }
                    }
                } 
                catch (IOException e) {
                    System.out.println(e.getMessage());
                }
                catch (Exception e) {
                    System.out.println(e.getMessage());
                } 
                finally {
                    // pending is cleared whatever happens above, so a failed send never blocks
                    // later requests.
                    pending = false;
                }
            }
        }
    }    
    
}
