package kd.macc.cad.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SimpleMutexHelperTest {

    private static final String TYPE = SimpleMutexHelper.COSTOBJECT_IMPORT;
    private static final String BUSY = "当前核算组织正在进行引入，请稍后执行。";
    private static final Set<Long> ORG = Collections.singleton(1L);
    private static final Set<Long> FACTORIES = new LinkedHashSet<>(Arrays.asList(2L, 4L));

    @AfterEach
    void releaseAll() {
        SimpleMutexHelper.releaseMuteFromSet(TYPE, false, 1L, ORG);
        SimpleMutexHelper.releaseMuteFromSet(TYPE, true, 20L, FACTORIES);
    }

    @Test
    void secondLockOfAnOrgIsRefusedUntilReleased() {
        assertNull(SimpleMutexHelper.checkMutexAndLock(TYPE, false, 1L, ORG));
        assertEquals(BUSY, SimpleMutexHelper.checkMutexAndLock(TYPE, false, 1L, ORG));

        SimpleMutexHelper.releaseMuteFromSet(TYPE, false, 1L, ORG);

        assertNull(SimpleMutexHelper.checkMutexAndLock(TYPE, false, 1L, ORG));
    }

    @Test
    void multiFactoryLockHoldsEachFactoryAndReleasesThoseTakenWhenOneIsBusy() {
        assertNull(SimpleMutexHelper.checkMutexAndLock(TYPE, true, 20L, Collections.singleton(4L)));

        assertEquals(BUSY, SimpleMutexHelper.checkMutexAndLock(TYPE, true, 20L, FACTORIES));

        assertNull(SimpleMutexHelper.checkMutexAndLock(TYPE, true, 20L, Collections.singleton(2L)));
        assertEquals(BUSY, SimpleMutexHelper.checkMutexAndLock(TYPE, true, 20L, Collections.singleton(2L)));
    }
}
