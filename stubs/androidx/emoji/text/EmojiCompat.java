// Stand-in for androidx.emoji's EmojiCompat: no emoji font here, so process() hands the text back unchanged.
package androidx.emoji.text;

public class EmojiCompat {
    private static EmojiCompat instance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class Config {

        public Config setReplaceAll(boolean replaceAll) {
            return this;
        }
    }
}
