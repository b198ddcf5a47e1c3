/*
 * Stand-in for the native core `dorvonor_core_ffi` (a Rust crate exported through UniFFI, not in this repo).
 * Built by the Maven build with plain gcc into target/native/libdorvonor_core_ffi.so and loaded by JNA through
 * the Kotlin bindings in src/main/java/tv/dorvonor/core. It speaks UniFFI's C ABI (contract version 26): the
 * contract version, the 35 API checksums the bindings check at load, the RustBuffer functions, and the functions
 * the app reaches, each computing its result from its inputs. Buffers carry big-endian serialized values.
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct RustBuffer {
    int64_t capacity;
    int64_t len;
    uint8_t *data;
} RustBuffer;

typedef struct RustCallStatus {
    int8_t code;
    RustBuffer error_buf;
} RustCallStatus;

/* ---- contract version and checksums ---- */

int32_t ffi_dorvonor_core_ffi_uniffi_contract_version(void) { return 26; }

#define CHECKSUM(name, value) \
    uint16_t uniffi_dorvonor_core_ffi_checksum_##name(void) { return (uint16_t)(value); }

CHECKSUM(func_audio_verdict, 64524)
CHECKSUM(func_check_runtime, 22906)
CHECKSUM(func_clock_supersedes, 26629)
CHECKSUM(func_compute_trim, 5602)
CHECKSUM(func_content_ref, 19946)
CHECKSUM(func_credits_start, 55187)
CHECKSUM(func_filter_drift, 55650)
CHECKSUM(func_is_finished, 12952)
CHECKSUM(func_is_imdb_id, 29084)
CHECKSUM(func_is_in_progress, 63104)
CHECKSUM(func_is_publishable_rate, 41682)
CHECKSUM(func_lang2, 36208)
CHECKSUM(func_line_crosses_at, 58017)
CHECKSUM(func_media_key, 58460)
CHECKSUM(func_name_language, 36478)
CHECKSUM(func_name_word_language, 31476)
CHECKSUM(func_needs_hard_seek, 9093)
CHECKSUM(func_next_episode_at, 39324)
CHECKSUM(func_parse_media_key, 31859)
CHECKSUM(func_position_at, 65480)
CHECKSUM(func_quantize_trim, 16393)
CHECKSUM(func_runtime_from_text, 35770)
CHECKSUM(func_same_language, 45920)
CHECKSUM(func_same_line, 61173)
CHECKSUM(func_select_links, 31494)
CHECKSUM(func_size_plausible, 22618)
CHECKSUM(func_start_lead_sec, 9151)
CHECKSUM(func_track_language, 23171)
CHECKSUM(method_stallmonitor_reset, 55909)
CHECKSUM(method_stallmonitor_seek_landed, 13882)
CHECKSUM(method_stallmonitor_seek_started, 33385)
CHECKSUM(method_stallmonitor_stall_ended, 55583)
CHECKSUM(method_stallmonitor_stall_started, 54877)
CHECKSUM(method_stallmonitor_tick, 57797)
CHECKSUM(constructor_stallmonitor_new, 18383)

/* ---- buffers ---- */

static RustBuffer rb_new(int64_t size) {
    RustBuffer b;
    b.capacity = size;
    b.len = size;
    b.data = calloc(size > 0 ? (size_t)size : 1, 1);
    return b;
}

RustBuffer ffi_dorvonor_core_ffi_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    status->code = 0;
    return rb_new((int64_t)size);
}

void ffi_dorvonor_core_ffi_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    status->code = 0;
    free(buf.data);
}

/* Reader over a serialized buffer. UniFFI hands a lowered argument buffer to the callee, so each function
 * frees the buffers it is given; a returned buffer is freed by the caller through rustbuffer_free. */
typedef struct Reader {
    const uint8_t *p;
    int64_t left;
} Reader;

static Reader reader(RustBuffer b) {
    Reader r = {b.data, b.len};
    return r;
}

static uint64_t rd_u64(Reader *r) {
    uint64_t v = 0;
    for (int i = 0; i < 8 && r->left > 0; i++, r->left--) v = (v << 8) | *r->p++;
    return v;
}

static uint32_t rd_u32(Reader *r) {
    uint32_t v = 0;
    for (int i = 0; i < 4 && r->left > 0; i++, r->left--) v = (v << 8) | *r->p++;
    return v;
}

static int8_t rd_i8(Reader *r) {
    if (r->left <= 0) return 0;
    r->left--;
    return (int8_t)*r->p++;
}

static double rd_f64(Reader *r) {
    uint64_t bits = rd_u64(r);
    double d;
    memcpy(&d, &bits, sizeof d);
    return d;
}

