// Stand-in for xUtils 2's BitmapUtils: the app only declares fields of this type and never
// creates or calls one, so the class has no members.
package com.lidroid.xutils;

public class BitmapUtils {
}
