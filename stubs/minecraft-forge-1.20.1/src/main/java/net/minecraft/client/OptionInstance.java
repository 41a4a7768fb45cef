// Stand-in for Minecraft 1.20.1's net.minecraft.client.OptionInstance: one option value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }

    public void m_231514_(T value) { this.value = value; }
}