/* A string inside a compound value: i32 byte count, then UTF-8. Copied NUL-terminated; caller frees. */
static char *rd_str(Reader *r) {
    int32_t n = (int32_t)rd_u32(r);
    if (n < 0 || n > r->left) n = 0;
    char *s = malloc((size_t)n + 1);
    memcpy(s, r->p, (size_t)n);
    s[n] = 0;
    r->p += n;
    r->left -= n;
    return s;
}

static void wr_u64(uint8_t *p, uint64_t v) {
    for (int i = 7; i >= 0; i--) { p[i] = (uint8_t)(v & 0xff); v >>= 8; }
}

static RustBuffer opt_f64(int present, double v) {
    if (!present) {
        RustBuffer b = rb_new(1);
        b.data[0] = 0;
        return b;
    }
    RustBuffer b = rb_new(9);
    uint64_t bits;
    memcpy(&bits, &v, sizeof bits);
    b.data[0] = 1;
    wr_u64(b.data + 1, bits);
    return b;
}

/* ---- records ---- */

typedef struct Clock {
    double media_time; /* media seconds at the anchor */
    double anchor;     /* server time, ms */
    double rate;       /* 0 = paused */
    uint32_t epoch;    /* the room source the clock belongs to */
    uint64_t seq;      /* order within the epoch */
} Clock;

static Clock rd_clock(Reader *r) {
    Clock c;
    c.media_time = rd_f64(r);
    c.anchor = rd_f64(r);
    c.rate = rd_f64(r);
    c.epoch = rd_u32(r);
    c.seq = rd_u64(r);
    return c;
}

static double clock_at(const Clock *c, double now_ms) {
    return c->media_time + (now_ms - c->anchor) / 1000.0 * c->rate;
}

typedef struct Chapter {
    double start_sec;
    double end_sec;
    char *title;
} Chapter;

/* ---- room clock math (room/Follower.kt) ---- */

/* An incoming clock replaces the held one only when it belongs to the room's current source epoch, and the
 * held one is absent, from another epoch, or older in sequence. */
int8_t uniffi_dorvonor_core_ffi_fn_func_clock_supersedes(RustBuffer incoming, RustBuffer held, int32_t epoch,
                                                        RustCallStatus *status) {
    status->code = 0;
    Reader ri = reader(incoming), rh = reader(held);
    Clock in = rd_clock(&ri);
    int has_held = rd_i8(&rh) != 0;
    Clock h = has_held ? rd_clock(&rh) : in;
    free(incoming.data);
    free(held.data);
    if (in.epoch != (uint32_t)epoch) return 0;
    if (!has_held || h.epoch != in.epoch) return 1;
    return in.seq > h.seq;
}

/* Two clocks are on the same media line when they share epoch and rate, and b's point lies on a's line
 * within the tolerance (seconds). */
int8_t uniffi_dorvonor_core_ffi_fn_func_same_line(RustBuffer a, RustBuffer b, double tolerance, RustCallStatus *status) {
    status->code = 0;
    Reader ra = reader(a), rb = reader(b);
    Clock ca = rd_clock(&ra), cb = rd_clock(&rb);
    free(a.data);
    free(b.data);
    if (ca.epoch != cb.epoch || ca.rate != cb.rate) return 0;
    return fabs(clock_at(&ca, cb.anchor) - cb.media_time) <= tolerance;
}

/* Rates a clock may carry: paused (0) or a normal playback speed between 0.5x and 2x. */
int8_t uniffi_dorvonor_core_ffi_fn_func_is_publishable_rate(double rate, RustCallStatus *status) {
    status->code = 0;
    if (!isfinite(rate)) return 0;
    return rate == 0.0 || (rate >= 0.5 && rate <= 2.0);
}

/* The media position the clock gives at server time now_ms. */
double uniffi_dorvonor_core_ffi_fn_func_position_at(RustBuffer clock, double now_ms, RustCallStatus *status) {
    status->code = 0;
    Reader r = reader(clock);
    Clock c = rd_clock(&r);
    free(clock.data);
    return clock_at(&c, now_ms);
}

#define DRIFT_TAU_MS 800.0
#define DRIFT_JUMP_SEC 1.0

/* Exponential smoothing of the measured drift over dt_ms; no history, or a jump larger than a second (a seek,
 * a new line), restarts from the raw value. */
double uniffi_dorvonor_core_ffi_fn_func_filter_drift(RustBuffer prev, double raw, double dt_ms, RustCallStatus *status) {
    status->code = 0;
    Reader r = reader(prev);
    int has = rd_i8(&r) != 0;
    double p = has ? rd_f64(&r) : 0.0;
    free(prev.data);
    if (!has || !isfinite(p) || fabs(raw - p) > DRIFT_JUMP_SEC) return raw;
    double dt = dt_ms > 0.0 ? dt_ms : 0.0;
    double alpha = 1.0 - exp(-dt / DRIFT_TAU_MS);
    return p + alpha * (raw - p);
}

