/*
 * Keeps progress bar states by progress id for the running process, so a long job can update
 * the state that a caller created and reads back. An id with no state gives null.
 */
package kd.macc.cad.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.macc.cad.common.dto.ProgressParamDto;

/**
 * 进度帮助类
 */
public class ProgressHelper {

    private static final Map<String, ProgressParamDto> PROGRESS = new ConcurrentHashMap<>();

    public static ProgressParamDto getProgressParam(String progressId) {
        return progressId == null ? null : PROGRESS.get(progressId);
    }

    public static void setProgressParam(String progressId, ProgressParamDto paramDto) {
        if (progressId != null && paramDto != null) {
            PROGRESS.put(progressId, paramDto);
        }
    }
}
