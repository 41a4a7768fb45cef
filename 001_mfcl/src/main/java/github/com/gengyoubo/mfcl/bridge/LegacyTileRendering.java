/*
 * Renders one tile entity through its legacy special renderer inside the legacy context, and
 * returns the captured primitives with icons resolved. The constructor looks up the renderer
 * dispatcher and the two reflective methods once. capture asks the dispatcher for the tile's
 * renderer, opens a LegacyWorldGraphics frame, draws, and resolves the frame's primitives against
 * the item icon layout. view is a separate setup step. It positions the client's player in a given
 * world and copies that world, player, position and angles into the dispatcher, the entity render
 * manager and ActiveRenderInfo before rendering.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.util.List;

/** Captures a tile entity special renderer frame and resolves its vertices against the icon layout. */
public final class LegacyTileRendering {
    private final LegacyServices services;
    /**
     * The dispatcher instance read from its static field at construction; later calls reuse it
     * rather than reading the field again.
     */
    private final Object dispatcher;
    private final Method renderer;
    private final Method draw;

    public LegacyTileRendering(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        Class<?> type = loader.loadClass("net.minecraft.client.renderer.tileentity."
                + "TileEntityRendererDispatcher");
        dispatcher = type.getField("field_147556_a").get(null);
        renderer = type.getMethod("func_147547_b", loader.loadClass("net.minecraft.tileentity.TileEntity"));
        draw = loader.loadClass("net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer")
                .getMethod("func_147500_a",
                loader.loadClass("net.minecraft.tileentity.TileEntity"), double.class, double.class,
                double.class, float.class);
    }

    /**
     * A null tile reports false without reaching the dispatcher.
     */
    public boolean hasRenderer(Object tile) throws Exception {
        return tile != null && renderer.invoke(dispatcher, tile) != null;
    }

    /**
     * Draws with the tile at the origin, so no offset is applied.
     */
    public List<LegacyVertexStream.Primitive> capture(Object tile, float ticks) throws Exception {
        return capture(tile, ticks, 0.0, 0.0, 0.0);
    }

    /**
     * The frame is translated by the negated position and the renderer then draws at that
     * position, so the offsets cancel. With x = 10, the renderer offsets by 10 on top of a -10
     * translation, and vertices land relative to the tile origin. A null tile or a tile without a
     * renderer yields an empty list, and no frame is opened.
     */
    public List<LegacyVertexStream.Primitive> capture(Object tile, float ticks, double x, double y,
            double z) throws Exception {
        return services.items().inLegacy(() -> {
            Object implementation = tile == null ? null : renderer.invoke(dispatcher, tile);
            if (implementation == null) return List.of();
            // Try-with-resources closes the frame even when the draw throws, and primitives are
            // read before it closes.
            try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
                LegacyWorldGraphics.translate(-x, -y, -z);
                draw.invoke(implementation, tile, x, y, z, ticks);
                return LegacyIconResolver.resolve(frame.primitives(), services.items().iconLayout());
            }
        });
    }

    /**
     * Must be called before capture when a renderer needs world or viewer state, since capture
     * sets none of it. Runs inside inLegacy so the legacy classes resolve under the legacy
     * context.
     */
    public void view(Object world, double x, double y, double z, float yaw, float pitch,
            int ticks) throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            // Runs before the client's player field is read, which the code below then
            // dereferences.
            services.containers().preparePlayer();
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            Object client = mc.getMethod("func_71410_x").invoke(null);
            Object player = mc.getField("field_71439_g").get(client);
            Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
            entity.getField("field_70170_p").set(player, world);
            // All three position fields per axis get the same value, so whichever of them a
            // renderer reads, it sees one consistent location.
            for (String name : List.of("field_70165_t", "field_70169_q", "field_70142_S")) {
                entity.getField(name).setDouble(player, x);
            }
            for (String name : List.of("field_70163_u", "field_70167_r", "field_70137_T")) {
                entity.getField(name).setDouble(player, y);
            }
            for (String name : List.of("field_70161_v", "field_70166_s", "field_70136_U")) {
                entity.getField(name).setDouble(player, z);
            }
            entity.getField("field_70177_z").setFloat(player, yaw);
            entity.getField("field_70125_A").setFloat(player, pitch);
            entity.getField("field_70173_aa").setInt(player, ticks);
            // The client is given the player as a second reference as well, so code reading either
            // field finds the same entity.
            mc.getField("field_71451_h").set(client, player);
            Class<?> dispatcherType = loader.loadClass("net.minecraft.client.renderer."
                    + "tileentity.TileEntityRendererDispatcher");
            dispatcherType.getField("field_147550_f").set(dispatcher, world);
            dispatcherType.getField("field_147551_g").set(dispatcher, player);
            // These position fields are static, hence the null target, while world and player
            // above are set on the dispatcher instance.
            dispatcherType.getField("field_147554_b").setDouble(null, x);
            dispatcherType.getField("field_147555_c").setDouble(null, y);
            dispatcherType.getField("field_147552_d").setDouble(null, z);
            Class<?> managerType = loader.loadClass("net.minecraft.client.renderer."
                    + "entity.RenderManager");
            Object manager = managerType.getField("field_78727_a").get(null);
            managerType.getField("field_78722_g").set(manager, world);
            managerType.getField("field_78734_h").set(manager, player);
            managerType.getField("field_78735_i").setFloat(manager, yaw);
            managerType.getField("field_78732_j").setFloat(manager, pitch);
            managerType.getField("field_78725_b").setDouble(null, x);
            managerType.getField("field_78726_c").setDouble(null, y);
            managerType.getField("field_78723_d").setDouble(null, z);
            Class<?> active = loader.loadClass("net.minecraft.client.renderer.ActiveRenderInfo");
            // The five values below follow from yaw and pitch in degrees. Example: yaw 0 and pitch
            // 0 give 1, 0, 0, 0, 1; yaw 90 and pitch 0 give about 0, 1, 0, 0, 1.
            double yawRadians = Math.toRadians(yaw);
            double pitchRadians = Math.toRadians(pitch);
            active.getField("field_74588_d").setFloat(null, (float) Math.cos(yawRadians));
            active.getField("field_74589_e").setFloat(null, (float) Math.sin(yawRadians));
            active.getField("field_74586_f").setFloat(null, (float) (-Math.sin(yawRadians) * Math.sin(pitchRadians)));
            active.getField("field_74587_g").setFloat(null, (float) (Math.cos(yawRadians) * Math.sin(pitchRadians)));
            active.getField("field_74596_h").setFloat(null, (float) Math.cos(pitchRadians));
            // inLegacy takes a value-returning callback, so this setup returns null.
            return null;
        });
    }
}
