/*
 * Converts legacy sound names and sounds.json content to modern lowercase namespaced ids. modernId
 * qualifies a bare name with the minecraft namespace, lowercases it and swaps known vanilla names
 * via a fixed table. definitions rebuilds a sounds.json object, dropping each entry's category and
 * qualifying every referenced sound file with the mod's namespace. The two paths are independent:
 * file names inside definitions are never passed through the vanilla table.
 */
package github.com.gengyoubo.mfcl.bridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

/** Maps legacy sound names to modern ids and rewrites sounds.json definitions. */
public final class LegacySounds {
    /**
     * Keys are lowercase legacy names without a namespace. Lookups happen after lowercasing, so
     * mixed-case input still matches.
     */
    private static final Map<String, String> VANILLA = Map.ofEntries(
            Map.entry("random.orb", "entity.experience_orb.pickup"),
            Map.entry("random.pop", "entity.item.pickup"),
            Map.entry("random.click", "block.lever.click"),
            Map.entry("gui.button.press", "ui.button.click"),
            Map.entry("random.bow", "entity.arrow.shoot"),
            Map.entry("random.break", "entity.item.break"),
            Map.entry("random.fizz", "block.fire.extinguish"),
            Map.entry("random.explode", "entity.generic.explode"),
            Map.entry("random.drink", "entity.generic.drink"),
            Map.entry("random.eat", "entity.generic.eat"),
            Map.entry("fire.ignite", "item.flintandsteel.use"),
            Map.entry("mob.endermen.portal", "entity.enderman.teleport"),
            Map.entry("liquid.splash", "entity.generic.splash"),
            Map.entry("liquid.swim", "entity.generic.swim"),
            Map.entry("dig.wood", "block.wood.break"),
            Map.entry("step.wood", "block.wood.step"),
            Map.entry("random.chestopen", "block.chest.open"),
            Map.entry("random.chestclosed", "block.chest.close"),
            Map.entry("game.neutral.swim", "entity.generic.swim")
    );
    private LegacySounds() {}

    /**
     * Example: "Random.Orb" becomes "minecraft:random.orb", which the table maps to
     * "minecraft:entity.experience_orb.pickup". A minecraft name missing from the table keeps its
     * own path. "MyMod:Foo" only becomes "mymod:foo".
     */
    public static String modernId(String name) {
        String id = name.contains(":") ? name : "minecraft:" + name;
        id = id.toLowerCase(Locale.ROOT);
        return id.startsWith("minecraft:") ? "minecraft:" + VANILLA.getOrDefault(
                id.substring("minecraft:".length()), id.substring("minecraft:".length())) : id;
    }

    /**
     * Throws if the JSON root or any entry value is not an object. Keys are lowercased, so two
     * keys differing only in case collapse, and the later one replaces the earlier one in the
     * result.
     */
    public static JsonObject definitions(String namespace, String json) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonObject definition = entry.getValue().getAsJsonObject().deepCopy();
            definition.remove("category");
            JsonArray sounds = definition.getAsJsonArray("sounds");
            // Plain-string entries are replaced in place. Object entries get their name rewritten,
            // and objects without a name are left as they are.
            if (sounds != null) for (int index = 0; index < sounds.size(); index++) {
                JsonElement sound = sounds.get(index);
                if (sound.isJsonPrimitive()) sounds.set(index,
                        new JsonPrimitive(qualified(namespace, sound.getAsString())));
                else if (sound.getAsJsonObject().has("name")) sound.getAsJsonObject().addProperty("name",
                        qualified(namespace, sound.getAsJsonObject().get("name").getAsString()));
            }
            result.add(entry.getKey().toLowerCase(Locale.ROOT), definition);
        }
        return result;
    }

    /**
     * Example: namespace "mymod" and "Step" give "mymod:step", while "other:Step" keeps its
     * namespace and becomes "other:step".
     */
    private static String qualified(String namespace, String name) {
        return (name.contains(":") ? name : namespace + ":" + name).toLowerCase(Locale.ROOT);
    }
}
