// Stand-in for the render device's depth comparisons: which fragments pass the depth test.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    GREATER_THAN_OR_EQUAL,
    ALWAYS_PASS
}
