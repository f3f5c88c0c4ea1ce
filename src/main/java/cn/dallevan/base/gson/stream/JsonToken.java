package cn.dallevan.base.gson.stream;

/**
 * NAME marks an object key and is separate from STRING. END_DOCUMENT is reported once the whole
 * stream has been read.
 */
public enum JsonToken {
    /**
     * An opening square bracket ({@code [}).
     */
    BEGIN_ARRAY,

    /**
     * A closing square bracket ({@code ]}).
     */
    END_ARRAY,

    /**
     * An opening curly brace ({@code {}).
     */
    BEGIN_OBJECT,

    /**
     * A closing curly brace ({@code }}).
     */
    END_OBJECT,

    /**
     * A property name (an object key, or a member name).
     */
    NAME,

    /**
     * A string value.
     */
    STRING,

    /**
     * A number value.
     */
    NUMBER,

    /**
     * A boolean value (either {@code true} or {@code false}).
     */
    BOOLEAN,

    /**
     * A null value.
     */
    NULL,

    /**
     * The end of the JSON stream.
     */
    END_DOCUMENT
}
