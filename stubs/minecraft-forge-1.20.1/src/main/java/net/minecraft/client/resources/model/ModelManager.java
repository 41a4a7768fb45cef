// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.model.ModelManager: the baked models by location, else the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelManager {
    private static final TextureAtlasSprite MISSING_SPRITE =
            new TextureAtlasSprite(new SpriteContents(MissingTextureAtlasSprite.m_118071_()), 0F, 1F, 0F, 1F);
    private final BakedModel missing = new BakedModel() {
        @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return List.of();
        }

        @Override public boolean m_7539_() { return false; }

        @Override public TextureAtlasSprite m_6160_() { return MISSING_SPRITE; }
    };

    /** bakedRegistry: the host puts the baking result here, as the model reload does. */
    public Map<ModelResourceLocation, BakedModel> f_119397_ = new HashMap<>();

    public BakedModel m_119409_() { return missing; }

    /** getModel: the baked model of a location, or the missing model. */
    public BakedModel m_119422_(ModelResourceLocation location) { return f_119397_.getOrDefault(location, missing); }
}
