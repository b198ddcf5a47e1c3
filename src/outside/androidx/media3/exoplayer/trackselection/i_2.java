/*
 * Scoring record for one track. The constructor derives everything once: language matches against
 * preferred and system locales, role and selection flags, channel count, sample rate and bitrate
 * against the parameter limits, MIME preference, support bits and a selection level. b() tells
 * whether two tracks are compatible enough to combine, and compareTo ranks two tracks through a
 * single ComparisonChain over the precomputed fields.
 */
package androidx.media3.exoplayer.trackselection;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Objects;

import collect.ComparisonChain;
import collect.ImmutableListBuilder;
import collect.NaturalOrder;
import collect.ValueOrdering;

import media.AnswerTask;
import media.FormatInfo;
import media.PlaybackPreferences;

import renderer.FormatUtil;

import util.Util;

public final class i_2 extends q_2 implements Comparable {
    public final int C;
    public final m_2 p;
    public final boolean v;
    public final boolean F;
    /**
     * True when the format has no role flags or has bit 1 set.
     */
    public final boolean w;
    public final boolean z;
    public final boolean E;
    public final boolean q;
    public final int B;
    public final int A;
    /**
     * True when bitrate and channel count are unknown or within the parameter limits and the
     * filter accepts the format.
     */
    public final boolean n;
    public final boolean G;
    public final int D;
    public final int u;
    public final int s;
    public final int r;
    public final int t;
    public final int m;
    public final int x;
    public final int y;
    public final String o;

    public i_2(int groupIndex, AnswerTask group, int trackIndex, m_2 parameters, int support, boolean allowAdaptive, d_2 filter, int rendererIndex) {
        super(groupIndex, group, trackIndex);
        this.p = parameters;
        boolean z0 = parameters.z0;
        ImmutableListBuilder preferredMimeTypes = parameters.v;
        ImmutableListBuilder preferredLanguages = parameters.q;
        // Mask used only for level 2 below: with z0 set, support bit 8 or 16 is enough; without
        // it, bit 16 is required.
        int supportMask = z0 ? 24 : 16;
        // Never changed afterwards, so b() requires matching MIME types for every pair.
        this.v = false;
        this.o = s_2.normalizeUndeterminedLanguageToNull(this.l.language);
        this.q = FormatUtil.isSupported(support, false);
        int languageIndex = 0;
        int languageScore;
        // Finds the first preferred language with a positive score; with none, the index is
        // Integer.MAX_VALUE and the score 0. For example, with preferences [en, fr], a track in fr
        // gives s = 1.
        while (true) {
            if (languageIndex >= preferredLanguages.size()) {
                languageScore = 0;
                languageIndex = Integer.MAX_VALUE;
                break;
            }
            languageScore = s_2.getFormatLanguageScore(this.l, (String) preferredLanguages.get(languageIndex), false);
            if (languageScore > 0) {
                break;
            }
            languageIndex++;
        }
        this.s = languageIndex;
        this.r = languageScore;
        this.t = s_2._access$4200(this.l.roleFlags, parameters.s);
        this.u = s_2._access$4300(this.l, parameters.r);
        FormatInfo format = this.l;
        int roleFlags = format.roleFlags;
        this.w = roleFlags == 0 || (roleFlags & 1) != 0;
        this.z = (format.selectionFlags & 1) != 0;
        this.G = s_2._access$4600(format);
        FormatInfo format2 = this.l;
        this.A = format2.channelCount;
        this.B = format2.sampleRate;
        this.C = format2.bitrate;
        // Thanks to short-circuiting, the filter runs only when bitrate and channel count already
        // pass; for example, bitrate 128000 against a limit of 64000 fails without calling it.
        this.n = (this.C == -1 || this.C <= parameters.u) && ((this.A == -1 || this.A <= parameters.t) && filter.apply(format2));
        // Limit -1 keeps trailing empty entries from the comma-separated locale tags.
        String[] res = Resources.getSystem().getConfiguration().getLocales().toLanguageTags().split(",", -1);
        for (int i10 = 0; i10 < res.length; i10++) {
            res[i10] = Util.normalizeLanguageCode(res[i10]);
        }
        int systemLanguageIndex = 0;
        int systemLanguageScore;
        // Same first-positive-score search as above, but over the system locales, giving x and y.
        while (true) {
            if (systemLanguageIndex >= res.length) {
                systemLanguageScore = 0;
                systemLanguageIndex = Integer.MAX_VALUE;
                break;
            }
            systemLanguageScore = s_2.getFormatLanguageScore(this.l, res[systemLanguageIndex], false);
            if (systemLanguageScore > 0) {
                break;
            }
            systemLanguageIndex++;
        }
        this.x = systemLanguageIndex;
        this.y = systemLanguageScore;
        // Position of the first exact MIME match in the preferred list; a null MIME type or no
        // match leaves Integer.MAX_VALUE.
        int mimeTypeIndex = Integer.MAX_VALUE;
        for (int i12 = 0; i12 < preferredMimeTypes.size(); i12++) {
            String str = this.l.mimeType;
            if (str != null && str.equals(preferredMimeTypes.get(i12))) {
                mimeTypeIndex = i12;
                break;
            }
        }
        this.D = mimeTypeIndex;
        // Bit 128 set with bit 256 clear; any other combination of those two bits gives false.
        this.E = (support & 384) == 128;
        this.F = (support & 64) == 64;
        FormatInfo format3 = this.l;
        boolean withinConstraints = this.n;
        m_2 params = this.p;
        boolean allowExceeding = params.B0;
        PlaybackPreferences preferences = params.w;
        // 0: not selectable, 1: selectable, 2: selectable and fully fitting the parameters.
        if (!FormatUtil.isSupported(support, allowExceeding) || (!withinConstraints && !params.y0)) {
            this.m = 0;
        } else if (preferences.mode != 2 || s_2.h(params, support, format3)) {
            // Level 2 also needs a supported format with no exceeding allowed, known bitrate,
            // params.G and params.F false, adaptation off or params.C0 set, preferences.mode other
            // than 2, and a support bit inside the mask; a track that is selectable but misses any
            // of these gets 1.
            if (FormatUtil.isSupported(support, false) && withinConstraints && format3.bitrate != -1 && !params.G && !params.F && (params.C0 || !allowAdaptive) && preferences.mode != 2 && (supportMask & support) != 0) {
                this.m = 2;
            } else {
                this.m = 1;
            }
        } else {
            this.m = 0;
        }
    }

