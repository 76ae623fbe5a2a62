// Stand-in for Mob SMSSDK's EventHandler (cn.smssdk), which no registry serves.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
