/*
 * Carries legacy OpenGL calls, each named by an operation string that joins a GL method name and
 * its JVM descriptor, onto the host's LWJGL context, with every call run on the render thread.
 * Legacy texture names live in their own space and map to native texture names. Program and shader
 * ids are native but must have been created here. Bindings and pixel-store settings are kept as
 * shadow state and applied only for the length of one native call, after which the host's own
 * bindings are put back. verify runs a GPU smoke test through caller-supplied API classes,
 * statistics reports counters, and close frees every native object and refuses later calls.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyOpenGl;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModWorkManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL21C;
import org.lwjgl.opengl.GL30C;

public final class ClientOpenGlBackend implements LegacyOpenGl.Backend {
    /**
     * Legacy texture name to native texture name. Key 0 is never stored: glBindTexture maps 0
     * straight to native 0, and generated names start at 1.
     */
    private final Map<Integer, Integer> textures = new HashMap<>();
    /**
     * Native program ids made by glCreateProgram here; requireOwned rejects any other id.
     */
    private final Set<Integer> programs = new HashSet<>();
    /**
     * Native shader ids made by glCreateShader here, removed again after a successful
     * glDeleteShader.
     */
    private final Set<Integer> shaders = new HashSet<>();
    // Legacy unpack and pack pixel-store settings with their GL defaults
    private final Map<Integer, Integer> pixelStore = new LinkedHashMap<>(Map.of(
            GL11C.GL_UNPACK_ALIGNMENT, 4, GL11C.GL_UNPACK_ROW_LENGTH, 0, GL11C.GL_UNPACK_SKIP_ROWS, 0, GL11C.GL_UNPACK_SKIP_PIXELS, 0,
            GL11C.GL_PACK_ALIGNMENT, 4, GL11C.GL_PACK_ROW_LENGTH, 0, GL11C.GL_PACK_SKIP_ROWS, 0, GL11C.GL_PACK_SKIP_PIXELS, 0));
    /**
     * Reflected LWJGL methods cached by the full operation string, descriptor included, so
     * overloads with different parameter types get separate entries.
     */
    private final Map<String, Method> methods = new HashMap<>();
    /**
     * Shader compile and link failure messages, kept for statistics rather than thrown.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Volatile because render reads it on the calling thread to choose the executor, while
     * bootstrapComplete may clear it from another thread.
     */
    private volatile boolean bootstrapping = true;
    private boolean closed;
    /**
     * boundTexture and boundProgram are what the legacy side thinks is bound, not the host's live
     * bindings. textureUploads counts successful glTexImage2D and glTexSubImage2D calls.
     * nextTexture is the next candidate legacy name.
     */
    private int boundTexture, boundProgram, textureUploads, nextTexture = 1;
    /**
     * Last GL_VERSION string returned to a legacy caller; empty until one is queried.
     */
    private String version = "";

    /**
     * Every legacy operation goes through render, so all shadow state and native calls are touched
     * only on the render thread.
     */
    @Override public Object call(String operation, Object[] arguments) throws Exception {
        return render(() -> dispatch(operation, arguments));
    }
    /**
     * From here on, off-thread calls are posted to the executor returned by Minecraft.m_91087_()
     * instead of Forge's sync executor.
     */
    @Override public void bootstrapComplete() { bootstrapping = false; }

    /**
     * Runs the work directly when already on the render thread. Otherwise it posts a task and
     * blocks the caller for up to 20 seconds while waiting for the result.
     */
    private <T> T render(Callable<T> work) throws Exception {
        if (RenderSystem.isOnRenderThread()) return work.call();
        CompletableFuture<T> result = new CompletableFuture<>();
        Runnable task = () -> {
            // A caller that timed out or was interrupted has already cancelled the future, so a
            // task that starts late does no GL work.
            if (result.isCancelled()) return;
            try {
                result.complete(work.call());
            } catch (Throwable taskFailure) {
                result.completeExceptionally(taskFailure);
            }
        };
        // During bootstrap the task goes to ModWorkManager's sync executor; after
        // bootstrapComplete it goes to the object returned by Minecraft.m_91087_().
        if (bootstrapping) ModWorkManager.syncExecutor().execute(task);
        else Minecraft.m_91087_().execute(task);
        try {
            return result.get(20, TimeUnit.SECONDS);
        } catch (TimeoutException failure) {
            // cancel(false) leaves a running task alone, but one that has not started yet will see
            // the cancellation and skip its work.
            result.cancel(false);
            throw new IllegalStateException("Host render executor did not service legacy GL within 20 seconds", failure);
        } catch (InterruptedException failure) {
            result.cancel(false);
            // Restores the interrupt flag that get cleared, so the caller's thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw failure;
        } catch (ExecutionException failure) {
            // Unwraps the future's failure so callers get the original exception from dispatch
            // instead of an ExecutionException.
            if (failure.getCause() instanceof Exception cause) throw cause;
            if (failure.getCause() instanceof Error error) throw error;
            throw failure;
        }
    }

    /**
     * Routes one legacy operation. Calls that only touch shadow state, or that bind things, are
     * handled here; the rest go to texture or shader by name. Once closed, every operation throws.
     */
    private Object dispatch(String operation, Object[] arguments) throws Exception {
        if (closed) throw new IllegalStateException("Legacy GL backend is closed");
        // The operation looks like "glBindTexture(II)V", and the name is the part before '('. A
        // string without '(' makes indexOf return -1, and substring then throws.
        String name = operation.substring(0, operation.indexOf('('));
        // Bindings and pixel-store queries are answered from shadow state, so callers see legacy
        // names and their own settings. Only GL_MAX_TEXTURE_SIZE reaches the host, and any other
        // query throws.
        if (name.equals("glGetInteger")) {
            int query = (Integer) arguments[0];
            if (query == GL11C.GL_TEXTURE_BINDING_2D) return boundTexture;
            if (query == GL20C.GL_CURRENT_PROGRAM) return boundProgram;
            if (pixelStore.containsKey(query)) return pixelStore.get(query);
            if (query == GL11C.GL_MAX_TEXTURE_SIZE) return GL11C.glGetInteger(query);
            throw new UnsupportedOperationException("Unmapped legacy GL integer query: " + query);
        }
        if (name.equals("glGetString")) {
            int query = (Integer) arguments[0];
            // vendor, renderer, version, shading language version
            if (query != GL11C.GL_VENDOR && query != GL11C.GL_RENDERER && query != GL11C.GL_VERSION && query != GL20C.GL_SHADING_LANGUAGE_VERSION)
                throw new UnsupportedOperationException("Unmapped legacy GL string query: " + query);
            String value = GL11C.glGetString(query);
            // Kept for statistics.
            if (query == GL11C.GL_VERSION) version = value;
            return value;
        }
        // Records a legacy binding without leaving the host bound to it. An unknown nonzero name
        // gets a fresh native texture, so binding a never-generated name such as 5 creates an
        // entry 5 to a new native name.
        if (name.equals("glBindTexture")) {
            requireTextureTarget((Integer) arguments[0]);
            int handle = (Integer) arguments[1];
            if (handle < 0) throw new IllegalArgumentException("Invalid legacy texture name " + handle);
            int nativeTexture = handle == 0 ? 0 : textures.computeIfAbsent(handle, unused -> GL11C.glGenTextures());
            // The host binding is read first so that the finally block puts it back even when
            // checkError throws. On error boundTexture keeps its old value.
            int previous = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            try {
                GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, nativeTexture);
                checkError(operation);
                boundTexture = handle;
            } finally {
                GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previous);
            }
            return null;
        }
        // Only updates the shadow value, which texture applies around each texture call. Keys
        // outside the eight defaults are rejected, as are negative values and any alignment other
        // than 1, 2, 4 or 8 (because && binds tighter than ||, the alignment test applies only to
        // alignment keys).
        if (name.equals("glPixelStorei")) {
            int query = (Integer) arguments[0], value = (Integer) arguments[1];
            if (!pixelStore.containsKey(query) || value < 0
                    || (query == GL11C.GL_UNPACK_ALIGNMENT || query == GL11C.GL_PACK_ALIGNMENT)
                    && value != 1 && value != 2 && value != 4 && value != 8)
                throw new UnsupportedOperationException("Invalid or unsupported legacy pixel-store setting: " + query + "=" + value);
            pixelStore.put(query, value);
            return null;
        }
        // Accepted as a no-op because modulate needs no native call here; any other environment
        // throws.
        if (name.equals("glTexEnvi")) {
            // Only GL_TEXTURE_ENV / GL_TEXTURE_ENV_MODE / GL_MODULATE is accepted
            if (!arguments[0].equals(GL11.GL_TEXTURE_ENV) || !arguments[1].equals(GL11.GL_TEXTURE_ENV_MODE) || !arguments[2].equals(GL11.GL_MODULATE))
                throw new UnsupportedOperationException("Unsupported fixed-function texture environment " + Arrays.toString(arguments));
            return null;
        }
        // Zero is allowed and unbinds. A nonzero program must be owned. The program is made
        // current just long enough for checkError to validate it, then the host's program is
        // restored and only boundProgram keeps it.
        if (name.equals("glUseProgram")) {
            requireOwned(programs, (Integer) arguments[0], "program", true);
            int previous = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
            try {
                GL20C.glUseProgram((Integer) arguments[0]);
                checkError(operation);
                boundProgram = (Integer) arguments[0];
            } finally {
                GL20C.glUseProgram(previous);
            }
            return null;
        }
        // Routing by name: glGetTexImage, glTexParameteri and glDeleteTextures go to texture,
        // while glUniform4f, glShaderSource and other non-texture names fall through to shader.
        boolean textureOperation = name.contains("Texture") || name.startsWith("glTex") || name.startsWith("glGetTex")
                || name.equals("glGenerateMipmap");
        return textureOperation ? texture(operation, name, arguments) : shader(operation, name, arguments);
    }

    /**
     * Handles texture name management itself and runs other texture calls natively against the
     * native texture of the bound legacy name, under the legacy pixel-store settings. The host's
     * bindings and pixel store are restored afterwards.
     */
    private Object texture(String operation, String name, Object[] arguments) throws Exception {
        if (name.equals("glGenTextures")) {
            while (textures.containsKey(nextTexture)) nextTexture = Math.addExact(nextTexture, 1);
            int handle = nextTexture;
            nextTexture = Math.addExact(nextTexture, 1);
            textures.put(handle, GL11C.glGenTextures());
            return handle;
        }
        if (name.equals("glDeleteTextures")) {
            // Unknown names are ignored. A deleted name can be bound again later, and
            // computeIfAbsent then gives it a new native texture.
            int handle = (Integer) arguments[0]; Integer nativeTexture = textures.remove(handle);
            if (nativeTexture != null) GL11C.glDeleteTextures(nativeTexture);
            if (boundTexture == handle) boundTexture = 0;
            return null;
        }
        // True only when the legacy name is mapped and its native name is still a texture on the
        // host.
        if (name.equals("glIsTexture")) return textures.containsKey((Integer) arguments[0])
                && GL11C.glIsTexture(textures.get((Integer) arguments[0]));
        // Every remaining texture call must name GL_TEXTURE_2D as argument 0 and needs a bound
        // legacy texture.
        requireTextureTarget((Integer) arguments[0]);
        if (boundTexture == 0 || !textures.containsKey(boundTexture)) throw new IllegalStateException("No legacy texture is bound");
        int previous = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        // Pixel buffer bindings are saved here and then cleared below, so buffer arguments are
        // read as client memory, not as offsets into a host buffer.
        int previousUnpackBuffer = GL11C.glGetInteger(GL21C.GL_PIXEL_UNPACK_BUFFER_BINDING);
        int previousPackBuffer = GL11C.glGetInteger(GL21C.GL_PIXEL_PACK_BUFFER_BINDING);
        LinkedHashMap<Integer, Integer> previousPixelStore = new LinkedHashMap<>();
        try {
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, textures.get(boundTexture));
            GL15C.glBindBuffer(GL21C.GL_PIXEL_UNPACK_BUFFER, 0);
            GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, 0);
            // Each host value is saved just before it is overwritten. If a call fails partway
            // through the loop, the finally block restores only the settings that were actually
            // changed.
            for (Map.Entry<Integer, Integer> setting : pixelStore.entrySet()) {
                previousPixelStore.put(setting.getKey(), GL11C.glGetInteger(setting.getKey()));
                GL11C.glPixelStorei(setting.getKey(), setting.getValue());
            }
            // Works on a copy so the GL_CLAMP rewrite does not alter the caller's argument array.
            Object[] args = arguments.clone();
            // Wrap mode GL_CLAMP on GL_TEXTURE_WRAP_S/T is replaced with GL_CLAMP_TO_EDGE
            if (name.equals("glTexParameteri") && (arguments[1].equals(GL11C.GL_TEXTURE_WRAP_S)
                    || arguments[1].equals(GL11C.GL_TEXTURE_WRAP_T)) && arguments[2].equals(GL11.GL_CLAMP)) {
                // GL_CLAMP is replaced here because only GL_CLAMP_TO_EDGE from GL12C is passed on
                // to the host for S/T wrapping.
                args[2] = GL12C.GL_CLAMP_TO_EDGE;
            }
            // Parameter types come from the operation's descriptor; glGenerateMipmap is looked up
            // on GL30C and every other texture call on GL11C.
            Object value = invoke(name.equals("glGenerateMipmap") ? GL30C.class : GL11C.class, operation, args);
            checkError(operation);
            // Counted only after checkError passes, so failed uploads are not included.
            if (name.equals("glTexImage2D") || name.equals("glTexSubImage2D")) textureUploads++;
            return value;
        } finally {
            for (Map.Entry<Integer, Integer> setting : previousPixelStore.entrySet())
                GL11C.glPixelStorei(setting.getKey(), setting.getValue());
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previous);
            GL15C.glBindBuffer(GL21C.GL_PIXEL_UNPACK_BUFFER, previousUnpackBuffer);
            GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, previousPackBuffer);
        }
    }

    /**
     * Programs and shaders use native ids directly with no legacy mapping; ownership checks decide
     * which id each call must carry. glUniform* calls are sent to the bound legacy program.
     */
    private Object shader(String operation, String name, Object[] arguments) throws Exception {
        if (name.equals("glCreateProgram")) { int id = GL20C.glCreateProgram(); programs.add(id); return id; }
        if (name.equals("glCreateShader")) { int id = GL20C.glCreateShader((Integer) arguments[0]); shaders.add(id); return id; }
        if (name.startsWith("glUniform")) {
            // Location -1 returns at once, before the ownership check, so it is accepted even when
            // no legacy program is bound.
            if ((Integer) arguments[0] == -1) return null;
            requireOwned(programs, boundProgram, "bound program", false);
        } else if (name.equals("glAttachShader") || name.equals("glDetachShader")) {
            requireOwned(programs, (Integer) arguments[0], "program", false);
            requireOwned(shaders, (Integer) arguments[1], "shader", false);
        } else if (name.contains("Program") || name.equals("glGetUniformLocation")) {
            requireOwned(programs, (Integer) arguments[0], "program", false);
        } else requireOwned(shaders, (Integer) arguments[0], "shader", false);

        int previous = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        try {
            // Uniform calls act on the current program, so the legacy bound program is made
            // current for this call only and the finally block restores the host's program.
            if (name.startsWith("glUniform")) GL20C.glUseProgram(boundProgram);
            Object value = invoke(GL20C.class, operation, arguments);
            checkError(operation);
            // Compile and link failures are logged and recorded without throwing, so the caller
            // can still read the status and info log itself.
            if (name.equals("glCompileShader") && GL20C.glGetShaderi((Integer) arguments[0], GL20C.GL_COMPILE_STATUS) == GL11C.GL_FALSE)
                failure("Shader compilation failed: " + GL20C.glGetShaderInfoLog((Integer) arguments[0]));
            if (name.equals("glLinkProgram") && GL20C.glGetProgrami((Integer) arguments[0], GL20C.GL_LINK_STATUS) == GL11C.GL_FALSE)
                failure("Program link failed: " + GL20C.glGetProgramInfoLog((Integer) arguments[0]));
            // Ownership is dropped only after the native delete passed checkError.
            if (name.equals("glDeleteShader")) shaders.remove((Integer) arguments[0]);
            if (name.equals("glDeleteProgram")) { programs.remove((Integer) arguments[0]); if (boundProgram == (Integer) arguments[0]) boundProgram = 0; }
            return value;
        } finally {
            GL20C.glUseProgram(previous);
        }
    }

    /**
     * Resolves the method once per operation string; for example "glTexParameteri(III)V" gives
     * parameter types int, int, int on the given API class. Failures inside LWJGL come back
     * unwrapped.
     */
    private Object invoke(Class<?> api, String operation, Object[] arguments) throws Exception {
        Method method = methods.get(operation);
        if (method == null) {
            int descriptor = operation.indexOf('(');
            MethodType type = MethodType.fromMethodDescriptorString(operation.substring(descriptor), getClass().getClassLoader());
            method = api.getMethod(operation.substring(0, descriptor), type.parameterArray());
            methods.put(operation, method);
        }
        // Duplicates share content with the originals, so data read back still lands in the
        // caller's memory while the caller's position and limit stay as they were; verify checks
        // this. Buffer types other than ByteBuffer and IntBuffer are passed through unchanged.
        Object[] copy = arguments.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof ByteBuffer byteBuffer) copy[i] = byteBuffer.duplicate();
            if (copy[i] instanceof IntBuffer intBuffer) copy[i] = intBuffer.duplicate();
        }
        try {
            return method.invoke(null, copy);
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof Exception cause) throw cause;
            if (failure.getCause() instanceof Error error) throw error;
            throw failure;
        }
    }

    /**
     * Reports the first pending error, for example 1282 becomes "0x502". Up to eight more queued
     * error flags are drained first so they are not blamed on a later call.
     */
    private void checkError(String operation) {
        int error = GL11C.glGetError();
        if (error == GL11C.GL_NO_ERROR) return;
        for (int i = 0; i < 8 && GL11C.glGetError() != GL11C.GL_NO_ERROR; i++) {}
        throw new IllegalStateException(operation + " returned host GL error 0x" + Integer.toHexString(error));
    }

    private void failure(String message) { failures.add(message); LogUtils.getLogger().warn("MFCL: {}", message); }

    private static void requireTextureTarget(int target) {
        if (target != GL11C.GL_TEXTURE_2D) throw new UnsupportedOperationException("Only legacy GL_TEXTURE_2D is bridged");
    }
    /**
     * Zero passes only when zeroAllowed, so glUseProgram(0) is accepted but glAttachShader(0,
     * shader) throws. Any other id must be in the owned set.
     */
    private static void requireOwned(Set<Integer> owned, int id, String kind, boolean zeroAllowed) {
        if (id != 0 || !zeroAllowed) if (!owned.contains(id))
            throw new IllegalArgumentException("Foreign or deleted legacy " + kind + " " + id);
    }

    /**
     * Runs a smoke test through the caller-supplied gl11 and gl20 classes by reflection. First it
     * binds a host sentinel texture and sets the host unpack alignment to 8, so it can later prove
     * the legacy calls left host state alone. Any check that fails throws an AssertionError.
     */
    @Override public Map<String, Object> verify(Class<?> gl11, Class<?> gl20) throws Exception {
        return render(() -> {
            int previousTexture = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            int previousProgram = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
            int previousAlignment = GL11C.glGetInteger(GL11C.GL_UNPACK_ALIGNMENT);
            // Snapshot of legacy pixel-store settings; the finally block restores it so the test's
            // glPixelStorei call leaves no trace.
            LinkedHashMap<Integer, Integer> previousLegacyPixelStore = new LinkedHashMap<>(pixelStore);
            int sentinel = GL11C.glGenTextures(), texture = 0, program = 0, vertex = 0, fragment = 0;
            try {
                GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, sentinel);
                GL11C.glPixelStorei(GL11C.GL_UNPACK_ALIGNMENT, 8);
                int max = (Integer) gl(gl11, "glGetInteger", new Class<?>[]{int.class}, GL11C.GL_MAX_TEXTURE_SIZE);
                // Fails the check when the host's maximum texture size is below 2048.
                if (max < 2048) throw new AssertionError("Host texture capability is below Minecraft's requirement");
                texture = (Integer) gl(gl11, "glGenTextures", new Class<?>[0]);
                gl(gl11, "glBindTexture", new Class<?>[]{int.class, int.class}, GL11C.GL_TEXTURE_2D, texture);
                gl(gl11, "glPixelStorei", new Class<?>[]{int.class, int.class}, GL11C.GL_UNPACK_ALIGNMENT, 1);
                gl(gl11, "glTexImage2D", new Class<?>[]{int.class, int.class, int.class, int.class, int.class,
                        int.class, int.class, int.class, ByteBuffer.class}, GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA,
                        1, 2, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, null);
                // Twelve bytes with the eight pixel bytes written at 2..9. After flip the limit is
                // 10, and setting the position to 2 leaves exactly one 1x2 RGBA image remaining,
                // which tests that a nonzero position is honoured.
                ByteBuffer input = ByteBuffer.allocateDirect(12); input.position(2);
                byte[] pixels = new byte[] {(byte) 0xFF, 0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0, 127};
                input.put(pixels); input.flip(); input.position(2);
                gl(gl11, "glTexSubImage2D", new Class<?>[]{int.class, int.class, int.class, int.class, int.class,
                        int.class, int.class, int.class, ByteBuffer.class}, GL11C.GL_TEXTURE_2D, 0, 0, 0,
                        1, 2, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, input);
                // Eight bytes hold the 1x2 RGBA read-back. Absolute get below leaves its position
                // at 0 for the position check.
                ByteBuffer output = ByteBuffer.allocateDirect(8);
                gl(gl11, "glGetTexImage", new Class<?>[]{int.class, int.class, int.class, int.class, ByteBuffer.class},
                        GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, output);
                for (int i = 0; i < pixels.length; i++) if (output.get(i) != pixels[i])
                    throw new AssertionError("Legacy texture GPU round-trip mismatch");
                if (input.position() != 2 || output.position() != 0)
                    throw new AssertionError("Legacy texture calls changed buffer positions");
                // After deletion the same legacy name is bound and defined again, which should
                // give it a new native texture under the old name.
                gl(gl11, "glDeleteTextures", new Class<?>[]{int.class}, texture);
                gl(gl11, "glBindTexture", new Class<?>[]{int.class, int.class}, GL11C.GL_TEXTURE_2D, texture);
                gl(gl11, "glTexImage2D", new Class<?>[]{int.class, int.class, int.class, int.class, int.class,
                        int.class, int.class, int.class, ByteBuffer.class}, GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA,
                        1, 2, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, null);
                if (!Boolean.TRUE.equals(gl(gl11, "glIsTexture", new Class<?>[]{int.class}, texture)))
                    throw new AssertionError("Deleted legacy texture could not be recreated under its old name");
                // The sentinel's native number is passed as a legacy name. Because legacy names
                // are looked up only in the legacy map, the host's sentinel texture must survive.
                gl(gl11, "glDeleteTextures", new Class<?>[]{int.class}, sentinel);
                if (!GL11C.glIsTexture(sentinel)) throw new AssertionError("Legacy texture deletion affected the host");

                program = (Integer) gl(gl20, "glCreateProgram", new Class<?>[0]);
                vertex = (Integer) gl(gl20, "glCreateShader", new Class<?>[]{int.class}, GL20C.GL_VERTEX_SHADER);
                fragment = (Integer) gl(gl20, "glCreateShader", new Class<?>[]{int.class}, GL20C.GL_FRAGMENT_SHADER);
                // Each shader is compiled and checked before it is attached; a failure throws here
                // instead of only being recorded.
                for (int shader : new int[] {vertex, fragment}) {
                    String source = shader == vertex
                            ? "#version 150\nvoid main(){gl_Position=vec4(0,0,0,1);}"
                            : "#version 150\nuniform vec4 tint;out vec4 color;void main(){color=tint;}";
                    gl(gl20, "glShaderSource", new Class<?>[]{int.class, CharSequence.class}, shader, source);
                    gl(gl20, "glCompileShader", new Class<?>[]{int.class}, shader);
                    if (!Integer.valueOf(GL11C.GL_TRUE).equals(gl(gl20, "glGetShaderi", new Class<?>[]{int.class, int.class}, shader, GL20C.GL_COMPILE_STATUS)))
                        throw new AssertionError("Native shader compilation failed");
                    gl(gl20, "glAttachShader", new Class<?>[]{int.class, int.class}, program, shader);
                }
                gl(gl20, "glLinkProgram", new Class<?>[]{int.class}, program);
                if (!Integer.valueOf(GL11C.GL_TRUE).equals(gl(gl20, "glGetProgrami", new Class<?>[]{int.class, int.class}, program, GL20C.GL_LINK_STATUS)))
                    throw new AssertionError("Native shader link failed");
                gl(gl20, "glUseProgram", new Class<?>[]{int.class}, program);
                // Goes through the legacy path, which needs the program just made current through
                // the legacy API.
                int uniform = (Integer) gl(gl20, "glGetUniformLocation", new Class<?>[]{int.class, CharSequence.class}, program, "tint");
                gl(gl20, "glUniform4f", new Class<?>[]{int.class, float.class, float.class, float.class, float.class},
                        uniform, 0.25f, 0.5f, 0.75f, 1.0f);
                FloatBuffer uniformValue = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();
                // Read straight from the host, outside the legacy path, so the check sees what the
                // GPU program actually holds.
                GL20C.glGetUniformfv(program, uniform, uniformValue);
                if (uniformValue.get(0) != 0.25f || uniformValue.get(1) != 0.5f
                        || uniformValue.get(2) != 0.75f || uniformValue.get(3) != 1.0f)
                    throw new AssertionError("Legacy uniform did not reach its GPU program");
                // The host binding must still be the sentinel, alignment must still be 8, and the
                // current program must be unchanged, even though the legacy side bound its own
                // texture and program.
                if (GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D) != sentinel
                        || GL11C.glGetInteger(GL11C.GL_UNPACK_ALIGNMENT) != 8
                        || GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM) != previousProgram)
                    throw new AssertionError("Legacy GL calls changed host texture, program or unpack state");
                checkError("host GL verification");
                LogUtils.getLogger().info("MFCL_HOST_OPENGL_SMOKE_PASS: private LWJGL calls, GPU pixel round-trip, native shader/uniform, texture recreation, host-state restoration");
                return Map.of("status", "PASS", "maxTextureSize", max, "textureRoundTrip", true,
                        "shaderUniform", true, "textureRecreation", true,
                        "hostTextureIsolated", true, "hostStateRestored", true);
            } finally {
                // The legacy program binding is cleared before deletion. Cleanup runs only for
                // objects actually created, since ids start at 0.
                if (program != 0) { gl(gl20, "glUseProgram", new Class<?>[]{int.class}, 0); gl(gl20, "glDeleteProgram", new Class<?>[]{int.class}, program); }
                if (vertex != 0) gl(gl20, "glDeleteShader", new Class<?>[]{int.class}, vertex);
                if (fragment != 0) gl(gl20, "glDeleteShader", new Class<?>[]{int.class}, fragment);
                if (texture != 0) gl(gl11, "glDeleteTextures", new Class<?>[]{int.class}, texture);
                pixelStore.clear(); pixelStore.putAll(previousLegacyPixelStore);
                GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previousTexture);
                // Host binding and alignment are restored before the sentinel is deleted, which
                // puts the host back to how it was before verify began.
                GL11C.glPixelStorei(GL11C.GL_UNPACK_ALIGNMENT, previousAlignment); GL11C.glDeleteTextures(sentinel);
            }
        });
    }

    /**
     * Reflective call with no caching; exceptions thrown by the target are unwrapped like in
     * invoke.
     */
    private static Object gl(Class<?> type, String name, Class<?>[] parameters, Object... arguments) throws Exception {
        try { return type.getMethod(name, parameters).invoke(null, arguments); }
        catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof Exception cause) throw cause;
            if (failure.getCause() instanceof Error error) throw error;
            throw failure;
        }
    }

    /**
     * Read on the render thread so the counters are consistent with GL work. Any failure,
     * including a timeout, is returned as a map entry instead of thrown.
     */
    @Override public Map<String, Object> statistics() {
        try {
            return render(() -> Map.of("backend", "HOST_OPENGL", "textures", textures.size(),
                    "textureUploads", textureUploads, "programs", programs.size(), "shaders", shaders.size(),
                    "version", version, "failures", List.copyOf(failures)));
        } catch (Exception failure) { return Map.of("statisticsFailure", failure.toString()); }
    }
    /**
     * Can be called more than once. It frees every native texture, shader and program still
     * tracked, and after that dispatch rejects every operation.
     */
    @Override public void close() throws Exception {
        render(() -> {
            if (closed) return null;
            for (Integer nativeTexture : textures.values()) GL11C.glDeleteTextures(nativeTexture);
            for (Integer nativeShader : shaders) GL20C.glDeleteShader(nativeShader);
            for (Integer nativeProgram : programs) GL20C.glDeleteProgram(nativeProgram);
            textures.clear(); shaders.clear(); programs.clear(); closed = true;
            return null;
        });
    }
}
