package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LegacyOpenGlTest {
    // Stand for the GL classes of one legacy class loader.
    private static final class Gl11 {}
    private static final class Gl20 {}

    private static final class Recorder implements LegacyOpenGl.Backend {
        final List<String> calls = new ArrayList<>();
        Object answer;

        @Override public Object call(String operation, Object[] arguments) throws Exception {
            calls.add(operation + List.of(arguments));
            // An Exception placed in answer is thrown instead of returned.
            if (answer instanceof Exception failure) throw failure;
            return answer;
        }
        @Override public void bootstrapComplete() {}
        @Override public Map<String, Object> verify(Class<?> gl11, Class<?> gl20) { return Map.of(); }
        @Override public Map<String, Object> statistics() { return Map.of(); }
        @Override public void close() {}
    }

    @Test
    void forwardsCallsToTheBackendAttachedToTheirClass() {
        Recorder backend = new Recorder();
        LegacyOpenGl.attach(Gl11.class, backend);
        backend.answer = 7;
        assertEquals(7, LegacyOpenGl.invoke(Gl11.class, "glGenTextures()I", new Object[0]));
        backend.answer = null;
        assertNull(LegacyOpenGl.invoke(Gl11.class, "glBindTexture(II)V", new Object[] {3553, 7}));
        assertEquals(List.of("glGenTextures()I[]", "glBindTexture(II)V[3553, 7]"), backend.calls);
        // Another GL class of the same loader is not attached by this call.
        assertEquals(0, LegacyOpenGl.invoke(Gl20.class, "glCreateProgram()I", new Object[0]));
        assertEquals(2, backend.calls.size());

        IOException failure = new IOException("lost context");
        backend.answer = failure;
        // A checked failure from the backend is rethrown as IllegalStateException, with the
        // original as its cause.
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> LegacyOpenGl.invoke(Gl11.class, "glIsTexture(I)Z", new Object[] {7})).getCause());
        // The backend is detached so that other tests find Gl11 unattached.
        LegacyOpenGl.attach(Gl11.class, null);
    }

    @Test
    void withoutBackendReturnsTheZeroOfTheReturnType() {
        assertEquals(0, LegacyOpenGl.invoke(Gl20.class, "glGetShaderi(II)I", new Object[] {1, 35713}));
        assertEquals(false, LegacyOpenGl.invoke(Gl20.class, "glIsTexture(I)Z", new Object[] {1}));
        assertEquals(0f, LegacyOpenGl.invoke(Gl20.class, "glGetTexParameterf(II)F", new Object[] {3553, 10240}));
        assertNull(LegacyOpenGl.invoke(Gl20.class, "glGetString(I)Ljava/lang/String;", new Object[] {7938}));
        assertNull(LegacyOpenGl.invoke(Gl20.class, "glUseProgram(I)V", new Object[] {0}));
    }
}
