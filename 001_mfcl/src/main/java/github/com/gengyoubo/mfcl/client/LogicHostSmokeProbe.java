/*
 * Runs an end-to-end acceptance check from the client tick. It creates a fresh creative world and
 * places legacy devices through ModernContentBridge. On the server thread it checks inventory,
 * valve, crucible and rollback behaviour, waits for the devices to tick, then reloads the world
 * and checks that their state survived. The tick handler is a stage machine: each stage polls
 * client state and either advances or returns to retry next tick, while server work runs through
 * server() and its future waits in pending until a later stage joins it. Positions set in setup
 * are shared with verify and the client-side jar check, and the result and proof map are logged
 * and written as JSON.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.items.IItemHandler;

final class LogicHostSmokeProbe {
    /**
     * proof is a LinkedHashMap, so the JSON report lists entries in the order the checks recorded
     * them.
     */
    private final ModernContentBridge bridge; private final Map<String,Object> proof=new LinkedHashMap<>();
    private int stage; private String worldName; private CompletableFuture<?> pending;
    /**
     * deadline is fixed when the probe is constructed, so the five-minute limit covers the whole
     * run, including world creation and reload; started is the baseline for the 240 wait in stage
     * 2.
     */
    private BlockPos furnace,alembic,tube,jar,valve,crucible; private long started,deadline=System.nanoTime()+TimeUnit.MINUTES.toNanos(5);
    private LogicHostSmokeProbe(ModernContentBridge bridge){this.bridge=bridge;}
    /**
     * The listener is never removed; once the run ends, tick returns at once because stage is 99.
     */
    static void install(ModernContentBridge bridge){LogicHostSmokeProbe probe=new LogicHostSmokeProbe(bridge);MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e)->probe.tick(e));}

    private void tick(TickEvent.ClientTickEvent event){
        // Only the END phase is handled, so each client tick advances at most one stage.
        if(event.phase!=TickEvent.Phase.END||stage==99)return; Minecraft mc=Minecraft.m_91087_();
        // Passing the deadline throws into the catch below, which records FAIL together with the
        // current stage.
        try{if(System.nanoTime()>deadline)throw new IllegalStateException("Logic acceptance timed out at stage "+stage);
            // Stage 0 waits for the title screen with m_91265_ returning null, names the world
            // with the current time so each run gets a new save, and requests a creative, peaceful
            // world with seed 42.
            if(stage==0&&mc.f_91080_ instanceof TitleScreen&&mc.m_91265_()==null){worldName="mfcl-logic-smoke-"+System.currentTimeMillis();mc.f_91066_.m_231984_().m_231514_(2);mc.f_91066_.f_92126_=false;stage=1;
                mc.m_231466_().m_233157_(worldName,new LevelSettings("MFCL original logic",GameType.CREATIVE,false,Difficulty.PEACEFUL,true,new GameRules(),WorldDataConfiguration.f_244649_),new WorldOptions(42,false,false),access->access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());return;}
            // Stage 1 waits until a player and level exist and no screen is open, queues setup on
            // the server, then opens a placeholder screen whose m_7043_ returns false.
            if(stage==1&&mc.f_91074_!=null&&mc.f_91073_!=null&&mc.f_91080_==null){pending=server(mc,()->{setup(mc);return true;});stage=2;mc.m_91152_(new Screen(Component.m_237113_("MFCL logic acceptance")){@Override public boolean m_7043_(){return false;}});return;}
            // Stage 2 joins setup, rethrowing its failure, closes any PauseScreen, and queues a
            // verification that returns false without checking while fewer than 240 m_46467_ units
            // have passed since started.
            if(stage==2&&pending.isDone()){if(mc.f_91080_ instanceof PauseScreen)mc.m_91152_(null);pending.join();pending=server(mc,()->{ServerLevel level=mc.m_91092_().m_129783_();if(level.m_46467_()-started<240)return false;verify(level,false);return true;});stage=3;return;}
            // A false result returns to stage 2, so the wait-and-verify is queued again until the
            // 240 mark or the deadline.
            if(stage==3&&pending.isDone()){if(Boolean.TRUE.equals(pending.join()))stage=4;else stage=2;return;}
            // Stage 4 polls the client copy of the jar each tick until its legacy amount field
            // reads 3, which shows the value reached the client.
            if(stage==4){if(!(mc.f_91073_.m_7702_(jar) instanceof LegacyBlockEntity client))return; var field=client.legacy().getClass().getField("amount");
                if(field.getInt(client.legacy())!=3)return;proof.put("clientEssentiaAmount",3);mc.f_91073_.m_7462_();mc.m_91399_();mc.m_91152_(new TitleScreen());stage=5;return;}
            // Stage 5 waits until m_91092_ returns null and the title screen shows, then reopens
            // the save named in stage 0.
            if(stage==5&&mc.m_91092_()==null&&mc.f_91080_ instanceof TitleScreen){mc.m_231466_().m_233133_(mc.f_91080_,worldName);stage=6;return;}
            // Stage 6 runs verify in reloaded mode, which skips the minimum tick count but keeps
            // every state check.
            if(stage==6&&mc.f_91074_!=null&&mc.f_91073_!=null&&mc.f_91080_==null){pending=server(mc,()->{verify(mc.m_91092_().m_129783_(),true);return true;});stage=7;return;}
            // PASS is written only after both verifications succeed; stage becomes 99 before
            // m_91395_ is called.
            if(stage==7&&pending.isDone()){pending.join();proof.put("status","PASS");proof.put("world",worldName);write(mc);LogUtils.getLogger().info("MFCL_LOGIC_WORLD_SMOKE_PASS: {}",proof);mc.f_91073_.m_7462_();mc.m_91399_();stage=99;mc.m_91395_();}
        }catch(Throwable error){proof.put("status","FAIL");proof.put("stage",stage);proof.put("failure",error.toString());LogUtils.getLogger().error("MFCL_LOGIC_WORLD_SMOKE_FAIL stage="+stage,error);
            // An error while writing the report is ignored, so the probe still reaches stage 99
            // and calls m_91395_.
            try{write(mc);}catch(Exception writeError){} stage=99;mc.m_91395_();}
    }
    /**
     * The report goes under the directory held in mc.f_91069_, creating logs/mfcl if needed, and
     * is overwritten on each run.
     */
    private void write(Minecraft mc) throws Exception{Path path=mc.f_91069_.toPath().resolve("logs/mfcl/logic-1.7.10-smoke.json");Files.createDirectories(path.getParent());
        Files.writeString(path,new GsonBuilder().setPrettyPrinting().create().toJson(proof));}
    /**
     * Checked exceptions are wrapped in IllegalStateException, so join in tick rethrows them and
     * the catch records FAIL.
     */
    private <T>CompletableFuture<T>server(Minecraft mc,Callable<T>action){return mc.m_91092_().m_18691_(()->{try{return action.call();}catch(Exception error){throw new IllegalStateException(error);}});}

    /**
     * If the mapped block leaves no LegacyBlockEntity at pos, the cast or the legacy() call throws
     * here, failing setup at placement.
     */
    private LegacyBlockEntity place(ServerLevel level,BlockPos pos,String key,int metadata)throws Exception{
        level.m_46597_(pos,bridge.modernBlock(new HostWorldAccess.Block(key,metadata)));var tile=(LegacyBlockEntity)level.m_7702_(pos);tile.legacy();return tile;}
    private void setup(Minecraft mc)throws Exception{
        ServerLevel level=mc.m_91092_().m_129783_();ServerPlayer player=mc.m_91092_().m_6846_().m_11314_().get(0);player.m_150109_().m_6211_();
        // Every device position derives from the player's position: the furnace is offset four
        // blocks on two axes, alembic, tube and jar chain from it, and valve and crucible lie
        // three and five blocks away.
        furnace=player.m_20183_().m_7918_(4,0,4);alembic=furnace.m_7494_();tube=alembic.m_122029_();jar=tube.m_7495_();valve=furnace.m_122020_(3);crucible=furnace.m_122020_(5);
        var stove=place(level,furnace,"Thaumcraft:blockStoneDevice",0);place(level,alembic,"Thaumcraft:blockMetalDevice",1);place(level,tube,"Thaumcraft:blockTube",0);place(level,jar,"Thaumcraft:blockJar",0);var valveTile=place(level,valve,"Thaumcraft:blockTube",1);
        // A simulated insert into slot 1 must return an empty remainder yet leave the slot empty,
        // so simulation must not change the legacy inventory.
        IItemHandler unsided=stove.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);if(!unsided.insertItem(1,new ItemStack(Items.f_42413_),true).m_41619_()||!unsided.getStackInSlot(1).m_41619_())throw new IllegalStateException("Simulated insert mutated the original inventory");
        if(!unsided.insertItem(1,new ItemStack(Items.f_42413_),false).m_41619_())throw new IllegalStateException("Original furnace rejected native fuel");
        // After the real insert, the furnace state must report comparator output with a value
        // above zero.
        if(!level.m_8055_(furnace).m_60807_()||level.m_8055_(furnace).m_60674_(level,furnace)<=0)throw new IllegalStateException("Original inventory comparator output was not exposed to native redstone");proof.put("originalComparatorOutput",true);
        IItemHandler denied=stove.getCapability(ForgeCapabilities.ITEM_HANDLER,Direction.UP).orElseThrow(IllegalStateException::new);
        // The top side must expose zero slots, matching the furnace's side restriction.
        if(denied.getSlots()!=0)throw new IllegalStateException("Original furnace top-side restriction changed");
        level.m_46597_(furnace.m_122024_(),Blocks.f_50332_.m_49966_().m_61124_(HopperBlock.f_54021_,Direction.EAST));
        ((HopperBlockEntity)level.m_7702_(furnace.m_122024_())).m_6836_(0,new ItemStack(Items.f_42398_,3));
        BlockState valveState=level.m_8055_(valve);var valveHit=new BlockHitResult(Vec3.m_82512_(valve),Direction.UP,valve,false);
        // Two valve activations must both succeed, the first setting allowFlow false and the
        // second true, so the valve ends open before the block placed beside it is expected to
        // close it.
        if(!valveState.m_60664_(level,player,InteractionHand.MAIN_HAND,valveHit).m_19077_()||valveTile.legacy().getClass().getField("allowFlow").getBoolean(valveTile.legacy()))throw new IllegalStateException("Original valve activation did not close flow");
        if(!valveState.m_60664_(level,player,InteractionHand.MAIN_HAND,valveHit).m_19077_()||!valveTile.legacy().getClass().getField("allowFlow").getBoolean(valveTile.legacy()))throw new IllegalStateException("Original valve activation did not reopen flow");
        level.m_46597_(valve.m_122029_(),Blocks.f_50330_.m_49966_());
        // verify later requires this valve neighbour to have closed the valve and the crucible
        // above this block to reach heat 190.
        level.m_46597_(crucible.m_7495_(),Blocks.f_49991_.m_49966_());
        place(level,crucible,"Thaumcraft:blockMetalDevice",0);
        player.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(Items.f_42447_));
        level.m_8055_(crucible).m_60664_(level,player,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(crucible),Direction.UP,crucible,false));
        // Using the crucible with the held item must leave exactly one item of the other kind; the
        // hand is then cleared.
        if(!player.m_21205_().m_150930_(Items.f_42446_)||player.m_21205_().m_41613_()!=1)throw new IllegalStateException("Crucible bucket exchange failed: "+player.m_21205_());
        player.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_);
        // A failing logic transaction must roll back both the legacy inventory and the legacy world edit.
        byte[]inventoryBefore=bridge.services().tiles().save(stove.legacy());BlockPos rollbackPos=furnace.m_122013_(2);BlockState rollbackBefore=level.m_8055_(rollbackPos);Object rollbackWorld=bridge.services().worlds().bound(level);
        Object rollbackBlocks=bridge.services().loader().loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);Object diamond=rollbackBlocks.getClass().getMethod("func_82594_a",String.class).invoke(rollbackBlocks,"minecraft:diamond_block");
        // The callback edits the world through the legacy API and clears slot 1, then throws; if
        // logicTransaction swallows that, the AssertionError ends the run as FAIL.
        try{bridge.logicTransaction(level,furnace,()->{LegacyWorlds.setBlock(rollbackWorld,rollbackPos.m_123341_(),rollbackPos.m_123342_(),rollbackPos.m_123343_(),diamond,0,3);bridge.services().inventories().set(stove.legacy(),1,null);throw new IllegalStateException("intentional acceptance failure");},true);throw new AssertionError("Expected callback failure");}
        catch(IllegalStateException expected){if(!expected.getMessage().equals("intentional acceptance failure"))throw expected;
            // Any other IllegalStateException is rethrown; for the expected one, the saved bytes
            // and the block state must both match their snapshots.
            if(!Arrays.equals(inventoryBefore,bridge.services().tiles().save(stove.legacy()))||!level.m_8055_(rollbackPos).equals(rollbackBefore))throw new IllegalStateException("Failed callback lost original inventory/world state");}
        proof.put("simulatedInventoryInsert",true);proof.put("originalInventorySideRules",true);proof.put("originalValveActivation",true);proof.put("crucibleBucketExchange",true);proof.put("failedCallbackInventoryAndWorldRollback",true);
        // started marks the end of setup, so the 240 wait counts only ticks after placement.
        started=level.m_46467_();
    }
    private void verify(ServerLevel level,boolean reloaded)throws Exception{
        // Each device must still hold an unsuspended legacy tile, checked on both passes.
        for(BlockPos pos:List.of(furnace,alembic,tube,jar,valve,crucible)){var tile=(LegacyBlockEntity)level.m_7702_(pos);if(tile==null||tile.logicSuspended())throw new IllegalStateException("Original tile logic is missing or suspended: "+pos);
            // canUpdate is invoked reflectively; updating tiles need at least 200 successful ticks
            // on the first pass, while non-updating tiles must report zero ticks on both passes.
            boolean canUpdate=(Boolean)bridge.services().loader().loadClass("net.minecraft.tileentity.TileEntity").getMethod("canUpdate").invoke(tile.legacy());
            if((!reloaded&&canUpdate&&tile.successfulTicks()<200)||(!canUpdate&&tile.successfulTicks()!=0))throw new IllegalStateException("Original canUpdate/tick lifecycle was not respected: "+pos);}
        // The jar must hold exactly 3; fewer means essentia was lost, more means it was
        // duplicated.
        Object jarOld=((LegacyBlockEntity)level.m_7702_(jar)).legacy();int amount=jarOld.getClass().getField("amount").getInt(jarOld);if(amount!=3)throw new IllegalStateException("Furnace/alembic/tube/jar chain lost or duplicated essentia: "+amount);
        Object valveOld=((LegacyBlockEntity)level.m_7702_(valve)).legacy();if(valveOld.getClass().getField("allowFlow").getBoolean(valveOld))throw new IllegalStateException("Native redstone did not close the original valve");
        Object heater=((LegacyBlockEntity)level.m_7702_(crucible)).legacy();if(heater.getClass().getField("heat").getShort(heater)<190)throw new IllegalStateException("Original crucible did not heat over native lava");
        if(reloaded)proof.put("logicStateSurvivedReload",true);else{proof.put("nativeHopperToOriginalFurnace",true);proof.put("originalSmeltingAndEssentiaTransfer",true);proof.put("essentiaConserved",amount);proof.put("nativeRedstoneToOriginalValve",true);proof.put("originalCrucibleHeating",true);proof.put("minimumSuccessfulTicks",200);
            // Only the first pass records these proofs and calls m_195514_ with false, true, true;
            // the reload pass adds just logicStateSurvivedReload.
            level.m_7654_().m_195514_(false,true,true);}
    }
}
