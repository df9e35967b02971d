package kd.macc.cad.common.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;

class ExecuteResultTest {

    private static List<String> show(ExecuteResult result) {
        FormView view = new FormView();
        result.showNotificationSample(view);
        return view.getShown();
    }

    @Test
    void shortErrorIsANotificationAndSuccessReplacesFailure() {
        ExecuteResult result = new ExecuteResult();
        result.setErrorNotification("引入失败：缺少成本中心");
        assertEquals(Collections.singletonList("error: 引入失败：缺少成本中心"), show(result));

        result.setSuccessNotificatio("引入成功2条");
        assertEquals(Collections.singletonList("success: 引入成功2条"), show(result));
        assertEquals(Collections.emptyList(), show(new ExecuteResult()));
    }

    @Test
    void longErrorShowsTheDetailsOrElseTheWholeText() {
        ExecuteResult withDetails = new ExecuteResult();
        withDetails.setErrorNotification("第1行引入失败\r\n第2行引入失败");
        withDetails.setErrorInfo(Collections.singleton("第1行：物料不存在"));
        assertEquals(Collections.singletonList("message: 引入失败\r\n引入 Error 第1行：物料不存在"), show(withDetails));

        ExecuteResult withoutDetails = new ExecuteResult();
        String longText = "引".repeat(51);
        withoutDetails.setErrorNotification(longText);
        assertEquals(Collections.singletonList("message: " + longText), show(withoutDetails));
    }

    @Test
    void falseTipIsAMessageOnlyWhenItHasSeveralLines() {
        ExecuteResult oneLine = new ExecuteResult();
        oneLine.setFalseNotification("引".repeat(51));
        ExecuteResult twoLines = new ExecuteResult();
        twoLines.setFalseNotification("第一行\r\n第二行");

        assertEquals(Arrays.asList("tip: " + "引".repeat(51), "message: 第一行\r\n第二行"),
                Arrays.asList(show(oneLine).get(0), show(twoLines).get(0)));
    }
}
