/*
 * Drives a legacy GuiScreen from outside its runtime, entirely through reflection on classes
 * loaded by the given ClassLoader. open checks the screen's runtime and returns a Session. The
 * Session installs the screen as the client's current screen, lays it out, forwards draw, tick,
 * mouse and key input, and restores the previous screen on close. Every Session call checks that
 * the session is still open and that it runs on the thread that created it.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;

public final class LegacyScreens {
    private final ClassLoader loader;

    /**
     * The bridge is on when the property is unset. Any value other than "true", ignoring case,
     * turns it off.
     */
    public static boolean guiBridgeEnabled() {
        return Boolean.parseBoolean(System.getProperty("mfcl.legacyGui", "true"));
    }

    public LegacyScreens(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * Builds a plain base GuiScreen through its public no-argument constructor.
     */
    public Session openDefault(int width, int height) throws Exception {
        return open(loader.loadClass("net.minecraft.client.gui.GuiScreen").getConstructor().newInstance(), width, height);
    }

    public Session open(Object oldScreen, int width, int height) throws Exception {
        Class<?> screen = loader.loadClass("net.minecraft.client.gui.GuiScreen");
        // A screen whose class came from a different loader fails isInstance even if its class
        // name matches.
        if (!screen.isInstance(oldScreen)) throw new IllegalArgumentException("Screen belongs to another runtime");
        return new Session(oldScreen, width, height);
    }

    /**
     * Holds the installed screen and the client's previous screen so close can put the previous
     * one back.
     */
    public final class Session implements AutoCloseable {
        private final Object screen;
        private final Object client;
        private final Object previous;
        /**
         * Captured when the session is created; check rejects calls from any other thread.
         */
        private final Thread owner = Thread.currentThread();
        private boolean closed;

        /**
         * The screen is swapped in before the first resize. If that resize throws, the previous
         * screen is put back before the failure is rethrown, so the client is not left pointing at
         * a half-initialised screen.
         */
        private Session(Object screen, int width, int height) throws Exception {
            this.screen = screen;
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            client = mc.getMethod("func_71410_x").invoke(null);
            previous = mc.getField("field_71462_r").get(client);
            mc.getField("field_71462_r").set(client, screen);
            try {
                resize(width, height);
            } catch (Exception failure) {
                mc.getField("field_71462_r").set(client, previous);
                closed = true;
                throw failure;
            }
        }

        private void check() {
            if (closed) throw new IllegalStateException("Legacy screen session is closed");
            if (Thread.currentThread() != owner) throw new IllegalStateException("Legacy screen must run on its owner thread");
        }
        /**
         * Returns the raw legacy screen for callers that need calls this session does not forward.
         */
        public Object legacyObject() { check(); return screen; }

        public void draw(int x, int y, float partialTick) throws Exception {
            check();
            screen.getClass().getMethod("func_73863_a", int.class, int.class, float.class).invoke(screen, x, y, partialTick);
        }

        public void tick() throws Exception {
            check();
            screen.getClass().getMethod("func_73876_c").invoke(screen);
        }

        public void resize(int width, int height) throws Exception {
            check();
            // Sizes below 1 are rejected before the screen's layout method runs. For example, 0 x
            // 240 throws IllegalArgumentException.
            if (width < 1 || height < 1) throw new IllegalArgumentException("Invalid GUI size");
            screen.getClass().getMethod("func_146280_a", loader.loadClass("net.minecraft.client.Minecraft"),
                    int.class, int.class).invoke(screen, client, width, height);
        }

        public void mousePressed(int x, int y, int button) throws Exception {
            invokeProtected("func_73864_a", new Class<?>[]{int.class, int.class, int.class}, x, y, button);
        }

        public void mouseReleased(int x, int y, int button) throws Exception {
            invokeProtected("func_146286_b", new Class<?>[]{int.class, int.class, int.class}, x, y, button);
        }

        public void keyPressed(char character, int legacyKey) throws Exception {
            invokeProtected("func_73869_a", new Class<?>[]{char.class, int.class}, character, legacyKey);
        }

        /**
         * The method is looked up among GuiScreen's own declared methods because getMethod only
         * finds public ones. Method.invoke still dispatches virtually, so a subclass override
         * runs. setAccessible opens the protected member.
         */
        private void invokeProtected(String name, Class<?>[] signature, Object... values) throws Exception {
            check();
            Method method = loader.loadClass("net.minecraft.client.gui.GuiScreen").getDeclaredMethod(name, signature);
            method.setAccessible(true);
            method.invoke(screen, values);
        }

        /**
         * The finally block marks the session closed and restores the previous screen even when
         * the screen's close hook throws. Any later call, including a second close, fails check.
         */
        @Override
        public void close() throws Exception {
            check();
            try {
                screen.getClass().getMethod("func_146281_b").invoke(screen);
            } finally {
                closed = true;
                loader.loadClass("net.minecraft.client.Minecraft").getField("field_71462_r").set(client, previous);
            }
        }
    }
}
