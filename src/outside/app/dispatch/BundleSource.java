/*
 * Builds a saved-state Bundle from one of three sources, picked by kind at construction. Kind 0
 * asks the activity for its saved-state bundle. Kind 1 turns a saveable store's performSave map
 * into parcelable array lists keyed by name. Any other kind passes a view model factory's flow
 * values and provider bundles into the factory through put, then builds a Bundle from the
 * factory's values map. The source is cast unchecked to the type its kind expects, so a mismatched
 * pair throws ClassCastException in saveState.
 */
package app.dispatch;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.media.ui.MediaUiUtils;
import basics.Pair;
import collections.Maps;
import savedstate.BundleProvider;

public final class BundleSource implements BundleProvider {
   public final Object source;
   public final int kind;

   public BundleSource(int kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Bundle saveState() {
      switch (this.kind) {
         case 0:
            Bundle activityState = ComponentActivity.createSavedStateBundle((ComponentActivity)this.source);
            return activityState;
         case 1:
            Map saved = ((app.saveable.SaveableStore)this.source).performSave();
            Bundle bundle = new Bundle();
            Iterator savedEntries = saved.entrySet().iterator();

            while(savedEntries.hasNext()) {
               Map.Entry savedEntry = (Map.Entry)savedEntries.next();
               String savedKey = (String)savedEntry.getKey();
               List value = (List)savedEntry.getValue();
               ArrayList list;
               // An ArrayList is put as is; any other List is first copied into a new ArrayList,
               // since putParcelableArrayList accepts only ArrayList.
               if (value instanceof ArrayList) {
                  list = (ArrayList)value;
               } else {
                  list = new ArrayList(value);
               }

               bundle.putParcelableArrayList(savedKey, list);
            }

            return bundle;
         default:
            app.ui.image.ViewModelFactory factory = (app.ui.image.ViewModelFactory)this.source;
            Iterator entries = Maps.toMap((LinkedHashMap)factory.flows).entrySet().iterator();

            Map.Entry entry;
            String key;
            while(entries.hasNext()) {
               entry = (Map.Entry)entries.next();
               key = (String)entry.getKey();
               factory.put(((flows.FlowImpl)(flows.MutableFlow)entry.getValue()).getValue(), key);
            }

            // Provider bundles go to put after all flow values, each produced by calling saveState
            // on that provider.
            entries = Maps.toMap((LinkedHashMap)factory.providers).entrySet().iterator();

            while(entries.hasNext()) {
               entry = (Map.Entry)entries.next();
               key = (String)entry.getKey();
               factory.put(((BundleProvider)entry.getValue()).saveState(), key);
            }

            Pair[] pairs;
            LinkedHashMap values = (LinkedHashMap)factory.values;
            // An empty values map gives an empty pair array, so the result is a Bundle built from
            // zero pairs.
            if (values.isEmpty()) {
               pairs = new Pair[0];
            } else {
               ArrayList pairList = new ArrayList(values.size());
               Iterator valueEntries = values.entrySet().iterator();

               while(valueEntries.hasNext()) {
                  Map.Entry valueEntry = (Map.Entry)valueEntries.next();
                  pairList.add(new Pair((String)valueEntry.getKey(), valueEntry.getValue()));
               }

               pairs = (Pair[])pairList.toArray(new Pair[0]);
            }

            return MediaUiUtils.bundleOf((Pair[])Arrays.copyOf(pairs, pairs.length));
      }
   }
}
