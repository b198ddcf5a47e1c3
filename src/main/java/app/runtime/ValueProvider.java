/*
 * Produces values for composition on demand: invoke() switches on the kind fixed at construction.
 * It can return a random UUID string, Unit, a built microphone vector icon, a random int, a
 * solid-colour brush, the signed-out account value or a main-looper Handler. Kinds 17 and 20 throw
 * IllegalStateException instead of returning, and any unlisted kind returns null. Each call builds
 * a fresh object, except for the Unit and signed-out values.
 */
package app.runtime;

import android.os.Handler;
import android.os.Looper;

import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.VectorKt;

import app.icons.VectorGlue;

import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.random.PlatformRandomKt;
import kotlin.random.Random;

import tv.dorvonor.core.net.AccountKt;

// Value factories, picked by kind.
// The kinds that build library objects or read library and app holders no file defines stay out
// (src/outside/app/runtime/ValueProvider.java, see the README); here they fall to the default.
public final class ValueProvider implements Function0 {
    /**
     * Fixed at construction and read on every invoke(); unlisted values give null.
     */
    public final int kind;

    public ValueProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                return UUID.randomUUID().toString();
            case 1:
                return unit;
            case 5: {
                ImageVector.Builder builder = VectorGlue.vectorBuilder("Mic", 24.0F, 24.0F, 24.0F, 24.0F);
                // Both path strings are parsed to nodes and added to the same builder in order, so
                // the second is drawn over the first in the built icon.
                for (String path : (List<String>) CollectionsKt.listOf(new String[]{"M12 3a3 3 0 0 1 3 3v6a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3z",
                        "M5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21"})) {
                    VectorGlue.addPath(builder, VectorKt.addPathNodes(path), 0, null, VectorGlue.solidColor(VectorGlue.WHITE), 1.8F);
                }
                return builder.build();
            }
            case 6: {
                Random source = Random.Default;
                // nextInt(2147418112) gives 0 to 2147418111. Adding 65536 shifts this to 65536 to
                // 2147483647, which is Integer.MAX_VALUE, so the sum can't overflow and never
                // falls below 65536.
                return PlatformRandomKt.asJavaRandom(Random.Default).nextInt(2147418112) + 65536;
            }
            case 9:
                // Builds a solid-colour brush from a packed colour int. A new brush is made on
                // each call.
                return VectorGlue.solidColor(ColorKt.Color(1308617531));
            case 17:
                // Throws on every call, so whatever uses this provider fails at once if it is read
                // without a real value supplied.
                throw new IllegalStateException("no AppState: screens draw inside PhoneApp or TvApp");
            case 18:
                return AccountKt.getSIGNED_OUT();
            case 20:
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 21:
                // The Handler is bound to the main looper, so anything posted through it runs on
                // the UI thread, whichever thread called invoke().
                return new Handler(Looper.getMainLooper());
            default: {
                return null;
            }
        }
    }
}
