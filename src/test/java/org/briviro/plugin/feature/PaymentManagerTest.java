package org.briviro.plugin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.util.Log;

import com.runtime.midp.messaging.SmsMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.briviro.core.Billing;
import org.briviro.core.MessageHub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    private static final int SMS = 15391744;
    private static final String CONTENT = "PC7:::250:::Org:::Info:::ICC:::TR:::MCC:::TX";
    private final List<Message> heard = new ArrayList<>();
    /** Registered after the manager: it hears what the manager leaves, and consumes nothing. */
    private final MessageHub.Listener next = msg -> !heard.add(msg);
    private PluginRuntime runtime;

    @Before
    public void startRuntime() {
        runtime = new PluginRuntime();
    }

    @After
    public void end() {
        runtime.end();
        MessageHub.unregister(next);
    }

    /** Ends the manager running, if any, and starts a new one, with the observer after it. */
    private void restart(String configure) throws Exception {
        runtime.end();
        MessageHub.unregister(next);
        runtime.start(PaymentManager.class.getName(), configure);
        MessageHub.register(next);
        heard.clear();
    }

    private String selected() {
        assertTrue(runtime.send(-1742057216, null));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Sends a text message from a service; gives the billing info dispatched, or null. */
    private String bill(int what, String content) {
        SmsMessage sms = new SmsMessage("sms://10086", content);
        assertTrue(runtime.send(what, sms));
        if (heard.isEmpty()) {
            return null;
        }
        Message result = heard.remove(0);
        assertEquals(Billing.RESULT, result.what);
        assertEquals(0, result.arg1);
        assertSame(sms, result.obj);
        assertTrue(heard.isEmpty());
        return sms.getText();
    }

    /** Sends content that bills nothing: the manager consumes it and warns. */
    private void unbilled(String content) {
        ShadowLog.clear();
        assertNull(bill(SMS, content));
        assertTrue(content, logged(Log.WARN, null));
    }

    private boolean logged(int type, String msg) {
        return ShadowLog.getLogsForTag("PaymentManager").stream()
                .anyMatch(item -> item.type == type && (msg == null || msg.equals(item.msg)));
    }

    @Test
    public void theActivePaymentIsTheDefaultUntilOneIsSaved() throws Exception {
        restart("DEFAULT=APay");
        assertEquals("APay", selected());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(runtime.send(47885, Map.of("ACTIVE_PAYMENT", "HuaweiPay")));
        restart("DEFAULT=APay");
        assertEquals("HuaweiPay", selected());
    }

    @Test
    public void anSmsFromAServiceBecomesTheBillingInfoOfTheActivePayment() throws Exception {
        String[][] table = {
            {"ChinaGameBilling", "PC7:::2.5:::Org:::Info"},
            {"Totalpay", "PC7:::250:::ICC:::TR"},
            {"MMBilling", "MCC"},
            {"APay", "MCC"},
            {"CMBilling", "true:::TX:::Info"},
            {"MMIAPSMS", "MCC"},
            {"HuaweiPay", "2.5:::PC7"},
        };
        for (int i = 0; i < table.length; i++) {
            restart("DEFAULT=" + table[i][0]);
            // Both message kinds carry an SMS; the billing service is named in the manager's log.
            assertEquals(table[i][0], table[i][1], bill(i % 2 == 0 ? SMS : 61696, CONTENT));
            assertTrue(logged(Log.INFO, table[i][0] + " not paid"));
        }
    }

    @Test
    public void plainContentIsATransactionIdForMmAndTheCodeForTotalpay() throws Exception {
        restart("DEFAULT=MMBilling");
        assertEquals("30000881234502", bill(SMS, "2"));
        unbilled("9");
        restart("DEFAULT=MMIAPSMS");
        assertEquals("30000871234503", bill(SMS, "3"));
        unbilled("9");
        restart("DEFAULT=Totalpay");
        assertEquals("12", bill(SMS, "012"));
    }

    @Test
    public void anSmsFromAPersonGoesOnUnhandled() throws Exception {
        restart("DEFAULT=APay");
        for (String from : new String[]{"13800000000", "+8614700000000", "sms://15900000000",
                "sms://+8618600000000"}) {
            SmsMessage sms = new SmsMessage(from, CONTENT);
            assertFalse(from, runtime.send(SMS, sms));
            assertSame(sms, heard.remove(0).obj);
            assertEquals(CONTENT, sms.getText());
        }
    }

    @Test
    public void anUnknownPaymentOrBadContentIsLoggedAndConsumed() throws Exception {
        String[][] table = {
            {"DEFAULT=Nonesuch", CONTENT},
            {"", CONTENT},
            {"DEFAULT=APay", "PC7:::250"},
            {"DEFAULT=Totalpay", "PC7"},
        };
        for (String[] row : table) {
            restart(row[0]);
            unbilled(row[1]);
        }
    }
}
