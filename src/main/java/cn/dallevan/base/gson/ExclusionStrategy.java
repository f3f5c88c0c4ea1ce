/*
 * Callback that chooses which fields and classes to leave out; each method returns true to skip.
 */
package cn.dallevan.base.gson;

public interface ExclusionStrategy {
    public boolean shouldSkipField(FieldAttributes f);

    public boolean shouldSkipClass(Class<?> clazz);
}
