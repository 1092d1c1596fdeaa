// Stand-in for Minecraft's chat Component: literal or translatable text.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) { return new Component(text); }
    public static Component translatable(String key) { return new Component(key); }

    /** literal */
    public static Component m_237113_(String text) { return literal(text); }
    /** empty */
    public static Component m_237119_() { return literal(""); }

    /** The text; a translatable component shows its key, as the game does without a language file. */
    public String getString() { return text; }

    @Override public String toString() { return text; }
    /**
     * A literal and a translatable with the same text compare equal here, unlike the game.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Component c && c.text.equals(text);
    }
    @Override public int hashCode() { return text.hashCode(); }
}
