/*
 * Callback for a key press on an external input device, giving the user id and the key code.
 */
package hcvs.hcvsa;

/**
 * 外部输入设备按键事件
 */
public interface InputKeyEvent {

	public void UserInputKey(int user_id, int keycode);
}
