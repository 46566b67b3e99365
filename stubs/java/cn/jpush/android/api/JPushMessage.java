// Stand-in for JPush's JPushMessage: a plain holder; the app reads none of its fields.
package cn.jpush.android.api;

public class JPushMessage {
}
