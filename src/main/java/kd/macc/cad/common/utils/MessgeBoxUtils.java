/*
 * Shows a message with detail rows on a form view: the title, then one line per row with the
 * row's columns separated by spaces.
 */
package kd.macc.cad.common.utils;

import java.util.List;

import kd.bos.form.IFormView;

/**
 * 消息框工具
 */
public class MessgeBoxUtils {

    public static void showDetailsMessageBox(IFormView view, String operateName, String title, List<String[]> details) {
        StringBuilder message = new StringBuilder(title);
        for (String[] row : details) {
            message.append("\r\n").append(String.join(" ", row));
        }
        view.showMessage(message.toString());
    }
}
