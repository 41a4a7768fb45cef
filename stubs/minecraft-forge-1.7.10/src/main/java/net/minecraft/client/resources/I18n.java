// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.I18n: the client's current locale.
package net.minecraft.client.resources;

public final class I18n {
    private static Locale field_135054_a;

    private I18n() {}
}
