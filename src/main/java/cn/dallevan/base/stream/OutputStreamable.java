/*
 * Marks types that can produce an OutputStream, either overwriting or appending.
 */
package cn.dallevan.base.stream;

import java.io.OutputStream;

public interface OutputStreamable {
    OutputStream toOutputStream();

    OutputStream toAppendOutputStream();
}