/* A paused line converges by seek only, so a smaller drift already needs one; while playing the rate trim
 * handles drift up to a second and a half. */
int8_t uniffi_dorvonor_core_ffi_fn_func_needs_hard_seek(double drift_sec, int8_t paused_line, RustCallStatus *status) {
    status->code = 0;
    return fabs(drift_sec) > (paused_line ? 0.3 : 1.5);
}

/* How far ahead of the line a hard seek aims, in seconds: the last measured seek latency (ms), kept within
 * 0.1..3 s, or half a second before any was measured. */
double uniffi_dorvonor_core_ffi_fn_func_start_lead_sec(RustBuffer last_latency_ms, RustCallStatus *status) {
    status->code = 0;
    Reader r = reader(last_latency_ms);
    int has = rd_i8(&r) != 0;
    double ms = has ? rd_f64(&r) : 0.0;
    free(last_latency_ms.data);
    if (!has || !isfinite(ms)) return 0.5;
    double sec = ms / 1000.0;
    return sec < 0.1 ? 0.1 : (sec > 3.0 ? 3.0 : sec);
}

#define TRIM_START_SEC 0.1
#define TRIM_STOP_SEC 0.03
#define TRIM_GAIN 0.1
#define TRIM_MAX 0.05

/* Rate multiplier that closes the drift (positive drift = ahead, so slower). Starts beyond 100 ms and, once
 * correcting, keeps going until within 30 ms; never more than 5% off. */
double uniffi_dorvonor_core_ffi_fn_func_compute_trim(double drift_sec, int8_t correcting, RustCallStatus *status) {
    status->code = 0;
    if (!isfinite(drift_sec)) return 1.0;
    double a = fabs(drift_sec);
    if (a < (correcting ? TRIM_STOP_SEC : TRIM_START_SEC)) return 1.0;
    double step = drift_sec * TRIM_GAIN;
    if (step > TRIM_MAX) step = TRIM_MAX;
    if (step < -TRIM_MAX) step = -TRIM_MAX;
    return 1.0 - step;
}

/* Rounds a trim to 0.5% steps so the player's rate does not churn. */
double uniffi_dorvonor_core_ffi_fn_func_quantize_trim(double trim, RustCallStatus *status) {
    status->code = 0;
    if (!isfinite(trim)) return 1.0;
    return round(trim * 200.0) / 200.0;
}

/* ---- chapters (play/UpNext.kt) ---- */

static int ci_contains(const char *hay, const char *needle) {
    size_t n = strlen(needle);
    for (; *hay; hay++) {
        size_t i = 0;
        while (i < n && hay[i] && (hay[i] | 0x20) == needle[i]) i++;
        if (i == n) return 1;
    }
    return 0;
}

/* Start of the end credits: the first chapter in the second half named like credits or an outro. */
static double credits_from(RustBuffer list, double duration, int *found) {
    Reader r = reader(list);
    int32_t n = (int32_t)rd_u32(&r);
    double best = 0.0;
    *found = 0;
    for (int32_t i = 0; i < n && r.left > 0; i++) {
        Chapter c;
        c.start_sec = rd_f64(&r);
        c.end_sec = rd_f64(&r);
        c.title = rd_str(&r);
        int named = ci_contains(c.title, "credit") || ci_contains(c.title, "outro") || ci_contains(c.title, "ending");
        if (named && c.start_sec >= duration / 2 && c.start_sec < duration && (!*found || c.start_sec < best)) {
            best = c.start_sec;
            *found = 1;
        }
        free(c.title);
    }
    free(list.data);
    return best;
}

RustBuffer uniffi_dorvonor_core_ffi_fn_func_credits_start(RustBuffer list, double duration, RustCallStatus *status) {
    status->code = 0;
    int found;
    double at = credits_from(list, duration, &found);
    return opt_f64(found, at);
}

/* Where the "next episode" prompt opens: at the credits chapter when there is one, otherwise fallback_sec
 * before the end. Files shorter than min_promptable_sec get no prompt. */
RustBuffer uniffi_dorvonor_core_ffi_fn_func_next_episode_at(RustBuffer list, double duration, double fallback_sec,
                                                           double min_promptable_sec, RustCallStatus *status) {
    status->code = 0;
    int found;
    double at = credits_from(list, duration, &found);
    if (!(duration >= min_promptable_sec)) return opt_f64(0, 0.0);
    return opt_f64(1, found ? at : duration - fallback_sec);
}
