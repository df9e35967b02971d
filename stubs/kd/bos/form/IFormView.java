/*
 * Stand-in for the host platform (kd.bos): the form a user sees.
 */
package kd.bos.form;

public interface IFormView {

    void showSuccessNotification(String message, int durationMillis);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showMessage(String message);
}
