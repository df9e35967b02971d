/*
 * Guards cost-accounting imports with platform mutex locks, keyed by an import type that typeMap
 * maps to an entity and an operation. checkAndRequireXMutex checks that the lock can be entered,
 * then takes it. checkMutexAndLock uses it for an accounting organization, optionally with one
 * lock per factory. releaseMuteFromSet frees the locks that call leaves held, so both need the
 * same type, flag, acctId and orgSet.
 */
package kd.macc.cad.common.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.operate.MutexHelper;
import kd.bos.util.StringUtils;

/**
 * 简易的排它锁帮助类
 */
public class SimpleMutexHelper {

    /**
     * Index 0 holds the entity and index 1 the operation. An unlisted type makes get return null,
     * so every method here then throws NullPointerException.
     */
    private static final Map<String, List<String>> typeMap = new HashMap<>();

    /**
     * 材料分配-引入归集
     */
    public static final String MATALLOC_IMPORTCOLLC = "importcollc";
    /**
     * 成本对象引入
     */
    public static final String COSTOBJECT_IMPORT = "costobject-import";

    /**
     * 单据导入-计划产品入库单
     */
    public static final String PLAN_IMPORT = "plan-import";
    /**
     * 单据导入-实际产品入库单
     */
    public static final String FACT_IMPORT = "fact-import";

    /**
     * 单据导入-自定义成本动因
     */
    public static final String DIY_IMPORT = "diycostdriver-import";
    /**
     * 单据导入-作业量采集
     */
    public static final String WORK_IMPORT = "work-import";
    /**
     * 单据导入-物料消耗采集
     */
    public static final String MAT_IMPORT = "mat-import";
    /**
     * 单据导入-资源机时采集
     */
    public static final String RESOURCE_IMPORT = "resource-import";

    static {
        // 类型 -> [实体标识, 操作标识]
        typeMap.put(MATALLOC_IMPORTCOLLC, Arrays.asList("sca_matalloc", "importcollc"));
        typeMap.put(COSTOBJECT_IMPORT, Arrays.asList("cad_costobject", "op_newbyrulecover"));
        typeMap.put(PLAN_IMPORT, Arrays.asList("cad_plannedoutputbill", "innerimport"));
        typeMap.put(FACT_IMPORT, Arrays.asList("cad_factnedoutputbill", "addimport"));
        typeMap.put(MAT_IMPORT, Arrays.asList("sca_matusecollect", "sysimportcover"));
        typeMap.put(RESOURCE_IMPORT, Arrays.asList("sca_resourceuse", "sysimportcover"));
        typeMap.put(DIY_IMPORT, Arrays.asList("sca_diycostdriver", "sysimportcover"));
        typeMap.put(WORK_IMPORT, Arrays.asList("sca_workqtycollec", "sysimportcover"));

    }


    /**
     * Returns "" once the lock is held. If either the reentrancy check or the require fails, it
     * returns the busy message naming the current accounting organization.
     */
    public static String checkAndRequireXMutex(String type, Object id) {
        //校验是否可重入
        if (!MutexHelper.enableReentrant(typeMap.get(type).get(0), id, typeMap.get(type).get(1))) {
            String tips = getErrTips(type);
            return String.format(tips, ResManager.loadKDString("当前核算组织", "SimpleMutexHelper_0",
                    "macc-cad-common"));
        }
        //加锁
        if (!requireXMutex(type, id)) {
            String tips = getErrTips(type);
            return String.format(tips, ResManager.loadKDString("当前核算组织", "SimpleMutexHelper_0",
                    "macc-cad-common"));
        }
        return "";
    }


    //核算组织维度多工厂
    public static String checkMutexAndLock(String type, boolean enableMulFactory, Long acctId, Set<Long> orgSet) {
        // Returns null on success and the busy message otherwise. releaseFlag turns false only
        // when the accounting-organization lock fails, so finally never releases a lock this call
        // did not take.
        boolean releaseFlag = true;
        boolean cancelFlag = false;
        Set<Long> cancelOrgSet = new HashSet<>(8);
        // With one factory this lock is the one left held. With several it only serializes the
        // factory loop, and finally releases it.
        String lockErr = checkAndRequireXMutex(type, acctId);
        try {
            //判断是否已经锁上
            if (StringUtils.isNotEmpty(lockErr)) {
                releaseFlag = false;
                return lockErr;
            }
            if (enableMulFactory) {
                String lockStr = "";
                Iterator<Long> ite = orgSet.iterator();
                while (ite.hasNext()) {
                    Long orgId = ite.next();
                    // The factory lock id is the hash of acctId and orgId joined as text. For
                    // example, 12 and 3 give "123".hashCode(), which is 48690.
                    lockStr = String.valueOf(acctId) + orgId;
                    lockErr = checkAndRequireXMutex(type, lockStr.hashCode());
                    //如果不为空代表锁被锁上了
                    if (StringUtils.isNotEmpty(lockErr)) {
                        cancelFlag = true;
                        return lockErr;
                    }
                    // Only locks actually taken are recorded, so a later failure releases these
                    // and not the refused factory.
                    cancelOrgSet.add(orgId);
                }
            }
        } finally {
            //多工厂时释放核算组织锁；加锁失败时释放已经加上的工厂锁
            if (enableMulFactory && releaseFlag) {
                releaseXMutex(type, acctId);
            }
            if (cancelFlag && cancelOrgSet.size() > 0) {
                Iterator<Long> iterator = cancelOrgSet.iterator();
                Long orgId;
                while (iterator.hasNext()) {
                    orgId = iterator.next();
                    releaseXMutex(type, (String.valueOf(acctId) + orgId).hashCode());
                }
            }
        }

        return null;
    }

    /**
     * Releases what a successful checkMutexAndLock left held: the organization lock alone, or one
     * rebuilt hashed lock per factory.
     */
    public static void releaseMuteFromSet(String type, boolean enableMulFactory, Long acctId, Set<Long> orgSet) {
        if (!enableMulFactory) {
            releaseXMutex(type, acctId);
            return;
        }
        Long tempId;
        Iterator<Long> iterator = orgSet.iterator();
        while (iterator.hasNext()) {
            tempId = iterator.next();
            releaseXMutex(type, (String.valueOf(acctId) + tempId).hashCode());
        }
    }

    /**
     * Synchronized with releaseXMutex on the class. A refused require still calls release for the
     * same id before returning false.
     */
    private static synchronized boolean requireXMutex(String type, Object id) {
        StringBuilder errMsg = new StringBuilder();
        boolean allLock = MutexHelper.require(typeMap.get(type).get(0), id, typeMap.get(type).get(1), true, errMsg);
        if (!allLock) {
            releaseXMutex(type, id);
        }
        return allLock;
    }

    public static synchronized boolean releaseXMutex(String type, Object id) {
        // The id is passed as text, so an int hash and a Long with the same digits name the same
        // lock.
        return MutexHelper.release(typeMap.get(type).get(0), typeMap.get(type).get(1), id.toString());
    }

    /**
     * Callers fill the single %s with the organization label.
     */
    public static String getErrTips(String type) {
        return ResManager.loadKDString("%s正在进行引入，请稍后执行。", "SimpleMutexHelper_1", "macc-cad-common");
    }
}
