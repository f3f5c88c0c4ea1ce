/*
 * Checked exception that carries only a message; checkUniqueValues throws it with the names of two
 * fields holding the same value.
 */
package cn.dallevan.base.constants;

public class DuplicateKeyException extends Exception {

    public DuplicateKeyException(String detailMessage) {
        super(detailMessage);
    }
}
