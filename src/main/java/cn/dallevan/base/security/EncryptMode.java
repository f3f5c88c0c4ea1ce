/*
 * Encryption modes whose `toString` returns the lowercase text given to each constant.
 */
package cn.dallevan.base.security;

public enum EncryptMode {

    RA("ra"), GZ_RA("gz_ra");

    private final String text;

    EncryptMode(String text){
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