    @Override
    public final int a() {
        return this.m;
    }

    @Override
    public final boolean b(q_2 trackInfo) {
        i_2 other = (i_2) trackInfo;
        FormatInfo otherFormat = other.l;
        this.p.getClass();
        FormatInfo format = this.l;
        int i = format.channelCount;
        // Channel count must be known and equal; -1 never combines.
        if (i == -1 || i != otherFormat.channelCount) {
            return false;
        }
        if (!this.v) {
            String str = format.mimeType;
            if (str == null || !TextUtils.equals(str, otherFormat.mimeType)) {
                return false;
            }
        }
        int i2 = format.sampleRate;
        // Sample rate must be known and equal, and both tracks must agree on E and F.
        return i2 != -1 && i2 == otherFormat.sampleRate && this.E == other.E && this.F == other.F;
    }

    public final int c(i_2 other) {
        ValueOrdering ordering;
        // The ordering is picked from this track alone: unless it is both within limits and
        // supported, comparisons of channel count, sample rate and the final bitrate use the
        // reverse.
        if (this.n && this.q) {
            ordering = s_2.FORMAT_VALUE_ORDERING;
        } else {
            ordering = s_2.FORMAT_VALUE_ORDERING.reverse();
        }
        boolean otherSupported = other.q;
        boolean otherWithinConstraints = other.n;
        int i = this.C;
        int i2 = other.C;
        // The first criterion that differs decides: support, preferred language position and
        // score, role values t and u, selection flag, role flag, system language position and
        // score, limits, then MIME preference.
        ComparisonChain chain = ComparisonChain.START.compareBoolean(this.q, otherSupported).compare(Integer.valueOf(this.s), Integer.valueOf(other.s), NaturalOrder.INSTANCE).compareInt(this.r, other.r).compareInt(this.t, other.t).compare(this.u, other.u, NaturalOrder.INSTANCE).compareBoolean(this.z, other.z).compareBoolean(this.w, other.w).compare(this.x, other.x, NaturalOrder.INSTANCE).compareInt(this.y, other.y).compareBoolean(this.n, otherWithinConstraints).compare(this.D, other.D, NaturalOrder.INSTANCE);
        // With params.F set, bitrate is compared here with the reversed ordering, ahead of the
        // support bits.
        if (this.p.F) {
            chain = chain.compare(Integer.valueOf(i), Integer.valueOf(i2), s_2.FORMAT_VALUE_ORDERING.reverse());
        }
        chain = chain.compareBoolean(this.E, other.E).compareBoolean(this.F, other.F).compareBoolean(this.G, other.G).compare(this.A, other.A, ordering).compare(this.B, other.B, ordering);
        // Bitrate is compared last only when both normalized languages match, two nulls included.
        if (Objects.equals(this.o, other.o)) {
            chain = chain.compare(Integer.valueOf(i), Integer.valueOf(i2), ordering);
        }
        return chain.result();
    }

    @Override
    public final int compareTo(Object obj) {
        // Comparing against anything other than an i_2 throws ClassCastException.
        return c((i_2) obj);
    }
}
