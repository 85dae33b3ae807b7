/*
 * Describes one placeholder found in SQL text: its kind name, the half-open range [startIndex,
 * endIndex) it covers in the original string, and, for like items only, the literal text before
 * and after the marker; the three-argument constructor leaves prefix and suffix null.
 */
package com.baidu.scan.safesdk.safesql;

class PlaceholderItem {
    private String name;
    private int startIndex;
    private int endIndex;
    private String prefix;
    private String suffix;

    PlaceholderItem(String name, int startIndex, int endIndex) {
        this.name = name;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    PlaceholderItem(String name, int startIndex, int endIndex, String prefix, String suffix) {
        this(name, startIndex, endIndex);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    String getName() {
        return name;
    }

    int getStartIndex() {
        return startIndex;
    }

    int getEndIndex() {
        return endIndex;
    }

    String getPrefix() {
        return prefix;
    }

    String getSuffix() {
        return suffix;
    }
}
