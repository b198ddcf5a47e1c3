/*
 * One class whose four untyped fields take different roles depending on the constructor used, with
 * each method casting the fields to the role it expects. Built from text, a charset, a flag and an
 * x8.a_2, it finds the cheapest split of the text into byte, Kanji, alphanumeric and numeric runs.
 * It does this by dynamic programming over positions: encode drives encodeSegments, which records
 * candidates through addPath. Built from a fallback URL, a flag and a DRM session, it builds
 * license and provisioning requests. Built over a track output and g6.j_2, it wraps type-3 tracks.
 * A method called on an instance built for another role fails its casts.
 */
package app.ui.compose;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import app.animation.HashCombiner;

import app.ui.compose.y;

import i2.n1_2;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import n8.b2_2;

import tv.dorvonor.core.play.PlayerActivity;

public final class LicenseRequestHelper implements j5.p_2 {

    /**
     * Depending on the constructor, this holds the text, the wrapped track output, the DRM
     * session, the application context, the item state, or a plain object.
     */
    public final Object source;
    /**
     * Depending on the constructor, this holds the v8.c_2 encoder set, the g6.j_2, the fallback
     * URL, a q4.a_2, the layout state, or a list.
     */
    public Object helper;
    /**
     * Depending on the constructor, this holds the x8.a_2, a SparseArray of wrapped tracks keyed
     * by id, the handler used by maybeNotify, the scheduler, a HashMap of extra request
     * properties, or a list.
     */
    public Object map;
    /**
     * The no-argument and prefetch constructors set this true. In the text role it holds fnc1. In
     * the DRM role it forces the fallback URL. In the track role r sets it once a track of a type
     * other than 3 or 5 is requested.
     */
    public boolean dirty;

    public LicenseRequestHelper() {
        this.source = new Object();
        this.helper = new ArrayList();
        this.map = new ArrayList();
        this.dirty = true;
    }

    public LicenseRequestHelper(j5.p_2 trackOutput, g6.j_2 timestampAdjusterProvider) {
        this.source = trackOutput;
        this.helper = timestampAdjusterProvider;
        this.map = new SparseArray();
    }

    public LicenseRequestHelper(String content, Charset charset, boolean fnc1, x8.a_2 eccLevel) {
        this.source = content;
        this.dirty = fnc1;
        // The encoder set supplies the encoder array a and the priority index b that
        // encodeSegments reads.
        v8.c_2 encoderSet = new v8.c_2(content, charset);
        this.helper = encoderSet;
        this.map = eccLevel;
    }

    public LicenseRequestHelper(PlayerActivity playerActivity, Looper playerLooper, Looper eventHandlerLooper, w4.s_2 mediaSourceDropListener, s4.f0_2 clock) {
        this.source = playerActivity.getApplicationContext();
        this.map = clock.a(playerLooper, null);
        // Both handlers come from clock.a on their loopers. The q4.a_2 receives this instance.
        this.helper = new q4.a_2(this, clock.a(eventHandlerLooper, null), mediaSourceDropListener);
    }

    public LicenseRequestHelper(y instance, n1_2 layoutState, PrefetchScheduler provider) {
        this.source = instance;
        this.helper = layoutState;
        this.map = provider;
        this.dirty = true;
    }

    public LicenseRequestHelper(String region, boolean alwaysUseDefault, a3.w_2 drmSession) {
        // The argument to b_2.r is false only when alwaysUseDefault is set and region is empty.
        android.support.v4.media.session.b_2.r(!alwaysUseDefault || !TextUtils.isEmpty(region));
        this.source = drmSession;
        this.helper = region;
        this.dirty = alwaysUseDefault;
        this.map = new HashMap();
    }

    /**
     * Stores edge under row to + edge.d and column edge.c, in a slot chosen by mode. A slot takes
     * the new edge only when it is empty or holds an edge with a larger f, so ties keep the
     * earlier edge.
     */
    public static void addPath(y8.d_2[][][] edges, int to, y8.d_2 edge) {
        y8.d_2[] characterPositions = edges[to + edge.d][edge.c];
        x8.b_2 mode = edge.a;
        int modeIndex = mode.ordinal();
        int modeIndex2;
        // Ordinal 1 maps to slot 2, ordinal 2 to slot 1, ordinal 4 to slot 3 and ordinal 6 to slot
        // 0. Any other ordinal throws.
        if (modeIndex != 1) {
            if (modeIndex == 2) {
                modeIndex2 = 1;
            } else {
                if (modeIndex == 4) {
                    modeIndex2 = 3;
                } else {
                    if (modeIndex != 6) {
                        throw new IllegalStateException("Illegal mode " + mode);
                    }
                    modeIndex2 = 0;
                }
            }
        } else {
            modeIndex2 = 2;
        }
        if (characterPositions[modeIndex2] == null || characterPositions[modeIndex2].f > edge.f) {
            characterPositions[modeIndex2] = edge;
        }
    }

