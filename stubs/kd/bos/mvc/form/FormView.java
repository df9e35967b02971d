/*
 * Stand-in for the host platform (kd.bos): a form view with no screen. It keeps what it was asked
 * to show, as "kind: text", so it can be read back.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class FormView implements IFormView {

    private final List<String> shown = new ArrayList<>();

    public List<String> getShown() {
        return shown;
    }

    @Override
    public void showSuccessNotification(String message, int durationMillis) {
        shown.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        shown.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        shown.add("tip: " + message);
    }

    @Override
    public void showMessage(String message) {
        shown.add("message: " + message);
    }
}
