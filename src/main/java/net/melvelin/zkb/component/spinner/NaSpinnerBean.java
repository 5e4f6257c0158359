package net.melvelin.zkb.component.spinner;

/**
 * One spinner option, shown by its name.
 */
public class NaSpinnerBean {

    private String name;

    public String getName() {
        return name;
    }
}
