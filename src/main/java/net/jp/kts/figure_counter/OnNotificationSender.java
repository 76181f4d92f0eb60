/*
 * Defines the callback for posting an elapsed-time notice, given in minutes.
 */
package net.jp.kts.figure_counter;

public interface OnNotificationSender {
    public void OnNotificationSent(final int ntfTime);
}
