package unnamed;

/**
 * Receives the result of a message that SmsSender sent: true when it went out.
 */
public interface SendCallback {
    void onConfirm(boolean success);
}
