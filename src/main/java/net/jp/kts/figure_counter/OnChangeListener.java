/*
 * Defines the callbacks a passenger page uses to report each change to its host.
 */
package net.jp.kts.figure_counter;

public interface OnChangeListener {
    public void OnChanged(String key, String value);
    public void SetSdkView(String key, int num);
}
