/*
 * HttpPostTask calls exactly one of these on the UI thread once a post ends.
 */
package net.jp.kts.figure_counter;

/**
 * Receives the reply body of an HttpPostTask, or a short error text when the post failed.
 */
public interface HttpPostHandler {
    public void onPostCompleted(String response);
    public void onPostFailed(String response);
}
