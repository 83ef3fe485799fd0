package com.lorrivel.block;

/**
 * The four substitution tables of 256 entries that the agent's hidden-string decoder reads. The
 * tables are not held here: every entry is 0.
 */
public final class SBoxTable {
    public static final SBoxTable instance = new SBoxTable();

    public final int[][] sBoxes = new int[4][256];

    private SBoxTable() {
    }
}
