// Stand-in for Minecraft's CompoundTag: named values, with the readable and SRG names the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }
    public boolean isEmpty() { return values.isEmpty(); }
    public void remove(String key) { values.remove(key); }
    public Set<String> getAllKeys() { return values.keySet(); }

    public void putString(String key, String v) { values.put(key, v); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, (byte) (v ? 1 : 0)); }
    /**
     * The array is cloned on the way in, where the game's tag keeps the caller's array, so later
     * writes to it show through.
     */
    public void putIntArray(String key, int[] v) { values.put(key, v.clone()); }
    public void put(String key, CompoundTag v) { values.put(key, v); }

    /** Stored as four ints, as the game does. */
    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    /**
     * A stored float is truncated toward zero here (-1.5 gives -1), where the game floors it (-1.5
     * gives -2).
     */
    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public float getFloat(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }
    public boolean getBoolean(String key) { return getInt(key) != 0; }
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] a ? a.clone() : new int[0]; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public boolean hasUUID(String key) { return values.get(key) instanceof int[] a && a.length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof CompoundTag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return c;
    }

    /** getUUID */
    public UUID m_128342_(String key) { return getUUID(key); }
    /** putFloat */
    public void m_128350_(String key, float v) { putFloat(key, v); }
    /** putString */
    public void m_128359_(String key, String v) { putString(key, v); }
    /** putUUID */
    public void m_128362_(String key, UUID v) { putUUID(key, v); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { putBoolean(key, v); }
    /** hasUUID */
    public boolean m_128403_(String key) { return hasUUID(key); }
    /** putInt */
    public void m_128405_(String key, int v) { putInt(key, v); }
    /** contains */
    public boolean m_128441_(String key) { return contains(key); }
    /** getInt */
    public int m_128451_(String key) { return getInt(key); }
    /** isEmpty */
    public boolean m_128456_() { return isEmpty(); }
    /** getFloat */
    public float m_128457_(String key) { return getFloat(key); }
    /** getString */
    public String m_128461_(String key) { return getString(key); }
    /** getCompound */
    public CompoundTag m_128469_(String key) { return getCompound(key); }
    /** getBoolean */
    public boolean m_128471_(String key) { return getBoolean(key); }
    /** remove */
    public void m_128473_(String key) { remove(key); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompoundTag t) || !t.values.keySet().equals(values.keySet())) return false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object other = t.values.get(e.getKey());
            if (e.getValue() instanceof int[] a ? !(other instanceof int[] b && java.util.Arrays.equals(a, b)) : !e.getValue().equals(other)) {
                return false;
            }
        }
        return true;
    }

    @Override public int hashCode() { return values.keySet().hashCode(); }
    @Override public String toString() { return values.toString(); }
}
