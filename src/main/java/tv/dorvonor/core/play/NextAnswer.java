/*
 * Immutable value pairing a copy id, a token and a quality string with a Chooser. The constructor
 * stores each argument without checks, so a null passes straight through to its getter.
 */
package tv.dorvonor.core.play;

public final class NextAnswer {
    private final String copyId;
    private final String token;
    private final String quality;
    private final Chooser chooser;

    public NextAnswer(String copyId, String token, String quality, Chooser chooser) {
        this.copyId = copyId;
        this.token = token;
        this.quality = quality;
        this.chooser = chooser;
    }

    public final String getCopyId() {
        return this.copyId;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getQuality() {
        return this.quality;
    }

    public final Chooser getChooser() {
        return this.chooser;
    }
}
