/*
 * One demonstration test: it launches MainActivity with a launcher intent, prints what the
 * activity has sent on the messenger, then sends a raw JSON "status" call and prints the reply.
 */
package com.aldelio.banping;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the API server stand-in on 127.0.0.1, the key store stand-in, and MainActivity
 * launched as the launcher does; then the Flutter side calls "status" through the messenger.
 * Not part of the test run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends ServerTestBase {
  @Test
  public void start() {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    System.out.println("sent to Flutter: " + activity.messenger.sent);
    // Nothing waits for the reply, so it is printed only if it arrives before the test returns.
    activity.messenger.dartSend("app/methods", "{\"method\":\"status\",\"args\":null}",
        reply -> System.out.println("status -> " + reply));
  }
}
