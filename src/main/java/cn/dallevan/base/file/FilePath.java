/*
 * Holds a path as mutable text and keeps it normalized: runs of separators are collapsed, and a
 * trailing separator is dropped except on the bare root. Append and prepend change the object in
 * place and return it, so calls chain. getParent and getParentPath work on copies. isRoot tells
 * appendBuilder whether a separator must go before the next segment.
 */
package cn.dallevan.base.file;

import java.io.File;

/**
 * 文件路径封装
 */
public class FilePath {

    protected StringBuilder pathBuilder = new StringBuilder();// 文件路径缓存

    /**
     * Receives a copy of the last string passed to appendPath.
     */
    private StringBuilder subPath = new StringBuilder();
    private boolean isRoot;

    /**
     * FilePath复制构造器
     *
     * @param other 原FilePath对象
     */
    public FilePath(FilePath other) {
        // Copies the text and the isRoot flag only. subPath starts empty.
        pathBuilder.append(other.pathBuilder);
        isRoot = other.isRoot;
    }

    public FilePath(String path) {
        // Null or empty input leaves an empty path with isRoot false.
        if (path != null && !path.isEmpty()) {
            pathBuilder.append(path);
            normalize();
        }
    }

    public FilePath clear() {
        if (pathBuilder.length() > 0) {
            pathBuilder.delete(0, pathBuilder.length());
            isRoot = false;
        }

        return this;
    }

    public FilePath set(String path) {
        clear();
        // With the builder empty and isRoot false, appendBuilder puts a separator in front, so
        // set("a/b") gives "/a/b" while set("/a") gives "/a".
        appendPath(path);
        normalize();

        return this;
    }

    /**
     * Example: "a//b///c/" becomes "a/b/c". Only "/" keeps its trailing separator, and only then
     * does isRoot stay true.
     */
    private void normalize() {
        final int length = pathBuilder.length();
        boolean expectSeperator = true;

        // Collapse runs of consecutive separator chars into a single one.
        for (int i = length - 1; i >= 0; --i) {
            char c = pathBuilder.charAt(i);

            // Walking right to left, the first separator of each run is kept and the rest are
            // deleted. Deleting at i leaves the chars below i in place, so the index stays valid.
            if (c == File.separatorChar && expectSeperator) {
                expectSeperator = false;
                continue;
            }

            if (c == File.separatorChar) {
                pathBuilder.deleteCharAt(i);
            } else {
                expectSeperator = true;
            }
        }

        isRoot = endsWithSeparator(pathBuilder);
        if (isRoot && pathBuilder.length() > 1) {
            pathBuilder.deleteCharAt(pathBuilder.length() - 1);
            isRoot = false;
        }
    }

    private boolean endsWithSeparator(StringBuilder builder) {
        return builder.length() > 0 && builder.length() - 1 == builder.lastIndexOf(File.separator);
    }

    private StringBuilder trimLastSegment(StringBuilder builder) {
        final int length = builder.length();
        // Empty and "/" have no segment to remove and come back unchanged.
        if(length == 0 || (length == 1 && File.separatorChar == builder.charAt(0))) {
            return builder;
        }

        int start = length - 1;

        for(int i = length - 1; i >= 0; --i) {
            char c = builder.charAt(i);

            // A separator at the last index is skipped, and after normalize only "/" ends with
            // one.
            if(c == File.separatorChar && i != length - 1) {
                start = i;
                break;
            }
        }

        // With no separator found, the whole text is one segment and is removed, so "abc" becomes
        // "". "/a" finds one at index 0 and also becomes "", while "a/b/c" becomes "a/b".
        if(start == length - 1) {
            start = 0;
        }

        builder.delete(start, length);
        return builder;
    }

    private FilePath dropLastSegment() {
        trimLastSegment(pathBuilder);
        return this;
    }

    private FilePath appendBuilder(StringBuilder sub) {
        if (sub == null || sub.length() == 0) {
            return this;
        }

        // A separator is inserted unless the path is the root or sub starts with one, so "a" plus
        // "b" gives "a/b" and "/" plus "b" gives "/b". normalize then collapses any doubled
        // separator.
        if (!isRoot && sub.charAt(0) != File.separatorChar) {
            pathBuilder.append(File.separator);
        }

        pathBuilder.append(sub);
        normalize();

        return this;
    }

    private FilePath mergeInto(FilePath head) {
        head.appendFilePath(this);

        // This object takes over head's builder, and the prepend methods always pass a freshly
        // built head, so no other FilePath shares it.
        pathBuilder = head.pathBuilder;
        isRoot = head.isRoot;
        return this;
    }

    public FilePath appendPath(String sub) {
        if (subPath == null) {
            subPath = new StringBuilder(sub);
        } else {
            subPath.delete(0, subPath.length()).append(sub);
        }

        return appendBuilder(new StringBuilder(sub));
    }

    public FilePath appendFilePath(FilePath sub) {
        return appendBuilder(sub.pathBuilder);
    }

    /**
     * The head goes in front: prependPath("x") on "y" gives "x/y".
     */
    public FilePath prependPath(String head) {
        return mergeInto(new FilePath(head));
    }

    public FilePath prependFilePath(FilePath head) {
        // The head is copied first, so the caller's FilePath is not changed by the append in
        // mergeInto.
        return mergeInto(new FilePath(head));
    }

    public String getParentPath() {
        if (pathBuilder.length() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder(pathBuilder);
        return trimLastSegment(builder).toString();
    }

    public FilePath getParent() {
        FilePath parent = new FilePath(this);
        return parent.dropLastSegment();
    }

    @Override
    public String toString() {
        return pathBuilder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // A String is compared to the path text directly, and isRoot plays no part in any
        // comparison.
        if (other instanceof String) {
            return toString().equals(other);
        }

        if (!(other instanceof FilePath)) {
            return false;
        }

        return toString().equals(other.toString());
    }

}
