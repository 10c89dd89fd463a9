package app.ui.common.view.base.callback;

/**
 * Marks the callbacks a view implements.
 */
public interface BaseCallback {
}
