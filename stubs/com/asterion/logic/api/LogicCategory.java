// Stand-in for the logic-controller SDK's LogicCategory: a named, coloured group of node types.
package com.asterion.logic.api;

/** color is ARGB. */
public record LogicCategory(String name, int color) {
}
