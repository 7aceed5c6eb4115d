package com.cybelix.venkatesanr.banyan;

/**
 * One contact action of a resource: a label to show, the number or address it uses, and its type
 * (1 call, 2 SMS, 3 email).
 */
public class ResourceAction {

    private String label;
    private String data;
    private int type;

    public ResourceAction(String label, String data, int type) {
        this.label = label;
        this.data = data;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
