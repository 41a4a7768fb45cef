/*
 * Reads NotEnoughItems data through reflection on the legacy class loader and turns it into
 * LegacyClientData values. initialize loads NEI's world config and item list, copies the items
 * into the shared catalog and mirrors later catalog changes back into NEI. search filters that
 * catalog with NEI's search pattern. recipes asks each registered NEI handler for the recipes or
 * usages of a stack. Each entry point wraps its work in data.inLegacy, and search and recipes are
 * synchronized on the backend.
 */
package github.com.gengyoubo.mfcl.compat.nei;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class NeiBackend {
    private final LegacyClientData data;
    private final ClassLoader loader;

    public NeiBackend(LegacyClientData data) {
        this.data = data;
        this.loader = data.loader();
    }

    public LegacyClientData data() { return data; }

    /**
     * Loads NEI's world config and item list, waiting up to 15 seconds for item enumeration.
     */
    public Map<String, Object> initialize() throws Exception {
        return data.inLegacy(() -> {
            Class<?> config = loader.loadClass("codechicken.nei.NEIClientConfig");
            config.getMethod("loadWorld", String.class).invoke(null, "mfcl");
            Class<?> itemList = loader.loadClass("codechicken.nei.ItemList");
            itemList.getMethod("loadItems").invoke(null);
            // The loadItems field holds the task started above, and its private thread field gives
            // the worker to wait on; a null thread skips the wait.
            Object task = itemList.getField("loadItems").get(null);
            Class<?> taskType = loader.loadClass("codechicken.nei.RestartableTask");
            Field workerField = taskType.getDeclaredField("thread");
            workerField.setAccessible(true);
            Thread worker = (Thread) workerField.get(task);
            if (worker != null) {
                worker.join(15_000L);
                if (worker.isAlive()) {
                    // On timeout the task is stopped before failing, so the worker is not left
                    // running after initialize gives up.
                    taskType.getMethod("stop").invoke(task);
                    throw new IllegalStateException("NEI item enumeration timed out");
                }
            }
            data.replaceCatalog((List) itemList.getField("items").get(null));
            data.onCatalogChanged(values -> {
                try {
                    // Mirror catalog changes back into NEI's ItemList.items.
                    itemList.getField("items").set(null, new ArrayList<Object>(values));
                } catch (ReflectiveOperationException error) {
                    throw new IllegalStateException(error);
                }
            });
            // Checked after the listener is registered, so the listener stays in place even when
            // an empty list makes initialize throw.
            if (data.catalog().isEmpty()) {
                throw new IllegalStateException("Original NEI ItemList produced no entries");
            }
            return Map.of("catalogSize", data.catalog().size(),
                    "craftingHandlers", handlers(false).size(),
                    "usageHandlers", handlers(true).size());
        });
    }

    public synchronized List<LegacyClientData.Stack> search(String expression) throws Exception {
        return data.inLegacy(() -> {
            // The lower-cased expression goes through NEI's SearchField.getPattern; a null pattern
            // matches every stack.
            Pattern pattern = (Pattern) loader.loadClass("codechicken.nei.SearchField")
                    .getMethod("getPattern", String.class).invoke(null, expression.toLowerCase(Locale.ROOT));
            ArrayList<LegacyClientData.Stack> result = new ArrayList<>();
            for (LegacyClientData.Stack stack : data.catalog()) {
                // A stack matches if the pattern is found anywhere in its lower-cased name or key;
                // for example "crafting" finds minecraft:crafting_table by its key.
                if (pattern == null || pattern.matcher(stack.name().toLowerCase(Locale.ROOT)).find()
                        || pattern.matcher(stack.key().toLowerCase(Locale.ROOT)).find()) {
                    result.add(stack);
                }
            }
            return List.copyOf(result);
        });
    }

    public synchronized List<LegacyClientData.Recipe> recipes(LegacyClientData.Stack selected, boolean usages)
            throws Exception {
        return data.inLegacy(() -> {
            // The selected stack is turned back into a legacy object once, and each handler gets
            // its own copy below.
            Object query = data.materialize(selected);
            ArrayList<LegacyClientData.Recipe> recipes = new ArrayList<>();
            // Iterates a copy of NEI's static handler list, so changes to that list during the
            // loop do not disturb it.
            for (Object handler : List.copyOf(handlers(usages))) {
                Object derived;
                try {
                    derived = handler.getClass().getMethod(usages ? "getUsageHandler" : "getRecipeHandler",
                            String.class, Object[].class).invoke(handler, "item", new Object[]{data.copyLegacyStack(query)});
                } catch (InvocationTargetException error) {
                    // Reflection wraps handler exceptions; the cause is unwrapped so the error
                    // names the failing handler class and carries its real exception.
                    throw new IllegalStateException("NEI handler failed: " + handler.getClass().getName(), error.getCause());
                }
                int count = (int) derived.getClass().getMethod("numRecipes").invoke(derived);
                // A handler reporting more than 10,000 recipes aborts the whole call rather than
                // being cut short.
                if (count > 10_000) {
                    throw new IllegalStateException("NEI handler produced too many recipes: " + count);
                }
                String name = (String) derived.getClass().getMethod("getRecipeName").invoke(derived);
                // One Recipe per index: the handler class name, its display name, the ingredient
                // stacks, the result stack and the other stacks, all read at the same index i.
                for (int i = 0; i < count; i++) {
                    recipes.add(new LegacyClientData.Recipe(derived.getClass().getName(), name,
                            ingredients((List<?>) derived.getClass().getMethod("getIngredientStacks", int.class).invoke(derived, i)),
                            positionedResult(derived.getClass().getMethod("getResultStack", int.class).invoke(derived, i)),
                            ingredients((List<?>) derived.getClass().getMethod("getOtherStacks", int.class).invoke(derived, i))));
                }
            }
            return List.copyOf(recipes);
        });
    }

    private List<?> handlers(boolean usages) throws Exception {
        return (List<?>) loader.loadClass(usages ? "codechicken.nei.recipe.GuiUsageRecipe" : "codechicken.nei.recipe.GuiCraftingRecipe")
                .getField(usages ? "usagehandlers" : "craftinghandlers").get(null);
    }

    private List<LegacyClientData.Ingredient> ingredients(List<?> positioned) throws Exception {
        ArrayList<LegacyClientData.Ingredient> result = new ArrayList<>();
        for (Object p : positioned) {
            ArrayList<LegacyClientData.Stack> alternatives = new ArrayList<>();
            // Each positioned entry carries an array of alternative items, each one snapshotted,
            // plus relx and rely offsets kept on the Ingredient.
            for (Object item : (Object[]) p.getClass().getField("items").get(p)) {
                alternatives.add(data.snapshot(item));
            }
            result.add(new LegacyClientData.Ingredient(
                    p.getClass().getField("relx").getInt(p), p.getClass().getField("rely").getInt(p), alternatives));
        }
        return result;
    }

    private LegacyClientData.Stack positionedResult(Object positioned) throws Exception {
        // A null result from NEI stays null in the Recipe instead of being snapshotted.
        return positioned == null ? null : data.snapshot(positioned.getClass().getField("item").get(positioned));
    }
}