    /**
     * Ordinal 1 accepts '0' to '9'. Ordinal 2 accepts characters below '`' whose y8.b_2.a entry is
     * not -1. Ordinal 4 accepts any character, ordinal 6 defers to y8.b_2.b, and every other mode
     * gets false.
     */
    public static boolean isCharSupported(x8.b_2 mode, char ch) {
        int modeIndex = mode.ordinal();
        if (modeIndex != 1) {
            if (modeIndex != 2) {
                if (modeIndex == 4) {
                    return true;
                }
                if (modeIndex == 6) {
                    return y8.b_2.b(String.valueOf(ch));
                }
                return false;
            }
            // Characters at or above '`' yield -1 without indexing the table.
            return (ch < '`' ? y8.b_2.a[ch] : -1) != -1;
        }
        return ch >= '0' && ch <= '9';
    }

    /**
     * r3.a_2.a(rows) of 0 gives x8.c_2.a(9), 1 gives 26, and any other result gives 40.
     */
    public static x8.c_2 getCapacityFor(int rows) {
        int i = r3.a_2.a(rows);
        if (i == 0) {
            return x8.c_2.a(9);
        }
        if (i != 1) {
            return x8.c_2.a(40);
        }
        return x8.c_2.a(26);
    }

    /**
     * Adds every one-step extension starting at position from, each chained to previous and built
     * with byMode. That means one byte edge per encoder able to encode the character, a
     * one-character Kanji edge, an alphanumeric edge of one or two characters, and a numeric edge
     * of one to three.
     */
    public void encodeSegments(x8.c_2 byMode, y8.d_2[][][] edges, int from, y8.d_2 previous) {
        String content = (String) this.source;
        v8.c_2 encoderSet = (v8.c_2) this.helper;
        CharsetEncoder[] currentEncoders = encoderSet.a;
        CharsetEncoder[] encoders = encoderSet.a;
        int toEncoderIndex = currentEncoders.length;
        int encoderIndex = encoderSet.b;
        // With a priority index b set and able to encode the character, only that encoder is
        // tried. With b = 1 and three encoders, only index 1 runs. Otherwise every encoder from 0
        // is tried.
        if (encoderIndex >= 0) {
            char c = content.charAt(from);
            if (encoders[encoderIndex].canEncode("" + c)) {
                // Only the priority encoder is tried when it can encode this character
                toEncoderIndex = encoderIndex + 1;
            } else {
                encoderIndex = 0;
            }
        } else {
            encoderIndex = 0;
        }
        while (encoderIndex < toEncoderIndex) {
            char c2 = content.charAt(from);
            if (encoders[encoderIndex].canEncode("" + c2)) {
                y8.d_2 edge = new y8.d_2(this, x8.b_2.BYTE, from, encoderIndex, 1, previous, byMode);
                addPath(edges, from, edge);
            }
            encoderIndex++;
        }
        char c3 = content.charAt(from);
        if (isCharSupported(x8.b_2.KANJI, c3)) {
            y8.d_2 edge2 = new y8.d_2(this, x8.b_2.KANJI, from, 0, 1, previous, byMode);
            addPath(edges, from, edge2);
        }
        // eciModeOverhead holds the text length here and stops the lookahead at the end of the
        // text.
        int eciModeOverhead = content.length();
        char charCount = content.charAt(from);
        x8.b_2 alphaNumericMode = x8.b_2.ALPHANUMERIC;
        if (isCharSupported(alphaNumericMode, charCount)) {
            int to = from + 1;
            int toEnd = 1;
            if (to < eciModeOverhead && isCharSupported(alphaNumericMode, content.charAt(to))) {
                toEnd = 2;
            }
            y8.d_2 edge3 = new y8.d_2(this, alphaNumericMode, from, 0, toEnd, previous, byMode);
            addPath(edges, from, edge3);
        }
        char c4 = content.charAt(from);
        x8.b_2 numericMode = x8.b_2.NUMERIC;
        if (isCharSupported(numericMode, c4)) {
            int to2 = from + 1;
            int toEnd2 = 1;
            // The numeric run grows while the next characters also pass. If positions from and
            // from+1 pass but from+2 does not, toEnd is 2.
            if (to2 < eciModeOverhead && isCharSupported(numericMode, content.charAt(to2))) {
                int to3 = from + 2;
                toEnd2 = 2;
                if (to3 < eciModeOverhead && isCharSupported(numericMode, content.charAt(to3))) {
                    toEnd2 = 3;
                }
            }
            y8.d_2 edge4 = new y8.d_2(this, numericMode, from, 0, toEnd2, previous, byMode);
            addPath(edges, from, edge4);
        }
    }

