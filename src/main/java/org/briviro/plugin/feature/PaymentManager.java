/*
 * Routes payment-related hub messages and rewrites incoming billing SMS text into the format of
 * the selected payment scheme. The scheme name is kept in private shared preferences: one message
 * saves a new name there, and initPayment reads it back into paymentName. For the two SMS codes,
 * the sender address is normalised, and messages from an 11-digit mobile-style number are left to
 * other consumers. Other senders' text is split on ":::", rebuilt for the current scheme, written
 * back into the same SmsMessage and sent on through dispatchPayment. Any parse or lookup failure
 * is logged, and the SMS is not dispatched.
 */
package org.briviro.plugin.feature;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Message;
import android.util.Log;

import com.runtime.midp.messaging.SmsMessage;

import java.util.Map;
import java.util.Properties;

import org.briviro.core.ActivityHost;
import org.briviro.core.MessageHub;

/**
 * Manager for payment system.
 */
public class PaymentManager extends AbstractPaymentManager {

    /**
     * Set only by initPayment and read by consume to choose the output format. While it is null,
     * the SMS branch fails on equalsIgnoreCase and ends in its catch.
     */
    private String paymentName;
    
    private static final String PAYMENT_NAME = "PAYMENT_NAME";
    /**
     * Names the preferences file, and is also the key looked up in the map carried by message
     * 47885.
     */
    private static final String ACTIVE_PAYMENT = "ACTIVE_PAYMENT";

    /**
     * Scheme names, each compared with paymentName ignoring case.
     */
    private static final String CHINA_GAME_BILLING = "ChinaGameBilling";
    private static final String TOTALPAY = "Totalpay";
    private static final String MMBILLING = "MMBilling";
    private static final String APAY = "APay";
    private static final String CMBILLING = "CMBilling";
    private static final String MMIAPSMS = "MMIAPSMS";
    private static final String HUAWEIPAY = "HuaweiPay";
    
    /**
     * commit writes synchronously, so the name is stored before this returns. The application
     * context makes every caller share one preferences file.
     */
    private static void savePaymentName(Context context, String paymentName){
    	SharedPreferences settings=context.getApplicationContext().getSharedPreferences(ACTIVE_PAYMENT, Context.MODE_PRIVATE);
    	Editor editor=settings.edit();
    	editor.putString(PAYMENT_NAME, paymentName);
    	editor.commit();
    }
    
    /**
     * Returns defaultValue when no name has been saved yet.
     */
    private static String loadPaymentName(Context context, String defaultValue){
    	SharedPreferences setings=context.getApplicationContext().getSharedPreferences(ACTIVE_PAYMENT, Context.MODE_PRIVATE);
    	return setings.getString(PAYMENT_NAME, defaultValue);
    }

