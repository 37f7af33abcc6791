/*
 * Chain node that marks an end of a chain and prints as <tail> for kind 0.
 */
package app.render;

import node.ChainNode;

public final class SentinelNode extends ChainNode {
    public final int kind;

    public SentinelNode(int kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        // Any kind other than 0, not just 1, prints as <Head>.
        switch (this.kind) {
            case 0:
                return "<tail>";
            default:
                return "<Head>";
        }
    }
}