    /**
     * Sizes the table as edges[length + 1][encoders][4], seeds it from position 0, and then visits
     * rows in increasing order, extending each stored edge from its row. The cheapest edge in the
     * final row, by f, ends the chosen path and is wrapped with this helper and byMode in an
     * a3.o_2.
     */
    public a3.o_2 encode(x8.c_2 byMode) throws i1.h_2 {
        y8.d_2 result;
        String content = (String) this.source;
        int contentLength = content.length();
        v8.c_2 encoderSet = (v8.c_2) this.helper;
        CharsetEncoder[] currentEncoders = encoderSet.a;
        CharsetEncoder[] encoders = encoderSet.a;
        Class cls = y8.d_2.class;
        int encoderCount = currentEncoders.length;
        int[] dimensions = new int[3];
        dimensions[2] = 4;
        dimensions[1] = encoderCount;
        dimensions[0] = contentLength + 1;
        y8.d_2[][][] edges = (y8.d_2[][][]) Array.newInstance((Class<?>) cls, dimensions);
        encodeSegments(byMode, edges, 0, null);
        for (int i = 1; i <= contentLength; i++) {
            for (int j = 0; j < encoders.length; j++) {
                for (int k = 0; k < 4; k++) {
                    y8.d_2 edge = edges[i][j][k];
                    // The row at contentLength is only read for the result and never extended.
                    if (edge != null && i < contentLength) {
                        encodeSegments(byMode, edges, i, edge);
                    }
                }
            }
        }
        int minimumCost = Integer.MAX_VALUE;
        int minimumCostMode = -1;
        int minimumCostFinalMode = -1;
        for (int j2 = 0; j2 < encoders.length; j2++) {
            for (int k2 = 0; k2 < 4; k2++) {
                y8.d_2 edge2 = edges[contentLength][j2][k2];
                // Strict < keeps the first cheapest edge in encoder-then-slot order when costs
                // tie.
                if (edge2 != null && edge2.f < minimumCost) {
                    minimumCostFinalMode = j2;
                    minimumCostMode = k2;
                    minimumCost = edge2.f;
                }
            }
        }
        // An empty final row means no path reached the end, and the text is reported in an i1.h_2.
        if (minimumCostFinalMode >= 0) {
            result = edges[contentLength][minimumCostFinalMode][minimumCostMode];
        } else {
            throw new i1.h_2(HashCombiner.join("Internal error: failed to encode \"", content, "\""));
        }
        return new a3.o_2(this, byMode, result);
    }

