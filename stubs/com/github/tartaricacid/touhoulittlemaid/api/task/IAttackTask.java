// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.api.task;

public interface IAttackTask extends IMaidTask {
}
