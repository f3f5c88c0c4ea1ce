package cn.dallevan.base.utils;

/**
 * A network type code and its name ("wifi", "2g", ...), as NetworkUtil maps them.
 */
public class NetworkType {

    private int code;
    private String name;

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