    /**
     * Used as the log tag below. A subclass would report its own simple name.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean consume(Message msg) {

        // Re-applies the current selection, which may still be null.
        if (msg.what == -1742057216) {
            selectPayment(paymentName);
            return true;
        } else if (msg.what == 47885){
        	// Unchecked cast, so a payload that is not a map throws outside any catch. The name is
        	// only stored, and paymentName changes at the next initPayment.
        	Map<String,String> map =(Map<String,String>) msg.obj;
        	if(map.containsKey(ACTIVE_PAYMENT)){
        		savePaymentName(ActivityHost.getActivity(), map.get(ACTIVE_PAYMENT));
        	}
        	return true;
        } else if (msg.what == 15391744 || msg.what == 61696) {

            if (msg.obj != null) {
                SmsMessage sms = (SmsMessage) msg.obj;
                String num = sms.getAddress();
                if (num.startsWith("sms://")) {
                    num = num.substring(6);
                }

                if (num.startsWith("+86")) {
                    num = num.substring(3);
                }

                // Only an 11-digit number starting with 13, 14, 15 or 18 returns false. Any other
                // sender, including a shorter number, is parsed as billing text.
                if (num.length() == 11
                        && (num.startsWith("13") || num.startsWith("15")
                                || num.startsWith("18") || num.startsWith("14"))) {
                    //SMS from a person, not handled here.
                    return false;
                } else {
                    //SMS from service.
                    try {
                        String content = sms.getText();
                        String[] contentEle = content.split(":::");

                        String payCode = null;
                        String organization = null;
                        int fee = 0;
                        String msgInfo = null;
                        String iccID = null;
                        String trDefNum = null;

                        String mcc = null;
                        String transID = null;

                        // Fields are read by position 0 to 7. Text with no ":::" leaves them all
                        // null with fee 0, while two to seven fields hit an index exception that
                        // lands in the outer catch.
                        if (contentEle.length > 1) {
                            payCode = contentEle[0];
                            // A non-numeric fee throws NumberFormatException, which is caught
                            // below.
                            fee = Integer.parseInt(contentEle[1]);
                            organization = contentEle[2];
                            msgInfo = contentEle[3];
                            iccID = contentEle[4];
                            trDefNum = contentEle[5];
                            mcc = contentEle[6];
                            transID = contentEle[7];
                        }

                        StringBuffer billingInfo = new StringBuffer();

                        // The fee is divided by 100 as a float, so fee 150 is written as "1.5".
                        // The output is payCode:::1.5:::organization:::msgInfo.
                        if (paymentName.equalsIgnoreCase(CHINA_GAME_BILLING)) {
                            billingInfo.append(payCode);
                            billingInfo.append(":::");
                            billingInfo.append(String
                                    .valueOf((float) fee / 100));
                            billingInfo.append(":::");
                            billingInfo.append(organization);
                            billingInfo.append(":::");
                            billingInfo.append(msgInfo);

                        } else if (paymentName.equalsIgnoreCase(TOTALPAY)) {
                            // Single-field text must be an integer and is written back as parsed,
                            // so "0042" becomes "42".
                            if(contentEle.length==1) {
                            	billingInfo.append(Integer.parseInt(sms.getText()));
                            }
                            else{
                            	billingInfo.append(payCode);
                            	billingInfo.append(":::");
                            	billingInfo.append(fee);
                            	billingInfo.append(":::");
                            	billingInfo.append(iccID);
                            	billingInfo.append(":::");
                            	billingInfo.append(trDefNum);
                            }
                        } else if (paymentName.equalsIgnoreCase(MMBILLING)) {
                            // With a single field, the text is treated as an integer key into an
                            // asset properties file, and the value found replaces mcc. For
                            // example, text "7" looks up key "7".
                            if (contentEle.length == 1) {
                                Log.d(getName(), "Sms content is not valid MMBILLING["
                                        + sms.getText() + "] try mmbilling instead.");
                                Properties p = new Properties();
                                try {
                                    p.load(ActivityHost.getActivity().getAssets().open("mmbilling_trans.conf"));
                                    int tmpTrID = Integer.parseInt(sms.getText());
                                    mcc = p.getProperty(String.valueOf(tmpTrID));
                                    if (mcc == null) {
                                        throw new Exception(tmpTrID + " could not find paycode.");
                                    }
                                    Log.d(getName(), "payCode in mmbilling_trans.conf is [" + mcc + "]");
                                } catch (Exception e) {
                                    Log.w(getName(), "mmbilling_trans.conf not found either." + e);
                                    // Rethrown so the outer catch logs it and skips dispatch.
                                    throw e;
                                }
                            }
                            // With eight fields this is the seventh field; with one field it is
                            // the value looked up above.
                            billingInfo.append(mcc);
                        } else if (paymentName.equalsIgnoreCase(MMIAPSMS)) {
                            if (contentEle.length == 1) {
                                Log.d(getName(),
                                        "Sms content is not valid MMIAPSMS[" + sms.getText() + "] try MMIAPSMS instead.");
                                Properties p = new Properties();
                                try {
                                    p.load(ActivityHost.getActivity().getAssets().open("mmiapsms_trans.conf"));
                                    int tmpTrID = Integer.parseInt(sms.getText());
                                    mcc = p.getProperty(String.valueOf(tmpTrID));
                                    if (mcc == null) {
                                        throw new Exception(tmpTrID + " could not find paycode.");
                                    }
                                    Log.d(getName(), "payCode in mmiapsms_trans.conf is [" + mcc + "]");
                                } catch (Exception e) {
                                    Log.w(getName(), "mmiapsms_trans.conf not found either." + e);
                                    throw e;
                                }
                            }
                            billingInfo.append(mcc);
                        } else if (paymentName.equalsIgnoreCase(CMBILLING)) {
                            // A StringBuffer writes null fields as "null", so single-field text
                            // gives "true:::null:::null".
                            billingInfo.append("true");
                            billingInfo.append(":::");
                            billingInfo.append(transID);
                            billingInfo.append(":::");
                            billingInfo.append(msgInfo);
                        } else if (paymentName.equalsIgnoreCase(APAY)){
                            // The seventh field is used as is, so single-field text gives "null".
                            billingInfo.append(mcc);
                        } else if (paymentName.equalsIgnoreCase(HUAWEIPAY)) {
                            // Same fee scaling as ChinaGameBilling, but the fee comes before
                            // payCode.
                            billingInfo.append(String
                                    .valueOf((float) fee / 100));
                            billingInfo.append(":::");
                            billingInfo.append(payCode);
                        } else {
                            throw new Exception("Not a valid paymentName:"
                                    + paymentName);
                        }

                        // The rewritten text replaces the original in the same object. The
                        // outgoing message always uses code 15391744, even when 61696 arrived.
                        sms.setText(billingInfo.toString());
                        Message mmMsg = MessageHub.obtain(15391744, sms);
                        dispatchPayment(mmMsg, paymentName);
                    } catch (Exception e) {
                        // Reached on any failure above. The SMS keeps its original text and is not
                        // passed to dispatchPayment.
                        Log.w(getName(),
                                "Sms content is not valid billing info["
                                        + sms.getText() + "] or null paymentType ["
                                        + paymentName + "]."
                                        + " Use default billing info." + e);
                    }
                }
            }

            return true;

        } else {
            return super.consume(msg);
        }
    }

    @Override
    public void initPayment(String defaultPayment) {
        // The superclass receives the caller's value before the parameter is reused.
        super.initPayment(defaultPayment);
        defaultPayment=getConfigValue("DEFAULT");
        // If no DEFAULT entry is configured, paymentName keeps its previous value. Otherwise a
        // saved name wins over the configured one.
        if(defaultPayment!=null){
        	paymentName=loadPaymentName(ActivityHost.getActivity(),defaultPayment);
        }
    }

    /**
     * Dialog clicks are ignored here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
