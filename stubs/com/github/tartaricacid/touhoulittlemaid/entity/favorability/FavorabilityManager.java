// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

public class FavorabilityManager {
    private int favorability;

    public void add(int points) { favorability = Math.max(0, favorability + points); }

    public int getFavorability() { return favorability; }
}
