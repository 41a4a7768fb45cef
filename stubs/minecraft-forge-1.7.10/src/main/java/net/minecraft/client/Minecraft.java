// Stand-in for Minecraft 1.7.10's net.minecraft.client.Minecraft: the client's shared objects; MFCL allocates it and fills the fields.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.LanguageManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Timer;

public class Minecraft {
    private static Minecraft field_71432_P;
    public File field_71412_D;
    private IResourceManager field_110451_am;
    public GameSettings field_71474_y;
    private Timer field_71428_T;
    public int field_71443_c;
    public int field_71440_d;
    public FontRenderer field_71466_p;
    public FontRenderer field_71464_q;
    public GuiIngame field_71456_v;
    public TextureManager field_71446_o;
    public EntityRenderer field_71460_t;
    private SoundHandler field_147127_av;
    private LanguageManager field_135017_as;
    public WorldClient field_71441_e;
    public GuiScreen field_71462_r;
    public EntityPlayer field_71439_g;
    public PlayerControllerMP field_71442_b;
    public EntityLivingBase field_71451_h;

    /** The instance. */
    public static Minecraft func_71410_x() {
        return field_71432_P;
    }

    /** Shows the screen, none for the game (MFCL replaces the body). */
    public void func_147108_a(GuiScreen screen) {}

    /** Gives the game the mouse (MFCL replaces the body). */
    public void func_71381_h() {}

    /** Takes the mouse from the game (MFCL replaces the body). */
    public void func_71364_i() {}

    /** The texture manager. */
    public TextureManager func_110434_K() {
        return field_71446_o;
    }

    public SoundHandler func_147118_V() {
        return field_147127_av;
    }

    /** The resource manager. */
    public IResourceManager func_110442_L() {
        return field_110451_am;
    }
}
