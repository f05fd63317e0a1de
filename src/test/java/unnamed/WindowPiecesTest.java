/*
 * Robolectric tests of the window layout pieces. WindowLayoutCollector fans each layout out to its
 * listeners, and a filter picks display features lying on the left or top edge. The tests also
 * cover an insets wrapper that exposes and consumes the display cutout and compares by content,
 * and an abstract frame whose subclass applies its own layout params.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.window.extensions.layout.WindowLayoutInfo;
import androidx.window.sidecar.SidecarDisplayFeature;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowPiecesTest {
  /**
   * Builds a 10 by 10 feature at the given corner: (0,5) touches the left edge, (5,0) the top
   * edge, and (5,5) neither.
   */
  static SidecarDisplayFeature feature(int left, int top) {
    SidecarDisplayFeature feature = new SidecarDisplayFeature();
    feature.setRect(new Rect(left, top, left + 10, top + 10));
    return feature;
  }

  @Test
  public void listenersGetEachLayoutAndTheLatestFirst() {
    WindowLayoutCollector collector = new WindowLayoutCollector(RuntimeEnvironment.getApplication());
    List<String> seen = new ArrayList<>();
    ValueConsumer<WindowLayoutState> first = state -> seen.add("first " + state.displayFeatures.size());
    collector.addListener(first);
    collector.accept(new WindowLayoutInfo(List.of(feature(0, 5))));
    // A newly added listener gets the latest layout at once, so "second 1" comes right after the
    // first delivery.
    collector.addListener((ValueConsumer<WindowLayoutState>) state -> seen.add("second " + state.displayFeatures.size()));
    // Adding the same listener again replays the latest layout to it ("first 1"), but it is not
    // registered twice; the next layout reaches it once, followed by the second listener.
    collector.addListener(first);
    collector.accept(new WindowLayoutInfo(List.of()));
    assertEquals(List.of("first 1", "second 1", "first 1", "first 0", "second 0"), seen);
  }

  @Test
  public void featureFilterLooksForTheLeftOrTopEdge() {
    // True only when the rect's left or top is 0.
    assertEquals(List.of(true, true, false), List.of(DisplayFeatureFilter.INSTANCE.invoke((Object) feature(0, 5)),
        DisplayFeatureFilter.INSTANCE.invoke((Object) feature(5, 0)), DisplayFeatureFilter.INSTANCE.invoke((Object) feature(5, 5))));
  }

  @Test
  public void cutoutInsetsExposeAndConsumeTheCutout() {
    // A cutout with a 40-pixel top safe inset and a 10 by 40 bounding rect at the top-left.
    DisplayCutout cutout = new DisplayCutout(Insets.of(0, 40, 0, 0), null, new Rect(0, 0, 10, 40), null, null);
    WindowInsets platform = new WindowInsets.Builder().setDisplayCutout(cutout).build();
    InsetsImplBase insets = InsetsWrapper.wrap(platform).impl;
    assertSame(cutout, insets.getDisplayCutout().cutout);
    // Consuming the cutout yields a wrapper whose cutout is null.
    assertNull(insets.consumeDisplayCutout().impl.getDisplayCutout());
    // Wrapping a copy of the same platform insets gives an equal wrapper with an equal hash, so
    // equality follows content, not identity; after consuming the cutout, the wrapper is no longer
    // equal.
    assertEquals(insets, InsetsWrapper.wrap(new WindowInsets(platform)).impl);
    assertEquals(insets.hashCode(), InsetsWrapper.wrap(new WindowInsets(platform)).impl.hashCode());
    assertNotEquals(insets, insets.consumeDisplayCutout().impl);
  }

  @Test
  public void layoutFrameSubclassAppliesItsParams() {
    AbstractLayoutFrame frame = new AbstractLayoutFrame(RuntimeEnvironment.getApplication()) {
      public void applyLayoutParams(FrameLayout.LayoutParams layoutParams) {
        // AbstractLayoutFrame leaves applyLayoutParams to subclasses; this one just sets the
        // params on the view.
        setLayoutParams(layoutParams);
      }
    };
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(30, 40);
    frame.applyLayoutParams(params);
    assertSame(params, frame.getLayoutParams());
  }
}
