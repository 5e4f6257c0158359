package net.melvelin.zkb.component.dialog;

/**
 * 自定义对话框（NaApplication 只保存其 Builder）
 */
public class CustomDialog {

    public static class Builder {
    }
}
