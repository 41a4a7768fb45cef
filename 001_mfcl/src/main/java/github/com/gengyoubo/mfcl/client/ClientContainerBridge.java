/*
 * Bridges legacy GUI objects onto modern Forge screens. Screen-init events build a legacy gui and
 * session for container screens and record them in two identity maps that link each screen to its
 * gui. Render-pre events run the legacy drawing inside a recording frame, and render-post events
 * replay the recorded commands. Input and tick events go through dispatch, which runs legacy code
 * in the legacy item context and turns screen requests into modern screen changes. Any thrown
 * failure is stored on the binding, and from then on that screen's events skip the legacy gui.
 * Legacy client packets can be queued from any thread and are drained in the client tick.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceInput;
import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyScreens;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ScanSyncChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public final class ClientContainerBridge {
	private final LegacyServices services;
	private final LegacyGuiRenderer renderer;
	/**
	 * Keyed by identity, so two screens that compare equal still get separate bindings; entries
	 * are added by bind and HostedScreen and removed on close or rebind.
	 */
	private final Map<Screen, Bound> bindings = new IdentityHashMap<>();
	/**
	 * Reverse of bindings, from legacy gui to its modern screen, so transition can return to an
	 * existing screen instead of wrapping the gui again.
	 */
	private final Map<Object, Screen> origins = new IdentityHashMap<>();
	/**
	 * Lazily built map from a registry id string to a catalog stack; null means it must be rebuilt
	 * on the next snapshot.
	 */
	private Map<String, LegacyClientData.Stack> reverse;
	/**
	 * Concurrent queue because receive may be called off the client thread while tick drains it.
	 */
	private final Queue<LegacyPackets.Message> pendingPackets = new ConcurrentLinkedQueue<>();
	/**
	 * Set only by install; stays null when the GUI bridge is disabled, which makes receive a no-op
	 * and useItem throw if a screen is requested.
	 */
	private static ClientContainerBridge active;

	public static ClientContainerBridge active() { return active; }

	public static void install(LegacyServices services) {
		if (!LegacyScreens.guiBridgeEnabled()) return;
		ClientContainerBridge bridge = new ClientContainerBridge(services);
		active = bridge; MinecraftForge.EVENT_BUS.addListener(bridge::init);
		MinecraftForge.EVENT_BUS.addListener(bridge::capture);
		MinecraftForge.EVENT_BUS.addListener(bridge::render);
		MinecraftForge.EVENT_BUS.addListener(bridge::tooltip);
		MinecraftForge.EVENT_BUS.addListener(bridge::mouse);
		MinecraftForge.EVENT_BUS.addListener(bridge::release);
		MinecraftForge.EVENT_BUS.addListener(bridge::scroll);
		MinecraftForge.EVENT_BUS.addListener(bridge::character);
		MinecraftForge.EVENT_BUS.addListener(bridge::key);
		MinecraftForge.EVENT_BUS.addListener(bridge::close);
		MinecraftForge.EVENT_BUS.addListener(bridge::tick);
		// Recipe updates drop the reverse map so that snapshot rebuilds it from the current
		// catalog.
		MinecraftForge.EVENT_BUS.addListener((RecipesUpdatedEvent event) -> bridge.reverse = null);
	}
	private ClientContainerBridge(LegacyServices services) { this.services = services; renderer = new LegacyGuiRenderer(services); }

	/** 执行旧物品点击并把 GUI 打开结果转换成现代 Screen。 */
	public static LegacyItemUse.Result useItem(Callable<LegacyItemUse.Result> action) throws Exception {
		Minecraft mc=Minecraft.m_91087_(); if(active!=null) active.services.items().language(mc.f_91066_.f_92075_);
		boolean opened; Object requested; LegacyItemUse.Result result;
		// The frame uses pointer 0,0 and records whether the legacy item action requested a
		// screen.
		try(LegacyGuiGraphics.Frame frame=LegacyGuiGraphics.begin(mc.m_91268_().m_85445_(),mc.m_91268_().m_85446_(),0,0,keys())){
			result=action.call(); requested=frame.requestedScreen(); opened=frame.hasScreenRequest();
		}
		// With no screen request the legacy result is returned unchanged; otherwise the result is
		// rebuilt with its first flag set to true and the other four fields copied.
		if(!opened) return result; if(active==null) throw new UnsupportedOperationException("Legacy GUI bridge is disabled");
		active.transition(mc.f_91080_,requested);
		return new LegacyItemUse.Result(true,result.useDuration(),result.prompt(),result.messages(),result.feedback());
	}
	/** 旧客户端包必须先排队，再由 Minecraft 逻辑线程消费。 */
	public static void receive(LegacyPackets.Message message) { if(active!=null) active.pendingPackets.add(message); }

	/**
	 * Per-screen state: commands is the last recorded draw list, and a non-null failure disables
	 * all further work for that screen; tooltipReady and graphics only hold values between a
	 * render-pre and the matching render-post.
	 */
	private static final class Bound {
		final Object gui;final LegacyScreens.Session session;
		List<LegacyGuiGraphics.Command> commands=List.of();Throwable failure;
		boolean tooltipReady;GuiGraphics graphics;
		Bound(Object gui,LegacyScreens.Session session){this.gui=gui;this.session=session;}}

	/**
	 * Returns whether the legacy side handled the input; dispatch passes this back so the caller
	 * can cancel the Forge event.
	 */
	private interface Action { boolean run(Bound bound) throws Exception; }
	private void init(ScreenEvent.Init.Post event) {
		if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
		// Plain container screens are bound only when the container service has input hooks;
		// device screens are always bound.
		if (!(screen instanceof LegacyDeviceScreen) && !services.containers().hasInputHooks()) return;
		bind(screen);
	}
	private void bind(AbstractContainerScreen<?> screen) {
		try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(screen.f_96543_, screen.f_96544_, 0, 0, keys())) {
			services.items().language(Minecraft.m_91087_().f_91066_.f_92075_);
			// Closes any previous session first, because tick calls bind again on a layout change
			// and the old session would otherwise stay open.
			Bound old=bindings.remove(screen);if(old!=null) old.session.close();
			List<LegacyContainers.Slot> slots = new ArrayList<>();
			for (Slot slot : screen.m_6262_().f_38839_) slots.add(new LegacyContainers.Slot(
					slot.f_40220_, slot.f_40221_, snapshot(slot.m_7993_())));
			// Device screens reuse their own legacy gui; other container screens get one created
			// from the screen size, position and slot snapshot.
			Object gui = screen instanceof LegacyDeviceScreen device ? device.originalGui() : services.containers().create(
					screen.f_96543_, screen.f_96544_, screen.getGuiLeft(), screen.getGuiTop(),
					screen.getXSize(), screen.getYSize(), slots);
			LegacyScreens.Session session = services.screens().open(gui, screen.f_96543_, screen.f_96544_);
			services.containers().position(gui, screen.getGuiLeft(), screen.getGuiTop());
			services.containers().update(gui, slots);
			bindings.put(screen, new Bound(gui, session));
			origins.put(gui, screen);
		} catch (Exception failure) { LogUtils.getLogger().error("MFCL legacy container initialization failed", failure); }
	}
	/**
	 * Returns null for an empty stack; the content bridge's snapshot takes priority, and a stack
	 * with m_41782_ set gets no fallback mapping.
	 */
	private LegacyClientData.Stack snapshot(ItemStack value) throws Exception {
		if (value.m_41619_()) return null;
		ModernContentBridge content = ModernContentBridge.active();
		if (content != null) {
			LegacyClientData.Stack old = content.renderSnapshot(value);
			if (old != null) return old;
		}
		if (value.m_41782_()) return null;
		if (reverse == null) {
			reverse = new HashMap<>();
			for (LegacyClientData.Stack stack : services.items().catalog()) {
				ItemStack modern = ModernItemMapping.renderStack(stack);
				// putIfAbsent keeps the first catalog stack for each registry id, so later catalog
				// entries that map to the same modern item are ignored.
				if (!modern.m_41619_() && !modern.m_41782_())
					reverse.putIfAbsent(BuiltInRegistries.f_257033_.m_7981_(modern.m_41720_()).toString(), stack);
			}
		}
		LegacyClientData.Stack old = reverse.get(BuiltInRegistries.f_257033_.m_7981_(value.m_41720_()).toString());
		// Keeps the catalog key, name and tag, but takes the count from the modern stack and its
		// m_41773_ value as metadata when m_41763_ holds; for example a catalog stack with
		// metadata 0 and a modern stack with m_41773_ 12 gives metadata 12.
		return old == null ? null : new LegacyClientData.Stack(old.key(),
				value.m_41763_() ? value.m_41773_() : old.metadata(), value.m_41613_(), old.name(), old.tag());
	}

	private void capture(ScreenEvent.Render.Pre event) {
		Bound bound = bindings.get(event.getScreen());if(bound==null||bound.failure!=null)return;
		// Reset before drawing so a tooltip event can only match the flag set by this frame.
		bound.tooltipReady=false;bound.graphics=event.getGuiGraphics();
		try(LegacyGuiGraphics.Frame frame=LegacyGuiGraphics.begin(event.getScreen().f_96543_,event.getScreen().f_96544_,event.getMouseX(),event.getMouseY(),keys())){
			services.items().inLegacy(()->deviceAction(event.getScreen(),()->{
				// The carried stack is pushed before drawing so the legacy gui sees the current
				// cursor item.
				if (event.getScreen() instanceof AbstractContainerScreen<?> container) services.containers().carried(snapshot(
						container.m_6262_().m_142621_()));
				bound.session.draw(event.getMouseX(),event.getMouseY(),event.getPartialTick());return null;}));
			// Stored for the render-post handler, which replays these commands over the modern
			// screen.
			bound.commands=frame.commands();bound.tooltipReady=frame.hasTooltip();
		}catch(Throwable failure){bound.failure=failure;LogUtils.getLogger().error("MFCL original GUI drawing failed",failure);}
	}
	private void tooltip(RenderTooltipEvent.Pre event) {
		Bound bound=bindings.get(Minecraft.m_91087_().f_91080_);
		// Cancels the modern item tooltip only when the legacy frame drew its own tooltip on the
		// same graphics object during the current render.
		if(bound!=null&&bound.failure==null&&bound.tooltipReady&&bound.graphics==event.getGraphics()&&!event.getItemStack().m_41619_()) event.setCanceled(true);
	}
	private void render(ScreenEvent.Render.Post event) {
		Bound bound = bindings.get(event.getScreen());if(bound==null||bound.failure!=null)return;
		try{renderer.draw(event.getGuiGraphics(),bound.commands);}catch(Throwable failure){bound.failure=failure;LogUtils.getLogger().error("MFCL original GUI replay failed",failure);}
		finally{bound.tooltipReady=false;bound.graphics=null;}
	}
	private void tick(TickEvent.ClientTickEvent event) {
		// Runs once per tick, at the END phase only.
		if (event.phase != TickEvent.Phase.END) return;Minecraft mc=Minecraft.m_91087_();
		// Packets are handled only when f_91073_ and f_91074_ are non-null, with the player's id,
		// name, position and two angles set as the client actor first.
		if(mc.f_91073_!=null&&mc.f_91074_!=null&&!pendingPackets.isEmpty())try{ModernContentBridge content=ModernContentBridge.active();
		services.items().inLegacy(()->{content.itemUse().clientActor(services.worlds().bound(mc.f_91073_),new LegacyTiles.Placer(
				mc.f_91074_.m_20148_(),mc.f_91074_.m_7755_().getString(),mc.f_91074_.m_20185_(),mc.f_91074_.m_20186_(),
				mc.f_91074_.m_20189_(),mc.f_91074_.m_146908_(),mc.f_91074_.m_146909_()),null);
		LegacyPackets.Message message;while((message=pendingPackets.poll())!=null)LegacyPackets.receiveClient(services,message);return null;});
		}catch(Exception failure){LogUtils.getLogger().error("MFCL old client packet failed",failure);pendingPackets.clear();}
		Screen screen = Minecraft.m_91087_().f_91080_;
		// With f_91073_ null and no bindings left, the gui-to-screen map and the item map are
		// cleared.
		if(Minecraft.m_91087_().f_91073_==null&&bindings.isEmpty()){origins.clear();reverse=null;return;}
		Bound bound=bindings.get(screen);if(bound==null||bound.failure!=null)return;
		if(screen instanceof AbstractContainerScreen<?> container)try{
			List<LegacyContainers.Slot> layout=new ArrayList<>();
			// Slots are compared by position only, so item changes alone never trigger a rebind.
			for(Slot slot:container.m_6262_().f_38839_)layout.add(new LegacyContainers.Slot(slot.f_40220_,slot.f_40221_,null));
			if(!services.containers().sameLayout(bound.gui,layout))bind(container);
		}catch(Exception failure){bound.failure=failure;LogUtils.getLogger().error("MFCL legacy container layout refresh failed",failure);return;}
		// Pointer 0,0 is passed; the slot contents are refreshed and the session ticked, and false
		// is returned because no event is being cancelled.
		dispatch(screen, 0, 0, b -> {
			if (screen instanceof AbstractContainerScreen<?> container) {
				List<LegacyContainers.Slot> slots = new ArrayList<>();
				for (Slot slot : container.m_6262_().f_38839_) slots.add(new LegacyContainers.Slot(
						slot.f_40220_, slot.f_40221_, snapshot(slot.m_7993_())));
				services.containers().update(b.gui, slots);
			}
			b.session.tick(); return false;});
	}
	private void mouse(ScreenEvent.MouseButtonPressed.Pre event) {
		// HostedScreen sends its own input through its overrides, so handling it here too would
		// deliver the input twice.
		if(event.getScreen() instanceof HostedScreen) return;
		if (dispatch(event.getScreen(), (int) event.getMouseX(), (int) event.getMouseY(),
				b -> services.containers().mouse(
						b.gui, (int) event.getMouseX(), (int) event.getMouseY(), event.getButton())))
			event.setCanceled(true);
	}
	private void release(ScreenEvent.MouseButtonReleased.Pre event) {
		if(event.getScreen() instanceof HostedScreen) return;
		if (dispatch(event.getScreen(), (int) event.getMouseX(), (int) event.getMouseY(),
				b -> services.containers().release(
						b.gui, (int) event.getMouseX(), (int) event.getMouseY(), event.getButton())))
			event.setCanceled(true);
	}
	private void scroll(ScreenEvent.MouseScrolled.Pre event) {
		if (dispatch(event.getScreen(), (int) event.getMouseX(), (int) event.getMouseY(),
				b -> services.containers().scroll(b.gui, (int) event.getMouseX(),
						(int) event.getMouseY(), event.getScrollDelta() > 0 ? 1 : -1)))
			event.setCanceled(true);
	}
	private void character(ScreenEvent.CharacterTyped.Pre event) {
		if(event.getScreen() instanceof HostedScreen) return;
		// Key events carry no mouse position, so the pointer is computed from the cursor.
		int[] p=pointer(event.getScreen());
		if (dispatch(event.getScreen(), p[0], p[1],
				b -> services.containers().key(b.gui, event.getCodePoint(), 0)))
			event.setCanceled(true);
	}
	private void key(ScreenEvent.KeyPressed.Pre event) {
		if(event.getScreen() instanceof HostedScreen) return;
		int legacy=legacyKey(event.getKeyCode());int[] p=pointer(event.getScreen());
		// Keys that legacyKey maps to 0 are never sent, so they reach the modern screen unchanged.
		if(legacy!=0&&dispatch(event.getScreen(),p[0],p[1],b->services.containers().key(b.gui,'\0',legacy)))event.setCanceled(true);
	}

	/** 把 GLFW 键码转换为旧版键码，不支持的键返回 0。 */
	private static int legacyKey(int key) { return switch(key){case GLFW.GLFW_KEY_ESCAPE->1;case GLFW.GLFW_KEY_ENTER->28;
		// For example Enter gives 28; a key outside this list such as F1 gives 0.
		case GLFW.GLFW_KEY_BACKSPACE->14;case GLFW.GLFW_KEY_O->24;case GLFW.GLFW_KEY_R->19;case GLFW.GLFW_KEY_U->22;default->0;};}

	private static int[] pointer(Screen screen) {Minecraft mc=Minecraft.m_91087_();
		// Scales the raw cursor by screen size over window size; a cursor x of 960 with f_96543_
		// 480 and m_85443_ 1920 gives 960*480/1920 = 240.
		return new int[]{(int)(mc.f_91067_.m_91589_()*screen.f_96543_/mc.m_91268_().m_85443_()),
			(int)(mc.f_91067_.m_91594_()*screen.f_96544_/mc.m_91268_().m_85444_())};}

	private boolean dispatch(Screen screen, int x, int y, Action action) {
		Bound bound = bindings.get(screen);
		// Returns false for unbound or failed screens, so the event proceeds normally.
		if (bound == null || bound.failure != null) return false;
		try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(
				screen.f_96543_, screen.f_96544_, x, y, keys())) {
			boolean handled = services.items().inLegacy(()->deviceAction(screen,()->action.run(bound)));
			// The screen change is queued through m_6937_ rather than applied while the frame and
			// the legacy action are still open.
			Object requested = frame.requestedScreen(); if(frame.hasScreenRequest())Minecraft.m_91087_().m_6937_(()->transition(screen,requested));
			if(frame.hasClickSound())Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_,1.0F));
			return handled;
		} catch (Throwable failure) {
			// Any throwable disables this binding and returns false, so the event is not
			// cancelled.
			bound.failure = failure;
			LogUtils.getLogger().error("MFCL original GUI input failed", failure);return false;
		}
	}
	private <T> T deviceAction(Screen screen,Callable<T> action)throws Exception{
		// Plain screens run the action directly; device and hosted screens capture legacy packets
		// while the action runs.
		boolean device=screen instanceof LegacyDeviceScreen;boolean hosted=screen instanceof HostedScreen;if(!device&&!hosted)return action.call();
		// Packets are sent only after the action returns normally; device screens send them with
		// the container's f_38840_ and hosted screens send them as legacy packets.
		try(LegacyDeviceInput input=new LegacyDeviceInput()){T result=action.call();if(device)for(LegacyPackets.Message packet:input.packets())
			ScanSyncChannel.sendDevicePacket(((LegacyDeviceScreen)screen).m_6262_().f_38840_,packet);
				else for(LegacyPackets.Message packet:input.packets())ScanSyncChannel.sendLegacyPacket(packet);return result;}}
	/** 转发设备界面的鼠标事件；命中槽位时返回 false，命中界面背景时返回 true。 */
	public boolean deviceMouse(LegacyDeviceScreen screen,int x,int y,int button,boolean release){return dispatch(screen,x,y,b->{if(release)b.session.mouseReleased(x,y,button);else b.session.mousePressed(x,y,button);
			// Each slot covers a 16x16 area; with guiLeft 100 and slot x 8, x from 108 to 123
			// counts as a slot hit.
			for(Slot slot:screen.m_6262_().f_38839_)if(x>=screen.getGuiLeft()+slot.f_40220_&&x<screen.getGuiLeft()+slot.f_40220_+16&&y>=screen.getGuiTop()+slot.f_40221_&&y<screen.getGuiTop()+slot.f_40221_+16)return false;
			// Outside slots, the result is true only inside the gui rectangle from guiLeft, guiTop
			// with size getXSize by getYSize.
			return x>=screen.getGuiLeft()&&x<screen.getGuiLeft()+screen.getXSize()&&y>=screen.getGuiTop()&&y<screen.getGuiTop()+screen.getYSize();});}

	private void transition(Screen parent,Object requested){
		// A null request closes the current screen through m_91152_(null).
		if(requested==null){Minecraft.m_91087_().m_91152_(null);return;}
		Screen original=origins.get(requested);if(original!=null){Minecraft.m_91087_().m_91152_(original);return;}
		// A legacy gui with no modern screen of its own is wrapped so it can be shown, and closing
		// it returns to parent.
		Minecraft.m_91087_().m_91152_(new HostedScreen(parent,requested));
	}
	private final class HostedScreen extends Screen {
		private final Screen parent;private final Object old;
		HostedScreen(Screen parent,Object old){super(Component.m_237119_());this.parent=parent;this.old=old;}
		@Override protected void m_7856_(){try(LegacyGuiGraphics.Frame frame=LegacyGuiGraphics.begin(f_96543_,f_96544_,0,0,keys())){
			// Each call closes any earlier session for this screen and opens a new one at the
			// current size.
			services.items().language(Minecraft.m_91087_().f_91066_.f_92075_);Bound prior=bindings.remove(this);if(prior!=null)prior.session.close();
			bindings.put(this,new Bound(old,services.screens().open(old,f_96543_,f_96544_)));origins.put(old,this);
		}catch(Exception failure){throw new IllegalStateException("Cannot open original legacy screen",failure);}}
		/**
		 * Draws only m_280273_; the legacy content is drawn by the render-pre and render-post
		 * handlers through this screen's binding.
		 */
		@Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){m_280273_(graphics);}
		/**
		 * Answers reflectively from the legacy gui's func_73868_f; any reflection failure becomes
		 * an IllegalStateException.
		 */
		@Override public boolean m_7043_(){try{return(Boolean)old.getClass().getMethod("func_73868_f").invoke(old);}catch(Exception failure){throw new IllegalStateException("Cannot read legacy GUI pause policy",failure);}}
		/**
		 * The action returns true, so the input counts as handled unless the binding has failed.
		 */
		@Override public boolean m_6375_(double x,double y,int button){return dispatch(this,(int)x,(int)y,b->{b.session.mousePressed((int)x,(int)y,button);return true;});}
		@Override public boolean m_6348_(double x,double y,int button){return dispatch(this,(int)x,(int)y,b->{b.session.mouseReleased((int)x,(int)y,button);return true;});}
		/**
		 * Unsupported keys are sent with legacy code 0.
		 */
		@Override public boolean m_7933_(int key,int scan,int modifiers){int[] p=pointer(this);return dispatch(this,p[0],p[1],b->{b.session.keyPressed('\0',legacyKey(key));return true;});}
		/**
		 * The character goes to the container service first, and to the session only when that
		 * service does not consume it.
		 */
		@Override public boolean m_5534_(char character,int modifiers){int[] p=pointer(this);return dispatch(this,p[0],p[1],b->{if(!services.containers().key(b.gui,character,0))b.session.keyPressed(character,0);return true;});}
		@Override public void m_7379_(){Minecraft.m_91087_().m_91152_(parent);}
	}
	private void close(ScreenEvent.Closing event) {
		Bound bound = bindings.remove(event.getScreen());
		if (bound == null) return;
		try {services.items().inLegacy(()->{
			// Container screens also clear the carried stack so the next container does not keep a
			// stale cursor item.
			if (event.getScreen() instanceof AbstractContainerScreen<?>) services.containers().carried(null);
			bound.session.close(); return null;});}
		catch (Exception failure) { LogUtils.getLogger().error("MFCL legacy GUI close failed", failure); }
	}
	/** 当前按下的修饰键（旧版键码）以及鼠标按键（1000 + 按键序号）。 */
	private static Set<Integer> keys(){Set<Integer> result=new HashSet<>();
		// Adds 29, 42 and 56 for the three modifier checks.
		if(Screen.m_96637_())result.add(29);if(Screen.m_96638_())result.add(42);if(Screen.m_96639_())result.add(56);
		// Mouse buttons 0 to 2 are added as 1000 + index, so a pressed first button gives 1000.
		for(int button=0;button<3;button++)if(GLFW.glfwGetMouseButton(
				Minecraft.m_91087_().m_91268_().m_85439_(),button)==GLFW.GLFW_PRESS)result.add(1000+button);return result;}
	/** 返回旧 GUI 最近一次绘制记录下的命令队列。 */
	public List<LegacyGuiGraphics.Command> commands(Screen screen) {
		// Throws when the screen is unbound, and throws with the stored cause when its binding has
		// failed.
		Bound bound = bindings.get(screen);if(bound==null)throw new IllegalStateException("No old GUI binding");
		if(bound.failure!=null)throw new IllegalStateException("Old GUI failed",bound.failure);return bound.commands;
	}
	/** 返回绑定到该 Screen 的旧 GUI 对象。 */
	public Object legacyScreen(Screen screen){return bindings.get(screen).gui;}
}
