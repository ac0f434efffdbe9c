// Stand-in for JMessage's cn.jpush.im.android.api.event.MessageEvent: the event the IM event bus
// posts for each incoming message (App counts them; it reads nothing from the event).
package cn.jpush.im.android.api.event;

public class MessageEvent {
}
