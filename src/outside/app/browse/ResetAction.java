/*
 * Performs one of five small actions on a held owner, chosen by kind when invoke runs. Three
 * actions clear a field on a CallJob, ChangeList or ActionListEmpty, one sets a u0_2 value to
 * Boolean.TRUE, and one builds a PlanSet from the entries of a g0_2. Every branch except the
 * PlanSet one returns Unit.INSTANCE.
 */
package app.browse;

import java.util.ArrayList;

import app.compose.MutableList2;
import app.detail.DetailSections;
import app.editor.ChangeList;
import app.plans.PlanSet;
import app.ui2.ActionListEmpty;
import app.util.fn.Action;
import app.util.index.IndexedEntry;

import kotlin.Unit;

import q.f0_2;
import q.j0_2;
import q.o0_2;

import u0.g0_2;
import u0.u0_2;

public final class ResetAction implements Action {
    /**
     * Values 0 to 3 have their own branches. Any other value, including negatives, takes the
     * default and treats owner as an ActionListEmpty.
     */
    public final int kind;
    public final Object owner;

    public ResetAction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Unit setStatus = Unit.INSTANCE;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                ((CallJob) owner).timelineState = null;
                return setStatus;
            case 1:
                ((ChangeList) owner).query = null;
                return setStatus;
            case 2:
                u0_2 mutableState = (u0_2) owner;
                int num = DetailSections.ZERO;
                mutableState.setValue(Boolean.TRUE);
                return setStatus;
            case 3:
                // Groups the entries by their key; entries sharing a key are collected into one list.
                ArrayList list = ((g0_2) owner).a;
                int sized = list.size();
                j0_2 newSet = new j0_2(sized);
                int target = list.size();
                for (int descriptor = 0; descriptor < target; descriptor++) {
                    Object key = list.get(descriptor);
                    int index2 = ((IndexedEntry) key).index;
                    Object key2 = ((IndexedEntry) key).hash;
                    // Entries with a non-null hash are keyed by a MutableList2 built from index
                    // and hash; the others are keyed by their boxed index alone. Two entries with
                    // index 3 and null hashes therefore share the key Integer 3.
                    if (key2 != null) {
                        key2 = new MutableList2(index2, ((IndexedEntry) key).hash);
                    } else {
                        key2 = Integer.valueOf(index2);
                    }
                    int index3 = newSet.f(key2);
                    Object it = index3 < 0 ? null : newSet.c[index3];
                    // Take entries A, B and C with that shared key. A is stored on its own, then B
                    // finds A and both go into a new f0_2 of capacity 2, then C finds that f0_2
                    // and is added to it through a.
                    if (it != null) {
                        if (it instanceof f0_2) {
                            ((f0_2) it).a(key);
                            key = (f0_2) it;
                        } else {
                            Object[] array = o0_2.a;
                            f0_2 list2 = new f0_2(2);
                            list2.a(it);
                            list2.a(key);
                            key = list2;
                        }
                    }
                    // A negative index3 leads to writing the key and value at slot ~index3 in b
                    // and c, so an index3 of -5 writes slot 4. Otherwise only c at index3 is
                    // replaced.
                    if (index3 < 0) {
                        int i2 = ~index3;
                        newSet.b[i2] = key2;
                        newSet.c[i2] = key;
                    } else {
                        newSet.c[index3] = key;
                    }
                }
                return new PlanSet(newSet);
            default:
                ((ActionListEmpty) owner).pendingRequest = null;
                return setStatus;
        }
    }
}
