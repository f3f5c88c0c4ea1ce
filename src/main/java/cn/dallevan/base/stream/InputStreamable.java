/*
 * Marks types that can produce an InputStream over their contents.
 */
package cn.dallevan.base.stream;

import java.io.InputStream;

public interface InputStreamable {
    InputStream toInputStream();
}
