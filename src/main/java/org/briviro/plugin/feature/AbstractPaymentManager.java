package org.briviro.plugin.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import com.runtime.midp.feature.Feature;
import com.runtime.midp.util.ConfigString;

import org.briviro.core.ActivityHost;
import org.briviro.core.Billing;
import org.briviro.core.MessageHub;

/**
 * The part of a payment manager that every payment shares: it keeps the configuration, starts
 * listening to the hub once its payment is set up, shows the payment selected, and hands billing
 * messages to the billing service of a payment by its name.
 */
public abstract class AbstractPaymentManager implements Feature, MessageHub.Listener, DialogInterface.OnClickListener {

    private ConfigString config;

    @Override
    public abstract String getName();

    /**
     * Keys: DEFAULT, the payment used until another is saved.
     */
    @Override
    public void configure(String configure) {
        config = new ConfigString(configure);
        initPayment(getConfigValue("DEFAULT"));
    }

    public String getConfigValue(String key) {
        return config.getValue(key);
    }

    /**
     * Sets the payment up; from here on the manager hears the hub.
     */
    public void initPayment(String defaultPayment) {
        Log.d(getName(), "default payment " + defaultPayment);
        MessageHub.register(this);
    }

    /**
     * What a payment manager does not handle goes on to the next listener.
     */
    @Override
    public boolean consume(Message msg) {
        return false;
    }

    /**
     * Tells the player which payment the purchases go through.
     */
    public void selectPayment(String paymentName) {
        new AlertDialog.Builder(ActivityHost.getActivity())
                .setTitle(getName())
                .setMessage(String.valueOf(paymentName))
                .setPositiveButton(android.R.string.ok, this)
                .show();
    }

    /**
     * Hands msg to the billing service of paymentName; true when it was paid.
     */
    public boolean dispatchPayment(Message msg, String paymentName) {
        boolean paid = Billing.pay(paymentName, msg);
        Log.i(getName(), paymentName + (paid ? " paid" : " not paid"));
        return paid;
    }

    @Override
    public void onDestroy() {
        MessageHub.unregister(this);
    }
}
