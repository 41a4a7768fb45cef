// Stand-in for Minecraft 1.7.10's net.minecraft.client.resources.LanguageManager: the current language code.
package net.minecraft.client.resources;

import net.minecraft.client.resources.data.IMetadataSerializer;

public final class LanguageManager {
    private final String currentLanguage;

    public LanguageManager(IMetadataSerializer serializer, String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }
}
