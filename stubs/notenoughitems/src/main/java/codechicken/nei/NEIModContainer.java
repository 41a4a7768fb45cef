// Stand-in for NotEnoughItems' mod container: on the client it starts NEI's client handler and its recipe handlers.
package codechicken.nei;

import codechicken.nei.api.API;
import codechicken.nei.recipe.ShapedRecipeHandler;
import codechicken.nei.recipe.ShapelessRecipeHandler;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;

@Mod(modid = "NotEnoughItems", name = "Not Enough Items", version = "1.0.5.120", acceptedMinecraftVersions = "[1.7.10]")
public final class NEIModContainer {
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        if (!FMLCommonHandler.instance().getSide().isClient()) return;
        ClientHandler.load();
        API.registerRecipeHandler(new ShapedRecipeHandler());
        API.registerUsageHandler(new ShapedRecipeHandler());
        API.registerRecipeHandler(new ShapelessRecipeHandler());
        API.registerUsageHandler(new ShapelessRecipeHandler());
    }
}
