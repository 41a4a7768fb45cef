/*
 * query turns every host entity in a box into a snapshot holding a legacy class name, position,
 * motion, size and flags. apply writes motion and fall distance from the legacy side back onto a
 * server entity found by id. Item entities are included only when the active content bridge maps
 * their stack to a legacy stack.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Snapshots host entities for legacy entity queries and writes legacy motion back. */
public final class HostEntityQueries {
    private HostEntityQueries() {}

    public static List<HostWorldAccess.Entity> query(Level level, double minX, double minY, double minZ,
                                                     double maxX, double maxY, double maxZ) {
        // May be null when no bridge is active; then every item drop is skipped and entity classes
        // fall back to the built-in names.
        ModernContentBridge content = ModernContentBridge.active();
        List<HostWorldAccess.Entity> result = new ArrayList<>();
        for (Entity entity : level.m_45976_(Entity.class, new AABB(minX, minY, minZ, maxX, maxY, maxZ))) {
            LegacyClientData.Stack item = null;
            if (entity instanceof ItemEntity drop) {
                try {
                    item = content == null ? null : content.gameplayStack(drop.m_32055_());
                } catch (Exception unmapped) {
                    // A stack without a legacy form stays invisible to legacy code.
                }
                if (item == null) continue;
            }
            Vec3 motion = entity.m_20184_();
            result.add(new HostWorldAccess.Entity(entity.m_20148_(), legacyClass(content, entity, level.f_46443_),
                    entity.m_7755_().getString(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    motion.f_82479_, motion.f_82480_, motion.f_82481_, entity.f_19789_, entity.m_20205_(),
                    entity.m_20206_(), entity.m_6144_(), entity.m_6094_(), entity.m_19879_(), item));
        }
        return result;
    }

    public static void apply(ServerLevel level, HostWorldAccess.Motion motion) {
        Entity entity = level.m_8791_(motion.id());
        // An id that no longer resolves, such as an entity removed since the query, is ignored.
        if (entity == null) return;
        entity.m_20334_(motion.x(), motion.y(), motion.z());
        entity.f_19789_ = motion.fallDistance();
    }

    private static String legacyClass(ModernContentBridge content, Entity entity, boolean client) {
        String mapped = content == null ? null : content.hostRepresentations()
                .entityClass(String.valueOf(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())));
        // A class registered for the host entity type wins; otherwise the fallbacks go from the
        // most specific match to the generic entity.
        if (mapped != null) return mapped;
        if (entity instanceof ItemEntity) return "net.minecraft.entity.item.EntityItem";
        if (entity instanceof Player) {
            // On the client level every player, the local one included, gets the other-player
            // class.
            return client ? "net.minecraft.client.entity.EntityOtherPlayerMP" : "net.minecraft.entity.player.EntityPlayerMP";
        }
        return entity instanceof LivingEntity ? "net.minecraft.entity.EntityLiving" : "net.minecraft.entity.Entity";
    }
}
