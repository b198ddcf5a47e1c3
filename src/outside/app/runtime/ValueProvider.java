/*
 * Supplies values for composition: invoke() switches on the kind fixed at construction. Several
 * kinds only read a static holder or shared state and return null or a fixed value. Others return
 * shared instances (Store, Cache, Factory), fresh objects (SaveableMap, Millis(0), DefaultValue),
 * a disk cache sized from its volume, or a two-path icon. The default branch also just reads a
 * shared state and returns null.
 */
package app.runtime;

import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import app.artwork.ArtImageKt;
import app.artwork.ArtImageStyle;
import app.fs.DiskCache;
import app.player.SplashScreenKt;
import app.player2.PlayerHolder;
import app.random.RandomHolder;
import app.random.RandomSource;
import app.saveable.SaveableHolder;
import app.saveable.SaveableMap;
import app.tasks2.TaskHolder;

import collections.ListsKt;

import composition.FontVariation;
import composition.Holder;

import files.DiskDirectory;
import files.Loader;
import files.Singletons;

import functions.Action;

import graphics.ColorKt;
import graphics.ColorValues;
import graphics.SolidBrush;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import jobs.Defaults;

import lang.Unit;

import pools.CacheHolder;
import pools.PoolHolder;

import ranges.IntRangeUtils;

import resources.Placeholder;

import schedulers.Factory;
import schedulers.Registry;

import stores.Cache;
import stores.Store;
import stores.StoreHolder;

import text.SelectionState;

import tv.dorvonor.core.net.AccountKt;

import units.Millis;

import values.DefaultValue;

import vector.IconBuilder;
import vector.PathParser;

// Value factories, picked by kind.
// What stays out of this file (the rest is in src/main/java/app/runtime/ValueProvider.java): the
// kinds below and the default branch's holder read; see the README.
public final class ValueProvider implements Action {
    /**
     * Fixed at construction; an unlisted value falls to the default branch.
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
            case 2: {
                // The field read forces FactoryStateHolder to initialize. Its initializer only
                // constructs ValueProvider(2) and never invokes it, so no recursion follows, and
                // the value read is discarded.
                FontVariation state = FactoryStateHolder.sharedState;
                return null;
            }
            case 3: {
                FontVariation state = FactoryStateHolderTwo.sharedState;
                return null;
            }
            case 4: {
                Holder local = ArtImageKt.local;
                return ArtImageStyle.DEFAULT;
            }
            case 7:
                // A new, empty, insertion-ordered map on every call, so callers never share saved
                // entries.
                return new SaveableMap(new LinkedHashMap<>());
            case 8: {
                Holder local = SaveableHolder.local;
                return null;
            }
            case 10: {
                Holder local = TaskHolder.local;
                return null;
            }
            case 11:
                // A new zero-duration value on each call; kind 12 returns the same value.
                return new Millis(0L);
            case 12:
                return new Millis(0L);
            case 13: {
                Holder local = CacheHolder.local;
                return null;
            }
            case 14: {
                Holder local = PoolHolder.local;
                return null;
            }
            case 15: {
                Holder local = StoreHolder.local;
                return Store.instance;
            }
            case 16:
                return Cache.instance;
            case 19: {
                Holder local = SplashScreenKt.local;
                return null;
            }
            case 22: {
                Holder local = PlayerHolder.local;
                return null;
            }
            case 23: {
                Holder local = PlayerHolder.local;
                return unit;
            }
            case 24: {
                Loader fileSystem = Singletons.fileSystem;
                // The cache lives in a fixed-name directory under the temp directory, so every
                // call points at the same place on disk.
                DiskDirectory directory = Singletons.tempDirectory.resolve("coil3_disk_cache");
                // 2% of the volume, kept between 10 MB and 250 MB; 10 MB if the volume can't be read
                long maxSize = 10485760L;
                try {
                    File file = directory.toFile();
                    // Makes sure the directory exists before StatFs reads its volume, since StatFs
                    // throws for a missing path. The result of mkdir is ignored, so an existing
                    // directory is fine.
                    file.mkdir();
                    String absolutePath = file.getAbsolutePath();
                    StatFs fs = new StatFs(absolutePath);
                    long blockCountLong = fs.getBlockCountLong();
                    // Sizes from the volume's total space, not its free space. For example, a 1
                    // GiB volume gives 0.02 × 1073741824 = 21474836 bytes, which is inside the
                    // range. A 256 MiB volume gives 5368709 bytes, which is raised to 10485760.
                    // Anything over about 12.5 GB is capped at 262144000.
                    maxSize = IntRangeUtils.coerceIn((long) (0.02 * (fs.getBlockSizeLong() * blockCountLong)), 10485760L, 262144000L);
                } catch (Exception e) {}
                return new DiskCache(fileSystem, directory, maxSize);
            }
            case 25: {
                FontVariation state = Placeholder.sharedState;
                return null;
            }
            case 26: {
                // The paths are added inside the group opened by addGroup, and endGroup must run
                // before build() so the group is closed.
                IconBuilder builder = new IconBuilder("Eyes", 56, 48, 56.0F, 48.0F, 0L, 0, false, 224);
                IconBuilder.addGroup(builder, null, null, 319);
                for (String path : (List<String>) ListsKt.listOf(new String[]{"M31.68 63.17L33.79 43.08Q33.96 41.42 34.76 39.96Q35.55 38.49 36.85 37.44Q38.14 36.39 39.74 35.92Q41.34 35.45 43 35.62L43 35.62Q44.65 35.8 46.12 36.59Q47.58 37.39 48.63 38.68Q49.68 39.98 50.15 41.57Q50.63 43.17 50.45 44.83L48.34 64.92Q48.17 66.58 47.37 68.04Q46.58 69.51 45.28 70.56Q43.99 71.61 42.39 72.08Q40.79 72.55 39.13 72.38L39.13 72.38Q37.48 72.2 36.01 71.41Q34.55 70.61 33.5 69.32Q32.45 68.02 31.98 66.43Q31.5 64.83 31.68 63.17Z",
                        "M57.55 61.69L59.66 41.6Q59.83 39.94 60.63 38.48Q61.42 37.01 62.72 35.96Q64.01 34.92 65.61 34.44Q67.21 33.97 68.87 34.14L68.87 34.14Q70.52 34.32 71.99 35.11Q73.45 35.91 74.5 37.2Q75.55 38.5 76.02 40.1Q76.5 41.69 76.32 43.35L74.21 63.44Q74.04 65.1 73.24 66.57Q72.45 68.03 71.15 69.08Q69.86 70.13 68.26 70.6Q66.66 71.07 65 70.9L65 70.9Q63.35 70.73 61.88 69.93Q60.42 69.14 59.37 67.84Q58.32 66.55 57.85 64.95Q57.37 63.35 57.55 61.69Z"})) {
                    // Each path string is parsed and filled with one solid brush of the shared
                    // icon colour, in list order.
                    IconBuilder.addPath(builder, PathParser.parse(path), 0, new SolidBrush(ColorValues.iconColor), null, 0.0F, 16374);
                }
                builder.endGroup();
                return builder.build();
            }
            case 27:
                return new DefaultValue();
            case 28: {
                // Reads the defaults registry and then returns the shared Factory instance.
                Registry registry = Defaults.registry;
                return Factory.instance;
            }
            default: {
                // Also catches kinds 0, 1, 5, 6, 9, 17, 18, 20 and 21, none of which this switch
                // lists; all of them read SelectionState and return null.
                FontVariation state = SelectionState.sharedState;
                return null;
            }
        }
    }
}
