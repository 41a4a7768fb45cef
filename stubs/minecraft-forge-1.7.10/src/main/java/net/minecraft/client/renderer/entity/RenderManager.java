// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.RenderManager: the renderers' shared objects.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public final class RenderManager {
    /**
     * Holds no entity renderers, unlike the real manager, whose constructor registers them by
     * class.
     */
    public static final RenderManager field_78727_a = new RenderManager();
    public static double field_78725_b;
    public static double field_78726_c;
    public static double field_78723_d;
    public ItemRenderer field_78721_f;
    public TextureManager field_78724_e;
    private FontRenderer field_78736_p;
    public GameSettings field_78733_k;
    public World field_78722_g;
    public EntityLivingBase field_78734_h;
    public float field_78735_i;
    public float field_78732_j;
}
