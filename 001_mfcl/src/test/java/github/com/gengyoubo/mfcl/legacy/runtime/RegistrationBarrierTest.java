package github.com.gengyoubo.mfcl.legacy.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegistrationBarrierTest {
    @Test
    void sealedDeclarationsKeepTheOrderTheyWereDeclaredIn() {
        RegistrationBarrier<Integer> barrier = new RegistrationBarrier<>();
        // Eight unsorted keys, so a sorted or hash-ordered map would not give back this order by
        // chance.
        List<String> keys = List.of("mod:zeta", "mod:alpha", "mod:mu", "mod:beta", "mod:omega", "mod:kappa", "mod:delta", "mod:pi");
        for (String key : keys) barrier.declare(key, key.length());

        assertEquals(keys, List.copyOf(barrier.seal().keySet()));
    }
}