    /**
     * Uses the request's own URL unless dirty is set or that URL is empty, in which case the
     * fallback in helper is used. With no URL at all it throws z4.a0_2 wrapping an
     * IllegalStateException. Otherwise the session's d(), the URL, the request data and the
     * properties go to u6.e_2.p.
     */
    public z4.z_2 buildLicenseRequest(UUID schemeUuid, z4.s_2 request) throws z4.a0_2 {
        String licenseUrl = request.b;
        if (this.dirty || TextUtils.isEmpty(licenseUrl)) {
            licenseUrl = (String) this.helper;
        }
        if (TextUtils.isEmpty(licenseUrl)) {
            Map emptyResponseHeaders = Collections.emptyMap();
            Uri emptyUri = Uri.EMPTY;
            android.support.v4.media.session.b_2.v(emptyUri, "The uri must be set.");
            throw new z4.a0_2(new u4.m_2(emptyUri, 1, null, emptyResponseHeaders, 0L, -1L, null, 0), emptyUri, b2_2.o, 0L, new IllegalStateException("No license URL"));
        }
        HashMap<String, String> requestProperties = new HashMap<>();
        // p4.j_2.f selects text/xml, p4.j_2.d selects application/json, and any other scheme gets
        // application/octet-stream.
        String playClause = p4.j_2.f.equals(schemeUuid) ? "text/xml" : p4.j_2.d.equals(schemeUuid) ? "application/json" : "application/octet-stream";
        requestProperties.put("Content-Type", playClause);
        if (p4.j_2.f.equals(schemeUuid)) {
            requestProperties.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
        // The copy is taken under the map's own lock. Entries in map replace the Content-Type or
        // SOAPAction set above when the keys match.
        synchronized (this.map) {
            requestProperties.putAll((HashMap) this.map);
        }
        return u6.e_2.p(((a3.w_2) this.source).d(), licenseUrl, request.a, requestProperties);
    }

    /**
     * Wraps the raw provisioning bytes as {"signedRequest":"…"} using UTF-8 for the fixed parts.
     * It passes the result to u6.e_2.p with Content-Type from q8.a_2.i and a Content-Length
     * header.
     */
    public z4.z_2 buildProvisionRequest(z4.t_2 provisionRequest) throws z4.a0_2 {
        String url = provisionRequest.b;
        String str = "{\"signedRequest\":\"";
        byte[][] data = {str.getBytes(StandardCharsets.UTF_8), provisionRequest.a, "\"}".getBytes(StandardCharsets.UTF_8)};
        // The sum is kept in a long so the check below can detect a total beyond int range instead
        // of wrapping. With 100 request bytes the parts are 18, 100 and 2, giving 120.
        long totalLength = 0;
        for (int i = 0; i < 3; i++) {
            totalLength += data[i].length;
        }
        int referable2 = (int) totalLength;
        android.support.v4.media.session.b_2.q("the total number of elements (%s) in the arrays must fit in an int", totalLength == ((long) referable2), totalLength);
        byte[] bytes = new byte[referable2];
        int i2 = 0;
        // Copies the three parts in order, with i2 as the running write offset.
        for (int i3 = 0; i3 < 3; i3++) {
            byte[] part = data[i3];
            System.arraycopy(part, 0, bytes, i2, part.length);
            i2 += part.length;
        }
        u4.h_2 mediaDrm = ((a3.w_2) this.source).d();
        String debugString = q8.a_2.i.toString();
        String concat = String.valueOf(bytes.length);
        n8.s_2.d("Content-Type", debugString);
        n8.s_2.d("Content-Length", concat);
        return u6.e_2.p(mediaDrm, url, bytes, b2_2.f(2, new Object[]{"Content-Type", debugString, "Content-Length", concat}, null));
    }

    /**
     * Does nothing unless dirty is true. Otherwise it hands an a3.f0_2 of kind 16 to the handler's
     * e and clears dirty, so a second call does nothing until dirty is set again.
     */
    public void maybeNotify() {
        s4.h0_2 handler = (s4.h0_2) this.map;
        if (!this.dirty) {
            return;
        }
        handler.e(new a3.f0_2(16, this));
        this.dirty = false;
    }

    @Override
    public void l(j5.c0_2 seekMap) {
        ((j5.p_2) this.source).l(seekMap);
    }

    /**
     * After forwarding m, sets i on every wrapped type-3 output, but only if a track of a type
     * other than 3 or 5 was requested.
     */
    @Override
    public void m() {
        SparseArray map = (SparseArray) this.map;
        ((j5.p_2) this.source).m();
        if (this.dirty) {
            for (int i = 0; i < map.size(); i++) {
                ((g6.n_2) map.valueAt(i)).i = true;
            }
        }
    }

    @Override
    public j5.k0_2 r(int trackId, int trackType) {
        SparseArray map = (SparseArray) this.map;
        j5.p_2 output = (j5.p_2) this.source;
        // Types 3 and 5 leave dirty unchanged, and any other type sets it.
        if (trackType != 3 && trackType != 5) {
            this.dirty = true;
        }
        if (trackType != 3) {
            return output.r(trackId, trackType);
        }
        // Type-3 outputs are wrapped once per track id in a g6.n_2 with the g6.j_2, and later
        // calls with the same id reuse that wrapper.
        g6.n_2 trackOutput = (g6.n_2) map.get(trackId);
        if (trackOutput != null) {
            return trackOutput;
        }
        g6.n_2 bundledTrackOutput = new g6.n_2(output.r(trackId, trackType), (g6.j_2) this.helper);
        map.put(trackId, bundledTrackOutput);
        return bundledTrackOutput;
    }
}
