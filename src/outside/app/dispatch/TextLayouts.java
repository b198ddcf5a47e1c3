/*
 * Static helpers that call newer Android text APIs: line-break config and editor bounds builders,
 * plus BoringLayout measuring and construction.
 */
package app.dispatch;

import android.graphics.text.LineBreakConfig;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.inputmethod.EditorBoundsInfo;

public abstract class TextLayouts {

   public static LineBreakConfig.Builder newLineBreakConfigBuilder() {
      return new LineBreakConfig.Builder();
   }

   public static BoringLayout.Metrics measureBoring(CharSequence text, TextPaint paint, TextDirectionHeuristic heuristic) {
      // Null metrics make isBoring allocate a new Metrics object. It returns null when the text is
      // not boring, so callers must check before building a BoringLayout. The true argument turns
      // on fallback line spacing.
      return BoringLayout.isBoring(text, paint, heuristic, true, (BoringLayout.Metrics)null);
   }

   public static BoringLayout createBoringLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment, BoringLayout.Metrics metrics, boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
      // A spacing multiplier of 1.0 and an extra of 0.0 keep the font's natural line height. The
      // trailing true turns on fallback line spacing, matching measureBoring.
      return new BoringLayout(text, paint, width, alignment, 1.0F, 0.0F, metrics, includePad, ellipsize, ellipsizedWidth, true);
   }

   public static EditorBoundsInfo.Builder newEditorBoundsInfoBuilder() {
      return new EditorBoundsInfo.Builder();
   }

   public static void setLineBreakConfig(StaticLayout.Builder builder, LineBreakConfig config) {
      builder.setLineBreakConfig(config);
   }
}
